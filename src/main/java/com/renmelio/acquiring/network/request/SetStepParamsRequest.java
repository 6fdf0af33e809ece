/*
 * Builds a SetStepParams request body from an operation code, the tn and nv values, a workflow
 * type, an activity and a list of parameters. It relies on BaseRequest's no-argument constructor
 * and fills three collectors in its constructor.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.common.enums.WorkFlowType;
import com.renmelio.acquiring.network.request.collectors.AuthRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.CountersRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.WorkFlowRequestDataCollector;
import com.renmelio.acquiring.network.request.objects.Parameter;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

@Root(name = "SetStepParams")
public class SetStepParamsRequest extends BaseRequest {

    @Element
    @IgnoreRoot
    private AuthRequestDataCollector authRequestDataCollector;

    @Element
    @IgnoreRoot
    private CountersRequestDataCollector countersRequestDataCollector;

    @Element
    @IgnoreRoot
    private WorkFlowRequestDataCollector workFlowRequestDataCollector;

    public SetStepParamsRequest(String operationCode,
                                Integer tn,
                                Integer nv,
                                WorkFlowType workFlowType,
                                String activity,
                                ArrayList<Parameter> parameters) {
        // operationCode goes into the third of four auth slots, the same slot the reversal
        // requests use for their info string; the other three are null.
        this.authRequestDataCollector = new AuthRequestDataCollector(null,null,operationCode,null);
        this.countersRequestDataCollector = new CountersRequestDataCollector(tn,nv,null);
        // The parameters list is passed as the fourth slot, and the third slot is left null.
        this.workFlowRequestDataCollector = new WorkFlowRequestDataCollector(workFlowType,activity,null,parameters);
    }

}
