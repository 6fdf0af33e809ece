/*
 * Confirms a refund step. The body has the same fields as PaymentConfirmRequest but sits under the
 * Return root, and it also passes "Confirm" to BaseRequest. Auth, counters without stan, three
 * confirm fields and the card method are all set in the constructor.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.request.collectors.AuthRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.CardMethodCollector;
import com.renmelio.acquiring.network.request.collectors.ConfirmRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.CountersRequestDataCollector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

@Root(name = "Return")
public class RefundConfirmRequest extends BaseRequest {

    @Element
    @IgnoreRoot
    private AuthRequestDataCollector authRequestDataCollector;

    @Element
    @IgnoreRoot
    private CountersRequestDataCollector countersRequestDataCollector;


    @Element
    @IgnoreRoot
    private ConfirmRequestDataCollector confirmRequestDataCollector;

    @Element
    @IgnoreRoot
    private CardMethodCollector cardMethodCollector;

    public RefundConfirmRequest(
            final String cashierId,
            final String sessionId,
            final Integer sessionNumber,
            final Integer opNumber,
            String field1,
            String field2,
            String field3,
            String cardMethod) {

        // RefundRequest and RetrievalRequest also use the Return root. This "Confirm" argument,
        // together with the field set, distinguishes this message from them.
        super("Confirm");

        authRequestDataCollector = new AuthRequestDataCollector(cashierId, null, sessionId, null);
        // Stan is null here, as in PaymentConfirmRequest.
        countersRequestDataCollector = new CountersRequestDataCollector(sessionNumber, opNumber, null);
        // field1 to field3 are passed through in order, without checks.
        confirmRequestDataCollector = new ConfirmRequestDataCollector(field1, field2, field3);
        cardMethodCollector = new CardMethodCollector(cardMethod);
    }
}
