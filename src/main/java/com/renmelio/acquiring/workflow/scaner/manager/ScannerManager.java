/*
 * Holds which barcode screen is active and routes scanned strings according to it. A caller must
 * set the screen with setFirstScreen, setSecondScreen or setNumberOfScreen before calling
 * setCodeStr or validateBarCode, because both branch on it. While the screen is UNKNOWN,
 * setCodeStr stores nothing and validateBarCode returns false. Each parse call creates a fresh
 * ParserBarCode12 or ParserBarCode28 and casts its untyped result.
 */
package com.renmelio.acquiring.workflow.scaner.manager;

import com.renmelio.acquiring.workflow.scaner.data.BarCode12Data;
import com.renmelio.acquiring.workflow.scaner.data.BarCode28Data;
import com.renmelio.acquiring.workflow.scaner.data.ScreenCode;

public class ScannerManager {

    private ParserBarCode parserBarCode;

    private ScreenCode numberOfScreen = ScreenCode.UNKNOWN;

    public ScreenCode getNumberOfScreen() {
        return numberOfScreen;
    }

    public void setNumberOfScreen(ScreenCode numberOfScreen) {
        this.numberOfScreen = numberOfScreen;
    }

    /**
     * Stores the string in the 12- or 28-character slot of the active screen without checking its
     * length; while no screen is set the string is dropped.
     */
    public void setCodeStr(String barCodeStr) {
        if(numberOfScreen == ScreenCode.FIRST){
            setCode12Str(barCodeStr);

        } else if(numberOfScreen == ScreenCode.SECOND){
            setCode28Str(barCodeStr);
        }
    }

    private String code12Str = null;

    public String getCode12Str() {
        return code12Str;
    }

    public void setCode12Str(String s) {
        code12Str = s;
    }

    private String code28Str = null;

    public String getCode28Str() {
        return code28Str;
    }

    public void setCode28Str(String s) {
        code28Str = s;
    }

    private static final int barCode12Const = 12;

    private static final int barCode28Const = 28;

    public void setFirstScreen(){
        numberOfScreen = ScreenCode.FIRST;
    }

    public void setSecondScreen(){
        numberOfScreen = ScreenCode.SECOND;
    }

    /**
     * True only for a non-null string of exactly 12 characters on the first screen or exactly 28
     * on the second.
     */
    public boolean validateBarCode(String bar){
        if (
                numberOfScreen == ScreenCode.FIRST && bar != null && bar.length() == barCode12Const
                || numberOfScreen == ScreenCode.SECOND && bar != null && bar.length() == barCode28Const
        ){
            return true;
        } else{
            return false;
        }
    }

    public BarCode12Data parserBarCode12(String barCode){
        parserBarCode = new ParserBarCode12();
        return (BarCode12Data)parserBarCode.parser(barCode);
    }

    public BarCode28Data parserBarCode28(String barCode){
        parserBarCode = new ParserBarCode28();
        return (BarCode28Data)parserBarCode.parser(barCode);
    }

}
