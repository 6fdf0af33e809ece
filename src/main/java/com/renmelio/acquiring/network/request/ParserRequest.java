/*
 * Carries a Parser message built only in its constructor. Cashier and session go to an auth
 * collector, and card method, sn, datamkir and f57kir go to a card collector. f22KIR, f23KIR and
 * f55KIR go to a reader collector, and f14KIR goes to a card method collector.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.request.collectors.AuthRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.CardMethodCollector;
import com.renmelio.acquiring.network.request.collectors.CardRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.ReaderRequestDataCollector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

@Root(name = "Parser")
public class ParserRequest extends BaseRequest {

    @Element
    @IgnoreRoot
    private AuthRequestDataCollector authRequestDataCollector;

    @Element
    @IgnoreRoot
    private CardRequestDataCollector cardRequestDataCollector;

    @Element
    @IgnoreRoot
    private ReaderRequestDataCollector readerRequestDataCollector;

    @Element
    @IgnoreRoot
    private CardMethodCollector cardMethodCollector;

    /**
     * cardMethod and f14KIR are separate inputs: cardMethod fills a slot of
     * CardRequestDataCollector, while f14KIR is what the CardMethodCollector element receives.
     */
    public ParserRequest(String cashierId, String sessionId, String cardMethod,
                         Integer sn, String datamkir, String f57kir,
                         String f22KIR, String f23KIR, String f55KIR,
                         String f14KIR
    ) {
        authRequestDataCollector = new AuthRequestDataCollector(cashierId, null, sessionId, null);
        cardRequestDataCollector = new CardRequestDataCollector(null, null, cardMethod, sn, datamkir, f57kir, null, null, null);
        // f22KIR takes the first reader slot, the one RegisterRequest fills with the reader serial
        // number. f23KIR and f55KIR take the last two slots, and the four in between stay null.
        readerRequestDataCollector = new ReaderRequestDataCollector(f22KIR, null, null, null, null, f23KIR, f55KIR);
        cardMethodCollector = new CardMethodCollector(f14KIR);
    }
}
