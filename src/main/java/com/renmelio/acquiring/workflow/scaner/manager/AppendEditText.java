/*
 * Copies the fields of a parsed payment barcode into the on-screen parameters of the matching
 * screen. The constructor wraps the catalog list in a UtilSearchElements, which both fill methods
 * use to turn codes into item names. Each fill method walks every param once and acts only on the
 * names it knows. For names that may be backed by a catalog, a param with an edit field gets the
 * raw code as text. A param without an edit field keeps the raw code as its value and shows the
 * catalog name on its button.
 */
package com.renmelio.acquiring.workflow.scaner.manager;

import android.widget.Button;

import com.renmelio.acquiring.data.Item;
import com.renmelio.acquiring.data.Param;
import com.renmelio.acquiring.workflow.data.WorkFlowElementsOfCatalog;
import com.renmelio.acquiring.workflow.scaner.data.BarCode12Data;
import com.renmelio.acquiring.workflow.scaner.data.BarCode28Data;
import com.renmelio.acquiring.workflow.utils.UtilSearchElements;

import java.util.List;

public class AppendEditText {

    /**
     * Params of the current screen, kept by reference, so every setText and setValue below changes
     * the caller's objects.
     */
    private List<Param> params;

    private UtilSearchElements utilSearchElements;

    public AppendEditText(List<Param> params, List<WorkFlowElementsOfCatalog> elements) {
        utilSearchElements = new UtilSearchElements(elements);
        this.params = params;
    }

    /**
     * Fills the first-screen params (the bcp_1_ names) from 12-character barcode data; params with
     * any other name are left untouched.
     */
    public void addData12BarCode(BarCode12Data barCode12Data){
        for (Param param : params) {
            // The catalog lookup runs for every param before the name test, so it also runs for
            // params that are then ignored.
            List<Item> listItems = utilSearchElements.search(param.getCtlg());
            Button button = param.getButton();
            if(param.getName().equals("bcp_1_region")){
                if(param.getEdt() != null) {
                    param.getEdt().setText(barCode12Data.getRegionCode());
                } else{
                    // The button shows the name of the catalog item whose code matches, or the
                    // code itself when no item matches, while the param value keeps the raw code
                    // rather than the name.
                    String value = utilSearchElements.searchCodeInItems(listItems, barCode12Data.getRegionCode());
                    param.setValue(barCode12Data.getRegionCode());
                    button.setText(value);
                }
            } else if(param.getName().equals("bcp_1_city")){
                if(param.getEdt() != null) {
                    param.getEdt().setText(barCode12Data.getCityCode());
                } else{
                    String value = utilSearchElements.searchCodeInItems(listItems, barCode12Data.getCityCode());
                    param.setValue(barCode12Data.getCityCode());
                    button.setText(value);
                }
            } else if(param.getName().equals("bcp_1_recipient")){
                if(param.getEdt() != null) {
                    param.getEdt().setText(barCode12Data.getRecipientCode());
                } else{
                    String value = utilSearchElements.searchCodeInItems(listItems, barCode12Data.getRecipientCode());
                    param.setValue(barCode12Data.getRecipientCode());
                    button.setText(value);
                }
            } else if(param.getName().equals("bcp_1_check_digit")){
                (param.getEdt()).setText(barCode12Data.getDigitCode());
            }
        }
    }

    /**
     * Fills the second-screen params (the bcp_2_ names) from 28-character barcode data; fractNum
     * is how many trailing amount digits form the fraction part.
     */
    public void addData28BarCode(BarCode28Data barCode28Data, Integer fractNum){
        for (Param param : params) {
            if(param.getName().equals("bcp_2_payment_type")){
                if(param.getEdt() != null) {
                    param.getEdt().setText(barCode28Data.getOperationTypeCode());
                } else{
                    // Unlike the 12-character case, the catalog is looked up only for a
                    // payment-type param that has no edit field.
                    List<Item> listItems = utilSearchElements.search(param.getCtlg());
                    String value = utilSearchElements.searchCodeInItems(listItems, barCode28Data.getOperationTypeCode());
                    param.setValue(barCode28Data.getOperationTypeCode());
                    param.getButton().setText(value);
                }
            } else if(param.getName().equals("bcp_2_account")){
                (param.getEdt()).setText(barCode28Data.getNumberPersonalAccount());
            } else if(param.getName().equals("bcp_2_date")){
                (param.getEdt()).setText(barCode28Data.getMonth() + "/" + barCode28Data.getYear());
            } else if(param.getName().equals("bcp_2_number")){
                (param.getEdt()).setText(barCode28Data.getNumberInvoices());
            } else if(param.getName().equals("bcp_2_amount")){
                // The amount gets a point before its last fractNum digits, and its leading zeros
                // are dropped, e.g. "0012345" with fractNum 2 becomes "123.45".
                String summ = UtilPointAmount.addPointInSumm(barCode28Data.getAmount(), fractNum);
                (param.getEdt()).setText(summ);
            } else if(param.getName().equals("bcp_2_check_digit")){
                (param.getEdt()).setText(barCode28Data.getDigitCode());
            }
        }
    }
}
