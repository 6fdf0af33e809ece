/*
 * Maps a GetStepParams reply with a required Params list, a required Catalogs list and an optional
 * SessionTimeout. getItemsForAllCatalogs turns the parsed catalogs into WfElementsOfCatalog
 * holders, each pairing a catalog's name with its items.
 */
package com.renmelio.acquiring.network.response;

import com.renmelio.acquiring.network.response.objects.WorkFlowCatalog;
import com.renmelio.acquiring.network.response.objects.WorkFlowParameter;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "GetStepParams", strict = false)
public class GetStepParamsResponse extends BaseResponse {


    @ElementList(name = "Params", entry = "Param", empty = false)
    private List<WorkFlowParameter> parameters;

    @ElementList(name = "Catalogs", entry = "Catalog", empty = false)
    private List<WorkFlowCatalog> workFlowCatalogs;

    @Element(name = "SessionTimeout", required = false)
    private Integer sessionTimeout;

    public Integer getSessionTimeout() {
        return sessionTimeout;
    }

    public List<WorkFlowParameter> getParameters() {
        return parameters;
    }

    public List<WorkFlowCatalog> getWorkFlowCatalogs() {
        return workFlowCatalogs;
    }

    /**
     * Walks workFlowCatalogs in order and returns a new list with one holder per catalog, so two
     * catalogs give two holders in the same order. Each holder receives whatever list
     * catalog.getItems() returns. If workFlowCatalogs is null, for example after the
     * package-private setter is given null, the loop throws NullPointerException.
     */
    public List<WfElementsOfCatalog> getItemsForAllCatalogs() {
        List<WfElementsOfCatalog> items = new ArrayList<>();
        for (WorkFlowCatalog catalog: workFlowCatalogs) {
            WfElementsOfCatalog wfItems = new WfElementsOfCatalog();
            wfItems.setItems(catalog.getItems());
            wfItems.setName(catalog.getName());
            items.add(wfItems);
        }
        return items;
    }

    /**
     * A non-static inner class, so each instance keeps a reference to the enclosing response, and
     * outside code needs an existing response to create one.
     */
    public class WfElementsOfCatalog {
        private List<WorkFlowCatalog.Item> items;

        private String name;

        public List<WorkFlowCatalog.Item> getItems() {
            return items;
        }

        public void setItems(List<WorkFlowCatalog.Item> items) {
            this.items = items;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    GetStepParamsResponse sessionTimeout(Integer sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
        return this;
    }

    GetStepParamsResponse parameters(List<WorkFlowParameter> parameters) {
        this.parameters = parameters;
        return this;
    }

    GetStepParamsResponse workFlowCatalogs(List<WorkFlowCatalog> workFlowCatalogs) {
        this.workFlowCatalogs = workFlowCatalogs;
        return this;
    }


}
