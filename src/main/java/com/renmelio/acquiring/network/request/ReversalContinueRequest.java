/*
 * Builds the "Continue" step of a reversal as an XML body with root element Reversal, and passes
 * that message type up to BaseRequest. The constructor spreads its seven arguments across four
 * collectors, each held in an @Element field marked @IgnoreRoot. The reversal code and info go to
 * the auth collector, td and nv to the counters collector, the confirmation code and info to the
 * confirm collector, and the card method to its own collector.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.request.collectors.AuthRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.CardMethodCollector;
import com.renmelio.acquiring.network.request.collectors.ConfirmRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.CountersRequestDataCollector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

@Root(name = "Reversal")
public class ReversalContinueRequest extends BaseRequest {

    private static final String CONTINUE_MSG_TYPE = "Continue";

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

    public ReversalContinueRequest(String reversalCode,
                                   String reversalInfo,
                                   Integer td,
                                   Integer nv,
                                   String confirmCode,
                                   String confirmInfo,
                                   String cardMethod) {
        super(CONTINUE_MSG_TYPE);
        // reversalCode and reversalInfo fill the first and third of the four slots; the second and
        // fourth are passed as null.
        this.authRequestDataCollector = new AuthRequestDataCollector(reversalCode,null,reversalInfo,null);
        this.countersRequestDataCollector = new CountersRequestDataCollector(td,nv,null);
        this.confirmRequestDataCollector = new ConfirmRequestDataCollector(confirmCode, confirmInfo,null);
        this.cardMethodCollector = new CardMethodCollector(cardMethod);
    }

}
