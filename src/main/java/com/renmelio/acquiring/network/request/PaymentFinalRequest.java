/*
 * Describes a PaymentFinal message that carries a signature. The constructor maps session data to
 * auth and counters, implementation and tid to position-and-time, the signature to the card
 * collector, and the card method to its own collector. No message-type string is passed to
 * BaseRequest.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.request.collectors.AuthRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.CardMethodCollector;
import com.renmelio.acquiring.network.request.collectors.CardRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.CountersRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.PositionAndTimeRequestDataCollector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

@Root(name = "PaymentFinal")
public class PaymentFinalRequest extends BaseRequest {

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
    private CardRequestDataCollector cardRequestDataCollector;

    @Element
    @IgnoreRoot
    private CardMethodCollector cardMethodCollector;

    /**
     * All eight arguments are stored without validation. A null cardMethod still produces a
     * CardMethodCollector object, so the required element itself is never null.
     */
    public PaymentFinalRequest(String cashierId, String sessionId,
                               Integer sessionNumber, Integer operationNumber,
                               String implementation, String tid,
                               String signature, String cardMethod
    ) {

        authRequestDataCollector = new AuthRequestDataCollector(cashierId, null, sessionId, null);
        countersRequestDataCollector = new CountersRequestDataCollector(
                sessionNumber, operationNumber, null);
        // Only the first and fourth of the four slots are filled.
        positionAndTimeRequestDataCollector = new PositionAndTimeRequestDataCollector(
                implementation, null, null, tid);
        // Of the nine card collector slots, only the fifth holds data: the signature.
        cardRequestDataCollector = new CardRequestDataCollector(
                null, null, null, null, signature, null, null,
                null, null);
        cardMethodCollector = new CardMethodCollector(cardMethod);
    }
}
