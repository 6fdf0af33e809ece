/*
 * Named group of workflow entries, kept both as Item objects and as strings. Equality and hashCode
 * use only name, so two groups with the same name but different lists are equal and collapse into
 * one entry in a HashSet. Two null names are also equal, and a null name hashes to 0.
 */
package com.renmelio.acquiring.workflow.data;

import com.renmelio.acquiring.data.Item;
import java.util.List;

public class WorkFlowElementsOfCatalog {

    private String name;
    private List<Item> items;
    private List<String> itemsStr;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public List<String> getItemsStr() {
        return itemsStr;
    }

    public void setItemsStr(List<String> itemsStr) {
        this.itemsStr = itemsStr;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof WorkFlowElementsOfCatalog)) {
            return false;
        }
        String otherName = ((WorkFlowElementsOfCatalog) object).name;
        return name == null ? otherName == null : name.equals(otherName);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
