/*
 * Base persistence helper over ActiveAndroid: saveAll turns each object into a Model through the
 * createItem hook and saves it, and loadOneTable runs select queries on a table class.
 */
package com.renmelio.acquiring.dictionary.storage;

import com.activeandroid.Model;
import com.activeandroid.query.Select;

import java.util.List;

public class StorageData {

    private String nameColumn;

    public void saveAll(List<Object> taoList) {
        if(taoList!=null && taoList.size()>0){
            for (Object obj : taoList) {
                Model model = createItem(obj);
                saveItem(model);
            }
        }
    }


    public void saveItem(Model model) {
        if(model != null) {
            model.save();
        }
    }

    public List<Model> loadOneTable(Class tabla,String colum, String where) {
        // The column name is concatenated into the clause, while the value is passed as a bound
        // argument for ?.
        return new Select()
                .from(tabla)
                .where(colum+" = ?",where)
                .execute();
    }

    public List<Model> loadOneTable(Class tabla) {
        return new Select()
                .from(tabla)
                .execute();
    }

    public Model createItem(Object obj){
        // Subclasses override this; the base returns null, which saveItem skips.
        return null;
    }

    public void setNameColumn(String nameColumn) {
        this.nameColumn = nameColumn;
    }

    public String getNameColumn() {
        return nameColumn;
    }
}
