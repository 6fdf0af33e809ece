/*
 * Holds three Catalog lists, named for payment, registration and confirmation, plus a
 * ScannerManager. The setters store the given references as they are and the getters return them,
 * so no list is copied and changes made through either side are shared. Any field stays null until
 * its setter runs.
 */
package com.renmelio.acquiring.workflow;

import com.renmelio.acquiring.workflow.data.Catalog;
import com.renmelio.acquiring.workflow.scaner.manager.ScannerManager;

import java.util.List;

public class WorkFlowManager {

    private List<Catalog> paymentCatalogs;
    private List<Catalog> registerCatalogs;
    private List<Catalog> confirmCatalogs;
    private ScannerManager scannerManager;

    public List<Catalog> getPaymentCatalogs() {
        return paymentCatalogs;
    }

    public void setPaymentCatalogs(List<Catalog> paymentCatalogs) {
        this.paymentCatalogs = paymentCatalogs;
    }

    public List<Catalog> getRegisterCatalogs() {
        return registerCatalogs;
    }

    public void setRegisterCatalogs(List<Catalog> registerCatalogs) {
        this.registerCatalogs = registerCatalogs;
    }

    public List<Catalog> getConfirmCatalogs() {
        return confirmCatalogs;
    }

    public void setConfirmCatalogs(List<Catalog> confirmCatalogs) {
        this.confirmCatalogs = confirmCatalogs;
    }

    public ScannerManager getScannerManager() {
        return scannerManager;
    }

    public void setScannerManager(ScannerManager scannerManager) {
        this.scannerManager = scannerManager;
    }
}
