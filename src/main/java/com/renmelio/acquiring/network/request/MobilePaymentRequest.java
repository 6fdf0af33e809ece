/*
 * Builds the body of a MobilePayment message from plain values. The constructor spreads its twelve
 * arguments over five collector objects. Each collector sits in a field that Simple XML writes as
 * an element marked @IgnoreRoot. Nothing is set after construction, so an instance is complete
 * once built. No message-type string is passed to BaseRequest.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.request.collectors.AuthRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.CountersRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.PersonalAccountDataCollector;
import com.renmelio.acquiring.network.request.collectors.PositionAndTimeRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.TransactionRequestDataCollector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

@Root(name = "MobilePayment")
public class MobilePaymentRequest extends BaseRequest {

    @Element
    @IgnoreRoot
    private AuthRequestDataCollector authRequestDataCollector;

    @Element
    @IgnoreRoot
    private CountersRequestDataCollector countersRequestDataCollector;

    @Element
    @IgnoreRoot
    private PositionAndTimeRequestDataCollector positionAndTimeRequestDataCollector;

    @Element
    @IgnoreRoot
    private TransactionRequestDataCollector transactionRequestDataCollector;

    @Element
    @IgnoreRoot
    private PersonalAccountDataCollector personalAccountDataCollector;

    /**
     * Every collector field is assigned here. Each is a required element by Simple XML's default,
     * so none may be left null when the object is serialized.
     */
    public MobilePaymentRequest(String cashierId, String sessionId,
                                String accountId, Integer sessionNumber, Integer operationNumber,
                                Long amount, String accountValue,
                                String rrn, String implementation, Integer stan,
                                String tid, String mid) {

        // Only cashier and session are sent; the device id and password slots stay null.
        authRequestDataCollector = new AuthRequestDataCollector(cashierId, null, sessionId, null);
        countersRequestDataCollector = new CountersRequestDataCollector(
                operationNumber, sessionNumber, stan);
        positionAndTimeRequestDataCollector = new PositionAndTimeRequestDataCollector(
                rrn, null, implementation, tid);
        // Only amount and mid are filled; the slots that PaymentRequest uses for payment type and
        // check-and-confirm stay null.
        transactionRequestDataCollector = new TransactionRequestDataCollector(
                amount, null, null, mid, null, null
        );
        // accountValue and accountId travel together in the personal-account collector.
        personalAccountDataCollector = new PersonalAccountDataCollector(accountValue, accountId);
    }
}
