/*
 * Builds catalogs of code and name items in memory and checks UtilSearchElements lookups with
 * plain JUnit and no Android runtime. A catalog name yields its items' names in order. The item
 * list of the last catalog searched is exposed as the catalog's own list object. A code resolves
 * to its item's name.
 */
package com.renmelio.acquiring.workflow.utils;

import com.renmelio.acquiring.data.Item;
import com.renmelio.acquiring.workflow.data.WorkFlowElementsOfCatalog;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class UtilSearchElementsTest {

    private static Item item(String code, String name) {
        Item item = new Item();
        item.setCode(code);
        item.setName(name);
        return item;
    }

    private static WorkFlowElementsOfCatalog catalog(String name, Item... items) {
        WorkFlowElementsOfCatalog catalog = new WorkFlowElementsOfCatalog();
        catalog.setName(name);
        // The items are copied into an ArrayList owned by the catalog, and assertSame later
        // compares against that exact list.
        catalog.setItems(new ArrayList<Item>(Arrays.asList(items)));
        return catalog;
    }

    @Test
    public void catalogListIsFoundByNameAndItsCodesResolveToNames() {
        List<WorkFlowElementsOfCatalog> catalogs = new ArrayList<WorkFlowElementsOfCatalog>();
        catalogs.add(catalog("REGION", item("01", "North"), item("02", "South")));
        catalogs.add(catalog("CITY", item("10", "Harbour")));
        UtilSearchElements search = new UtilSearchElements(catalogs);

        assertEquals(Arrays.asList("Harbour"), search.searchArrayString("CITY"));
        // Names come back in item order, so REGION gives North before South.
        assertEquals(Arrays.asList("North", "South"), search.searchArrayString("REGION"));
        assertEquals(Arrays.asList("Harbour"), search.searchCatalogsOfElements("CITY"));
        // After the last search, for CITY, getListItems returns the CITY catalog's own list
        // object, not a copy.
        assertSame(catalogs.get(1).getItems(), search.getListItems());

        assertEquals("South", search.searchCodeInItems(catalogs.get(0).getItems(), "02"));
        // When no item has code "99", the code itself comes back unchanged instead of null.
        assertEquals("99", search.searchCodeInItems(catalogs.get(0).getItems(), "99"));
    }
}
