package com.renmelio.acquiring.network.temp;

import com.renmelio.acquiring.network.response.objects.WorkFlow;
import com.renmelio.acquiring.workflow.data.Catalog;

import java.util.List;

/**
 * Converter work flow data structure WorkFlow.Catalog (from server) to Catalog object;
 */
public class WorkFlowCatalogOpenSessionToCatalogConverter extends AbstractConverter<WorkFlow.Catalog,Catalog,List<Catalog>>{

    @Override
    public Catalog convert(WorkFlow.Catalog source){
        Catalog destination = new Catalog();
        // Only the name is carried over; every other Catalog field keeps its default.
        destination.setNm(source.getName());
        return destination;

    }
}
