/*
 * Looks up named catalogs in a list of WorkFlowElementsOfCatalog and maps codes and captions to
 * catalog data. Some lookups leave state behind as well as returning a result. searchArrayString
 * writes the name list back into the matching catalog, and searchCatalogsOfElements records that
 * catalog's items in listItems. searchParamName records the matched param in selectParam, so
 * callers should read those getters only after the matching lookup.
 */
package com.renmelio.acquiring.workflow.utils;

import com.renmelio.acquiring.data.Item;
import com.renmelio.acquiring.data.Param;
import com.renmelio.acquiring.network.request.objects.Parameter;
import com.renmelio.acquiring.workflow.data.WorkFlowElementsOfCatalog;
import com.renmelio.acquiring.workflow.scaner.manager.UtilPointAmount;

import java.util.ArrayList;
import java.util.List;

public class UtilSearchElements {

    private List<WorkFlowElementsOfCatalog> elements;

    private List<Item> listItems;

    public UtilSearchElements(List<WorkFlowElementsOfCatalog> values){
        elements = values;
    }

    private Param selectParam;

    /**
     * Returns the items of the last catalog whose name equals the argument; it returns null when
     * nothing matches, when the list is null or empty, or when the name is null.
     */
    public List<Item> search(String catalog){
        List<Item> results = null;
        if(elements != null && elements.size() > 0){
            if(catalog != null){
                for(WorkFlowElementsOfCatalog value:elements){
                    if(catalog.equals(value.getName())){
                        results = value.getItems();
                    }
                }
            }
        }
        return results;
    }

    /**
     * Collects the names of the catalog's items, skipping null items and null names, and stores
     * that list on the catalog. It returns null when the catalog is missing or has no items.
     */
    public List<String> searchArrayString(String catalog){
        List<Item> results = search(catalog);
        List<String> list = null;
        if(results != null && results.size() > 0){
            list = new ArrayList<>();
            for(Item item:results){
                if(item != null && item.getName()!=null) {
                    list.add(item.getName());
                }
            }
            WorkFlowElementsOfCatalog c = new WorkFlowElementsOfCatalog();
            c.setName(catalog);
            c.setItemsStr(list);
            // The probe object carries only the name and the list, so finding the catalog depends
            // on how WorkFlowElementsOfCatalog defines equals.
            int index = elements.indexOf(c);
            elements.get(index).setItemsStr(list);

        }
        return list;
    }

    /**
     * Returns the name of the last item whose code equals the given code, or the code itself when
     * no item matches.
     */
    public String searchCodeInItems(List<Item> items, String code){
        String result = null;
        for(Item item : items){
            if(item.getCode().equals(code)){
                result = item.getName();
            }
        }
        if(result != null) {
            return result;
        }
        return code;
    }

    /**
     * Returns the stored name list of the catalog found by name, or null when it is absent. On a
     * hit it also sets listItems to that catalog's items; on a miss listItems keeps its old value.
     */
    public List<String> searchCatalogsOfElements(String name) {
        List<String> values = null;

        WorkFlowElementsOfCatalog c = new WorkFlowElementsOfCatalog();
        c.setName(name);
        if (elements != null && elements.size() > 0) {
            int index = elements.indexOf(c);
            if (index >= 0) {
                values = elements.get(index).getItemsStr();
                listItems = elements.get(index).getItems();
            }
        }
        return values;
    }

    /**
     * Returns the catalog name of the last param whose caption equals the argument and stores that
     * param in selectParam. Without a match the result is null and selectParam keeps its old
     * value.
     */
    public String searchParamName(List<Param> values, String caption) {
        String result = null;
        for(Param param : values){
            if(param.getCaption() != null && param.getCaption().equals(caption)){
                result = param.getCtlg();
                selectParam = param;
            }
        }
        return result;
    }

    public List<WorkFlowElementsOfCatalog> getCatalogsOfElements() {
        return elements;
    }

    public List<Item> getListItems() {
        return listItems;
    }

    public void setListItems(List<Item> listItems) {
        this.listItems = listItems;
    }

    public Param getSelectParam() {
        return selectParam;
    }

    public void setSelectParam(Param selectParam) {
        this.selectParam = selectParam;
    }

    // Returns the first amount value as is and strips its decimal point in the parameter itself
    public String getAmountFromParams(List<Parameter> ps){
        if(ps != null && ps.size() > 0){
            for(Parameter p : ps){
                // Matches any name that contains "amount", such as bcp_2_amount; e.g. "123.45" is
                // returned while the parameter is set to "12345".
                if(p.getName().contains("amount")){
                    String value = p.getValue();
                    p.setValue(UtilPointAmount.clearPointInSumm(value));
                    return value;
                }
            }
        }

        return null;
    }

}
