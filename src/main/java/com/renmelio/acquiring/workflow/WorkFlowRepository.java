/*
 * Holds the workflow's params, items and catalog-element lists in static fields, shared by the
 * whole process. Each setter stores the list reference it is given, and each getter returns the
 * field. All three fields are null until set, and null again after clearWorkFlowRepository, so
 * readers must check for null.
 */
package com.renmelio.acquiring.workflow;

import com.renmelio.acquiring.data.Item;
import com.renmelio.acquiring.data.Param;
import com.renmelio.acquiring.workflow.data.WorkFlowElementsOfCatalog;

import java.util.ArrayList;
import java.util.List;

public class WorkFlowRepository {
    private static ArrayList<Param> params = null;
    private static List<Item> items = null;
    private static List<WorkFlowElementsOfCatalog> itemsAll = null;

    /**
     * Resets all three lists at once, so every later getter returns null until the matching setter
     * runs again.
     */
    public static void clearWorkFlowRepository() {
        params = null;
        items = null;
        itemsAll = null;
    }

    public static ArrayList<Param> getParams() {
        return params;
    }

    public static void setParams(ArrayList<Param> params) {
        WorkFlowRepository.params = params;
    }

    public static List<Item> getItems() {
        return items;
    }

    public static void setItems(List<Item> items) {
        WorkFlowRepository.items = items;
    }

    public static List<WorkFlowElementsOfCatalog> getItemsAll() {
        return itemsAll;
    }

    public static void setItemsAll(List<WorkFlowElementsOfCatalog> itemsAll) {
        WorkFlowRepository.itemsAll = itemsAll;
    }
}
