/*
 * Assembles a full Payment message from card, reader, terminal and amount data. The constructor is
 * the only place state is set. It routes its 24 arguments into seven collector objects, one per
 * element field, and passes no message type to BaseRequest. PaymentConfirmRequest shares the
 * Payment root and passes "Confirm" as its message type.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.request.collectors.AuthRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.CardMethodCollector;
import com.renmelio.acquiring.network.request.collectors.CardRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.CountersRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.PositionAndTimeRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.ReaderRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.TransactionRequestDataCollector;
import com.renmelio.acquiring.network.request.enums.PaymentType;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

@Root(name = "Payment")
public class PaymentRequest extends BaseRequest {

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

    @Element
    @IgnoreRoot
    private CardMethodCollector cardMethodCollector;

    /**
     * Argument order must match the call sites exactly. Many neighbouring parameters share a type
     * (String or Integer), so a swapped call still compiles but sends values in the wrong slots.
     */
    public PaymentRequest(final String cashierId,
                          final String sessionId,
                          final Integer sessionNumber,
                          final Integer opNumber,
                          final Integer stan,
                          final String pan,
                          final String cardHolder,
                          final String expiryDate,
                          final Integer cardType,
                          final String sn1,
                          final String sn2,
                          final String accountEntryMode,
                          final String validationCode,
                          final String securityCode,
                          final String implementation,
                          final String tid,
                          final String terminalInfo,
                          String serialNumber,
                          final String issuerApplication,
                          final Long amount,
                          final PaymentType paymentType,
                          final Boolean checkCardAndConfirm,
                          final String mid,
                          final String cardMethod) {

        authRequestDataCollector = new AuthRequestDataCollector(cashierId, null, sessionId, null);
        // Counters take session number, operation number and stan, in that order.
        countersRequestDataCollector = new CountersRequestDataCollector(sessionNumber, opNumber, stan);
        // All nine card slots are filled from the parameters in declaration order, pan first and
        // securityCode last.
        cardRequestDataCollector = new CardRequestDataCollector(pan, cardHolder, expiryDate,
                cardType, sn1, sn2, accountEntryMode, validationCode, securityCode
        );
        // The second slot stays null; implementation, tid and terminalInfo fill the other three.
        positionAndTimeRequestDataCollector = new PositionAndTimeRequestDataCollector(
                implementation, null, tid, terminalInfo);
        // Only serial number and issuer application are set. The maker, model and revision slots
        // that RegisterRequest fills stay null.
        readerRequestDataCollector = new ReaderRequestDataCollector(
                serialNumber, null, null, null,
                null, issuerApplication, null);
        // amount is passed as given, with no conversion or range check. The last two slots stay
        // null, the ones RefundRequest fills with genp and genpInd.
        transactionRequestDataCollector = new TransactionRequestDataCollector(
                amount, paymentType, checkCardAndConfirm, mid, null, null
        );
        // The card method is wrapped as is; the collector object exists even when cardMethod is
        // null.
        cardMethodCollector = new CardMethodCollector(cardMethod);
    }
}
