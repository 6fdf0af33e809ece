/*
 * Describes one step of a server-driven form request: the form type, the step name, the catalogs
 * it needs and the entered parameters, the last two as wrapped lists.
 */
package com.renmelio.acquiring.network.request.collectors;

import com.renmelio.acquiring.network.common.conversion.WorkFlowTypeConverter;
import com.renmelio.acquiring.network.common.enums.WorkFlowType;
import com.renmelio.acquiring.network.request.objects.Catalog;
import com.renmelio.acquiring.network.request.objects.Parameter;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.convert.Convert;

/**
 * Step of a server-driven form, the catalogs it needs and the values entered.
 */
public final class WorkFlowRequestDataCollector {

    /**
     * Written through WorkFlowTypeConverter instead of by enum name, which likewise needs Simple's
     * AnnotationStrategy.
     */
    @Element(name = "TypeWorkFlow", required = false)
    @Convert(WorkFlowTypeConverter.class)
    protected WorkFlowType workFlowType;
    @Element(name = "Step", required = false)
    protected String step;
    /**
     * Wrapped lists: Catalogs holds Catalog entries and Params holds Param entries. Passing null
     * for a list leaves its whole wrapper out.
     */
    @ElementList(name = "Catalogs", entry = "Catalog", required = false)
    protected ArrayList<Catalog> catalogs;
    @ElementList(name = "Params", entry = "Param", required = false)
    protected ArrayList<Parameter> parameters;

    public WorkFlowRequestDataCollector(WorkFlowType workFlowType, String step, ArrayList<Catalog> catalogs,
                                        ArrayList<Parameter> parameters) {
        this.workFlowType = workFlowType;
        this.step = step;
        this.catalogs = catalogs;
        this.parameters = parameters;
    }

}
