/*
 * Describes the money side of a request: amount, payment kind, sync mode and currency code. It
 * also carries the operating day and transaction numbers of the original transaction that a refund
 * refers to.
 */
package com.renmelio.acquiring.network.request.collectors;

import com.renmelio.acquiring.network.common.conversion.PaymentTypeConverter;
import com.renmelio.acquiring.network.request.enums.PaymentType;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.convert.Convert;

/**
 * Amount, kind and currency of a transaction, and the original one a refund refers to.
 */
public final class TransactionRequestDataCollector {

    @Element(name = "TransAmount", required = false)
    protected Long amount;
    /**
     * Cash is written through PaymentTypeConverter rather than by enum name, and that only takes
     * effect when the serializer uses Simple's AnnotationStrategy.
     */
    @Element(name = "Cash", required = false)
    @Convert(PaymentTypeConverter.class)
    protected PaymentType paymentType;
    @Element(name = "SyncMode", required = false)
    protected Boolean syncMode;
    @Element(name = "CodeVal", required = false)
    protected String currencyCode;
    /**
     * Left null, these two elements are omitted, so a request that refers to no earlier
     * transaction needs no placeholder values.
     */
    @Element(name = "OrigOperDayNum", required = false)
    protected Integer originalOperationalDayNumber;
    @Element(name = "OrigTransNum", required = false)
    protected Integer originalTransactionNumber;

    public TransactionRequestDataCollector(Long amount, PaymentType paymentType, Boolean syncMode, String currencyCode,
                                           Integer originalOperationalDayNumber, Integer originalTransactionNumber) {
        this.amount = amount;
        this.paymentType = paymentType;
        this.syncMode = syncMode;
        this.currencyCode = currencyCode;
        this.originalOperationalDayNumber = originalOperationalDayNumber;
        this.originalTransactionNumber = originalTransactionNumber;
    }

}
