/*
 * Builds a Reconciliation request of message type "DetailNotification". It gathers the tid and
 * session key, three document counters, card details, position and time, a transaction id and
 * status, and three confirm fields into six collector fields. It shares the root name
 * Reconciliation with FinalReconciliationRequest and differs from it in the message type passed to
 * BaseRequest and in the extra blocks.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.request.collectors.AuthRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.CardRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.ConfirmRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.CountersRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.PositionAndTimeRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.TransactionRequestDataCollector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

@Root(name = "Reconciliation")
public class DetailReconciliationRequest extends BaseRequest {
    /**
     * Message type handed to the BaseRequest constructor.
     */
    private static final String DETAIL_RECONCILIATION_MSG_TYPE = "DetailNotification";

    public DetailReconciliationRequest(String tid, String sessionKey,
                                       Integer a_doc_num, Integer b_doc_num, Integer c_doc_num,
                                       String card_number, String cardholder, Integer card_type, String cf1, String cf2, String cf3,
                                       String latitude, String longitude, String location_datetime,
                                       Long trn_id, Integer trn_status, String tf1, String tf2, String tf3) {
        super(DETAIL_RECONCILIATION_MSG_TYPE);
        this.authRequestDataCollector = new AuthRequestDataCollector(tid, null, sessionKey, null);
        this.countersRequestDataCollector = new CountersRequestDataCollector(a_doc_num, b_doc_num, c_doc_num);
        // The card collector takes nine arguments: number first, cardholder third, card type
        // fourth, and cf1 to cf3 in slots six to eight; slots two, five and nine are null.
        this.cardRequestDataCollector = new CardRequestDataCollector(card_number, null, cardholder, card_type, null, cf1, cf2, cf3, null);
        // The fourth position slot is left null; location_datetime is passed on as text, not
        // parsed.
        this.positionAndTimeRequestDataCollector = new PositionAndTimeRequestDataCollector(latitude, longitude, location_datetime, null);
        // Only trn_id (first) and trn_status (fifth) are set among the six transaction arguments.
        this.transactionRequestDataCollector = new TransactionRequestDataCollector(trn_id, null, null, null, trn_status, null);
        this.confirmRequestDataCollector = new ConfirmRequestDataCollector(tf1, tf2, tf3);
    }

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

    @Element
    @IgnoreRoot
    private ConfirmRequestDataCollector confirmRequestDataCollector;
}
