/*
 * Asks for a retrieval under the Return root, passing the Retrieval type to BaseRequest. That sets
 * it apart from RefundRequest and RefundConfirmRequest, which share the root. The constructor sets
 * an optional date, the auth pair, a date-time, the tid and a payment type, and passes null for
 * every other collector argument.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.request.collectors.AuthRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.CardRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.PositionAndTimeRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.TransactionRequestDataCollector;
import com.renmelio.acquiring.network.request.enums.PaymentType;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

@Root(name = "Return")
public class RetrievalRequest extends BaseRequest {

    private static final String RETRIEVAL_MSG_TYPE = "Retrieval";

    /**
     * This element is optional: a null retrievalDate drops the Date element instead of failing
     * serialization.
     */
    @Element(name = "Date", required = false)
    private String retrievalDate;

    @Element
    @IgnoreRoot
    private AuthRequestDataCollector authRequestDataCollector;

    @Element
    @IgnoreRoot
    private PositionAndTimeRequestDataCollector positionAndTimeRequestDataCollector;

    @Element
    @IgnoreRoot
    private CardRequestDataCollector cardRequestDataCollector;

    @Element
    @IgnoreRoot
    private TransactionRequestDataCollector transactionRequestDataCollector;


    public RetrievalRequest(final String retrievalDate, final String cashierId, final String sessionId, final String dateTime, final String tid, final PaymentType paymentType) {
        super(RETRIEVAL_MSG_TYPE);
        this.retrievalDate = retrievalDate;
        authRequestDataCollector = new AuthRequestDataCollector(cashierId, null, sessionId, null);
        // Only the first of the four slots is filled, with dateTime.
        positionAndTimeRequestDataCollector = new PositionAndTimeRequestDataCollector(dateTime, null, null, null);
        // tid goes into the seventh card slot, the one PaymentRequest fills with accountEntryMode;
        // all other slots are null.
        cardRequestDataCollector = new CardRequestDataCollector(null, null, null, null, null, null, tid, null, null);
        // Only the payment type is set, so amount and the remaining slots stay null.
        transactionRequestDataCollector = new TransactionRequestDataCollector(null, paymentType, null, null, null, null);
    }
}
