/*
 * Splits a 28-character barcode at fixed positions: 2 operation type, 10 account, 2 month, 2 year,
 * 4 invoice number, 7 amount digits with no point and 1 check digit; a shorter string throws
 * StringIndexOutOfBoundsException.
 */
package com.renmelio.acquiring.workflow.scaner.manager;

import com.renmelio.acquiring.workflow.scaner.data.BarCode28Data;

public class ParserBarCode28 extends ParserBarCode<BarCode28Data>{

    public BarCode28Data parser(String barCode){
        BarCode28Data data = new BarCode28Data();
        data.setOperationTypeCode(barCode.substring(0,2));
        data.setNumberPersonalAccount(barCode.substring(2,12));
        data.setMonth(barCode.substring(12,14));
        data.setYear(barCode.substring(14,16));
        data.setNumberInvoices(barCode.substring(16,20));
        data.setAmount(barCode.substring(20,27));
        data.setDigitCode(barCode.substring(27,28));
        return data;
    }
}
