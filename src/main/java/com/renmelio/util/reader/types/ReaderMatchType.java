/*
 * Validates an untyped reader list and keeps the remembered reader name in the shared application
 * model in step with the name passed in.
 */
package com.renmelio.util.reader.types;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.network.response.objects.Reader;

import java.util.ArrayList;

public class ReaderMatchType {

    /**
     * The cast only checks that the object is an ArrayList, because generics are erased, so the
     * loop checks each element. A non-ArrayList argument throws ClassCastException. A null or
     * empty list returns null. A single non-Reader or null element also makes the result null,
     * since instanceof is false for null.
     */
    public ArrayList<Reader> verificationTypesReader(Object listReader){
        ArrayList<Reader> listReaderObj = null;
        boolean instanceofReaderBoolean = false;

        ArrayList<Reader> list = (ArrayList<Reader>) listReader;

        if(list != null && list.size() > 0){

            for(int i = 0; i < list.size(); i++){
                if(list.get(i) instanceof Reader){
                    listReaderObj = list;
                    instanceofReaderBoolean = true;
                    continue;
                } else {
                    instanceofReaderBoolean = false;
                    break;
                }
            }

        }

        if(!instanceofReaderBoolean){ listReaderObj = null; }

        return listReaderObj;
    }

    /**
     * A null name, or one equal to the stored name, changes nothing. A different name clears the
     * saved device and stores the new name, so the device and the name cannot disagree.
     */
    public void memoryNameReader(String savedRP750Name){

        //Ресетаем значения, если сохраненное имя ридера не соответствует сохраненному
        if(savedRP750Name != null && !savedRP750Name.equals(AcquiringApplication.model.savedRP750Name)) {
            AcquiringApplication.model.savedRP750Device = null;
            AcquiringApplication.model.savedRP750Name = savedRP750Name;
        }

    }

}
