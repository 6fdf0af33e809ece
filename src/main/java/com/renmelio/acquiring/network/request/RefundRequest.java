/*
 * Builds a card refund under the Return root. It uses the same seven collector kinds as
 * PaymentRequest, plus an optional Rgid terminal id. The constructor routes 24 arguments into the
 * collectors and stores the terminal id. BaseRequest gets no message type, unlike
 * RefundConfirmRequest and RetrievalRequest, which share this root.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.request.collectors.AuthRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.CardMethodCollector;
import com.renmelio.acquiring.network.request.collectors.CardRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.CountersRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.PositionAndTimeRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.ReaderRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.TransactionRequestDataCollector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

@Root(name = "Return")
public class RefundRequest extends BaseRequest {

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
    private ReaderRequestDataCollector readerRequestDataCollector;

    @Element
    @IgnoreRoot
    private TransactionRequestDataCollector transactionRequestDataCollector;

    /**
     * This element is optional: a null mobileTerminalId leaves Rgid out of the message.
     */
    @Element(name = "Rgid", required = false)
    private Integer mobileTerminalId;

    @Element
    @IgnoreRoot
    private CardMethodCollector cardMethodCollector;

    /**
     * Argument order must match call sites exactly, because long runs of String and Integer
     * parameters would accept a swapped call without a compile error.
     */
    public RefundRequest(Integer mobileTerminalId, String cashierId, String sessionId,
                         Integer sessionNumber, Integer opNumber, Integer stan,
                         String track2, String cardHolder, Integer cardType,
                         String sn1, String sn2,
                         String inputMode, String testSign,
                         String cardPresence, String implementation,
                         String tid, String features, String serialNumber,
                         String issuerApplication, Long opAmount,
                         String mid, Integer genp, Integer genpInd, String cardMethod
    ) {
        authRequestDataCollector = new AuthRequestDataCollector(cashierId, null, sessionId, null);
        countersRequestDataCollector = new CountersRequestDataCollector(sessionNumber, opNumber, stan);
        // Eight of the nine card slots are set, starting with track2; only the second stays null.
        cardRequestDataCollector = new CardRequestDataCollector(track2, null, cardHolder, cardType, sn1, sn2, inputMode, testSign, cardPresence);
        // implementation, tid and features fill slots one, three and four.
        positionAndTimeRequestDataCollector = new PositionAndTimeRequestDataCollector(implementation, null, tid, features);
        // As in PaymentRequest, only serial number and issuer application reach the reader
        // collector.
        readerRequestDataCollector = new ReaderRequestDataCollector(serialNumber, null, null, null, null, issuerApplication, null);
        // opAmount and mid go in the first and fourth slots, and genp and genpInd fill the last
        // two. The payment type and check-and-confirm slots stay null.
        transactionRequestDataCollector = new TransactionRequestDataCollector(opAmount, null, null, mid, genp, genpInd);

        this.mobileTerminalId = mobileTerminalId;
        cardMethodCollector = new CardMethodCollector(cardMethod);
    }
}
