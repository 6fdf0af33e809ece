/*
 * Holds three optional counters sent with a request: the transaction number, the operating day
 * number and the number of the last successful transaction.
 */
package com.renmelio.acquiring.network.request.collectors;

import org.simpleframework.xml.Element;

/**
 * Transaction counters of the terminal, in the order of CounterType.
 */
public final class CountersRequestDataCollector {

    @Element(name = "TransNum", required = false)
    protected Integer transactionNumber;
    @Element(name = "OperDayNum", required = false)
    protected Integer operationalDayNumber;
    @Element(name = "LastSuccessTrans", required = false)
    protected Integer lastSuccessfulTransactionNumber;

    /**
     * Boxed Integers let a caller leave out any counter by passing null, while zero is a real
     * value and is written.
     */
    public CountersRequestDataCollector(Integer transactionNumber, Integer operationalDayNumber,
                                        Integer lastSuccessfulTransactionNumber) {
        this.transactionNumber = transactionNumber;
        this.operationalDayNumber = operationalDayNumber;
        this.lastSuccessfulTransactionNumber = lastSuccessfulTransactionNumber;
    }

}
