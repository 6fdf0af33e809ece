/*
 * Builds the final Reconciliation request, of message type "FinalNotification", carrying only the
 * tid and session key plus two document counters.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.request.collectors.AuthRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.CountersRequestDataCollector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

@Root(name = "Reconciliation")
public class FinalReconciliationRequest extends BaseRequest {
    private static final String FINAL_RECONCILIATION_MSG_TYPE = "FinalNotification";

    public FinalReconciliationRequest(String tid, String sessionKey,
                                      Integer a_doc_num, Integer b_doc_num) {
        super(FINAL_RECONCILIATION_MSG_TYPE);
        this.authRequestDataCollector = new AuthRequestDataCollector(tid, null, sessionKey, null);
        // The third counter is null here, whereas DetailReconciliationRequest fills all three;
        // callers supply only a_doc_num and b_doc_num.
        this.countersRequestDataCollector = new CountersRequestDataCollector(a_doc_num, b_doc_num, null);
    }

    @Element
    @IgnoreRoot
    private AuthRequestDataCollector authRequestDataCollector;

    @Element
    @IgnoreRoot
    private CountersRequestDataCollector countersRequestDataCollector;
}
