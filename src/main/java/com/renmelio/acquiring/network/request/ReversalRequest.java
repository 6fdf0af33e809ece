/*
 * Builds a reversal request body, also rooted at Reversal, from fourteen constructor arguments.
 * Unlike the continue variant it passes no message type, so it relies on BaseRequest's no-argument
 * constructor. Each argument goes either into one of six collectors or into the Auto flag. Every
 * collector slot that has no matching argument is passed as null.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.request.collectors.AuthRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.CardMethodCollector;
import com.renmelio.acquiring.network.request.collectors.CardRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.CountersRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.PositionAndTimeRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.TransactionRequestDataCollector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

@Root(name = "Reversal")
public class ReversalRequest extends BaseRequest {

    @Element
    @IgnoreRoot
    private AuthRequestDataCollector authRequestDataCollector;

    @Element
    @IgnoreRoot
    private CountersRequestDataCollector countersRequestDataCollector;

    @Element
    @IgnoreRoot
    private CardRequestDataCollector cardRequestDataCollector;

    @Element
    @IgnoreRoot
    private PositionAndTimeRequestDataCollector positionAndTimeRequestDataCollector;

    @Element
    @IgnoreRoot
    private TransactionRequestDataCollector transactionRequestDataCollector;

    /**
     * Optional, so a null isAutoReversal can be left out of the XML; the collector fields instead
     * keep the default required setting.
     */
    @Element(name = "Auto", required = false)
    private Boolean autoReversal;

    @Element
    @IgnoreRoot
    private CardMethodCollector cardMethodCollector;

    public ReversalRequest(Boolean isAutoReversal,
                           String reversalCode,
                           String reversalInfo,
                           Integer td,
                           Integer nv,
                           String cardNumber,
                           String cardExpDate,
                           String cardHolderName,
                           String latitude,
                           String longitude,
                           String accuracy,
                           Long transactionSum,
                           String transactionCurrency,
                           String cardMethod) {

        this.authRequestDataCollector = new AuthRequestDataCollector(reversalCode,null,reversalInfo, null);
        this.countersRequestDataCollector = new CountersRequestDataCollector(td, nv,null);

        // Only the fifth to seventh of nine slots are filled, with the card number, expiry date
        // and holder name.
        this.cardRequestDataCollector = new CardRequestDataCollector(null,null,null,null,cardNumber,cardExpDate,cardHolderName,
                null,null);
        // latitude goes to the first slot and longitude to the third, the second slot is null, and
        // accuracy is last.
        this.positionAndTimeRequestDataCollector = new PositionAndTimeRequestDataCollector(latitude,null,longitude,accuracy);

        // Only the sum, in the first slot, and the currency, in the fourth, are set out of six
        // slots.
        this.transactionRequestDataCollector = new TransactionRequestDataCollector(transactionSum,null,null,
                transactionCurrency,null,null);
        this.autoReversal = isAutoReversal;
        this.cardMethodCollector = new CardMethodCollector(cardMethod);
    }


}
