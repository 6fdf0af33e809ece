/*
 * Turns a server workflow parameter into a Param: it copies the text fields, derives the
 * availability flags from the option and looks up the item type by its code.
 */
package com.renmelio.acquiring.network.temp;

import com.renmelio.acquiring.data.Param;
import com.renmelio.acquiring.network.response.objects.WorkFlowParameter;
import com.renmelio.acquiring.workflow.enums.TypeWorkFlowItem;

import java.util.ArrayList;

public class WorkFlowParameterToParamConverter extends AbstractConverter<WorkFlowParameter,Param,ArrayList<Param>>{

    @Override
    public Param convert(WorkFlowParameter source){
        Param destination = new Param();
        destination.setName(source.getName());
        // OPTIONAL clears mandatory and sets optional; DENIED disables and clears mandatory; every
        // other option leaves Param's own defaults. The default label sits before DENIED but
        // breaks, so nothing falls into DENIED. A null option throws NullPointerException at the
        // switch.
        switch (source.getOption()){
            case OPTIONAL:
                destination.setMandatory(false);
                destination.setOptional(true);
                break;
            default:
                break;
            case DENIED:
                destination.setEnabled(false);
                destination.setMandatory(false);
                break;
        }

        destination.setMask(source.getMask());
        destination.setDefaultValue(source.getDefaultValue());
        destination.setHint(source.getHint());
        destination.setCaption(source.getCaption());
        destination.setTp(TypeWorkFlowItem.getByCode(source.getTp()));
        destination.setCtlg(source.getCtlg());
        destination.setLid(source.getLid());
        return destination;
    }
}
