/*
 * Builds a GetStepParams request that identifies a workflow step: authentication carries only the
 * session key, and the workflow block carries the workflow type, step code and catalog list.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.common.enums.WorkFlowType;
import com.renmelio.acquiring.network.request.collectors.AuthRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.WorkFlowRequestDataCollector;
import com.renmelio.acquiring.network.request.objects.Catalog;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

@Root(name = "GetStepParams")
public class GetStepParamsRequest extends BaseRequest {

    public GetStepParamsRequest(String sessionKey, WorkFlowType workflowType, String stepCode, ArrayList<Catalog> catalogs) {
        authRequestDataCollector = new AuthRequestDataCollector(null, null, sessionKey, null);
        // The fourth workflow argument is null and no tid is sent; catalogs is passed through
        // unchecked, so a null list reaches the collector as is.
        workFlowRequestDataCollector = new WorkFlowRequestDataCollector(
                workflowType,
                stepCode,
                catalogs,
                null
        );
    }

    @Element
    @IgnoreRoot
    private AuthRequestDataCollector authRequestDataCollector;

    @Element
    @IgnoreRoot
    private WorkFlowRequestDataCollector workFlowRequestDataCollector;
}
