/*
 * Splits a 12-character barcode at fixed positions: 2 region, 2 city, 7 recipient and 1 check
 * digit; a shorter string throws StringIndexOutOfBoundsException, and extra characters are
 * ignored.
 */
package com.renmelio.acquiring.workflow.scaner.manager;

import com.renmelio.acquiring.workflow.scaner.data.BarCode12Data;

public class ParserBarCode12 extends ParserBarCode<BarCode12Data>{

    public BarCode12Data parser(String barCode){
        BarCode12Data data = new BarCode12Data();
        data.setRegionCode(barCode.substring(0,2));
        data.setCityCode(barCode.substring(2,4));
        data.setRecipientCode(barCode.substring(4,11));
        data.setDigitCode(barCode.substring(11,12));
        return data;
    }

}
