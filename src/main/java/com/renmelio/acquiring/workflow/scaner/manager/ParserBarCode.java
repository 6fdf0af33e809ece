/*
 * Generic base for barcode parsers; its own parser always returns null.
 */
package com.renmelio.acquiring.workflow.scaner.manager;

public class ParserBarCode<T>{
    public T parser(String barCode){
        return null;
    }
}
