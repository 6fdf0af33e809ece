/*
 * Maps a server catalog entry onto an Item field by field; list conversion comes from
 * AbstractConverter calling this once per element.
 */
package com.renmelio.acquiring.network.temp;

import com.renmelio.acquiring.data.Item;
import com.renmelio.acquiring.network.response.objects.WorkFlowCatalog;

import java.util.List;

public class WorkFlowCatalogItemToItemConverter extends AbstractConverter<WorkFlowCatalog.Item,Item,List<Item>>{

    @Override
    public Item convert(WorkFlowCatalog.Item source){
        Item destination = new Item();
        destination.setType(source.getType());
        destination.setFixNum(source.getFixedNumber());
        // Only the EXISTS value yields true; any other year flag, including null, stores false.
        if (source.getIsYear() == WorkFlowCatalog.Item.YearLastDigit.EXISTS)
            destination.setYear(true);
        else
            destination.setYear(false);
        // A missing department-number length becomes 0, so the setter never receives null.
        destination.setLenDepNum(source.getDepartmentNumberLength()!=null?source.getDepartmentNumberLength():0);
        destination.setMask(source.getMask());
        destination.setCode(source.getCode());
        destination.setName(source.getName());
        destination.setAddCode(source.getAddCode());
        return destination;
    }
}
