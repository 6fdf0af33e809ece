/*
 * Builds a confirmation step for a payment. The root element is Payment, as in PaymentRequest, but
 * the constructor passes "Confirm" to BaseRequest. The body holds only auth, counters, three
 * confirm fields and the card method.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.request.collectors.AuthRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.CardMethodCollector;
import com.renmelio.acquiring.network.request.collectors.ConfirmRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.CountersRequestDataCollector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

@Root(name = "Payment")
public class PaymentConfirmRequest extends BaseRequest {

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

    public PaymentConfirmRequest(final String cashierId,
                                 final String sessionId,
                                 final Integer sessionNumber,
                                 final Integer opNumber,
                                 String field1,
                                 String field2,
                                 String field3,
                                 String cardMethod) {

        // PaymentRequest shares the Payment root but calls the no-argument BaseRequest
        // constructor, so this string is one of the things that sets the two apart.
        super("Confirm");

        authRequestDataCollector = new AuthRequestDataCollector(cashierId, null, sessionId, null);
        // The third counter slot, which takes stan in PaymentRequest, is null because no stan is
        // passed in here.
        countersRequestDataCollector = new CountersRequestDataCollector(sessionNumber, opNumber, null);
        // field1 to field3 are passed through in order, without checks.
        confirmRequestDataCollector = new ConfirmRequestDataCollector(field1, field2, field3);
        cardMethodCollector = new CardMethodCollector(cardMethod);
    }
}
