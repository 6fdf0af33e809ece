/*
 * Static helpers that copy values parsed from server replies into global application state, mostly
 * static fields of Config, Login and XmlManager. The helpers hold no state of their own and do not
 * depend on each other; each overwrites what an earlier call stored. Several do nothing on null
 * input and keep the old value, while setApplicationCurrency stores a null currency and
 * setApplicationProcesses and setPaymentAdvice need non-null arguments.
 */
package com.renmelio.acquiring.network.response.callback;

import android.content.SharedPreferences;

import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.SessionController;
import com.renmelio.acquiring.core.XmlManager;
import com.renmelio.acquiring.date.ManagerDate;
import com.renmelio.acquiring.firmware.data.Firmware;
import com.renmelio.acquiring.network.response.enums.PaymentAdviceType;
import com.renmelio.acquiring.network.response.objects.Access;
import com.renmelio.acquiring.network.response.objects.Currency;
import com.renmelio.acquiring.network.response.objects.Reader;
import com.renmelio.acquiring.network.response.objects.WorkFlow;
import com.renmelio.acquiring.network.temp.WorkFlowCatalogOpenSessionToCatalogConverter;
import com.renmelio.acquiring.network.util.ClearReaders;
import com.renmelio.interfaces.readers.ControlLastReader;

import java.util.ArrayList;
import java.util.List;

public class ResponseHandlerUtils {

    public static void enableSessionExpirationControl(int sessionLength,
                                                      String session,
                                                      MasterForm form) {
        Login.sess_length = sessionLength;
        Login.Session = session;
        // The end time is now plus the length in milliseconds, e.g. 600 seconds gives now +
        // 600000; sessionLength * 1000 is int arithmetic, so lengths above 2147483 seconds wrap
        // before the addition.
        Login.sess_end = System.currentTimeMillis() + sessionLength * 1000;
        SessionController.getInstance().initialize(form);
    }

    public static void setApplicationCurrency(Currency currency) {
        if (null != currency) {
            // Prefixes the code with one 0, e.g. 123 becomes 0123; the object is changed in place,
            // so passing the same object twice adds two zeros.
            currency.setCode("0" + currency.getCode());
        }
        Config.currency = currency;
    }

    public static void setApplicationProcesses(List<Access.Process> processList) {
        // Entries with a null value or name are skipped, known names set their Config flag to 1 or
        // 0, unknown names are ignored, and flags absent from the list keep their previous values.
        for (Access.Process p : processList) {
            if (p.getValue() == null || p.getName() == null) {
                continue;
            }
            int value = p.getValue() ? 1 : 0;
            String processName = p.getName();
            if (processName.equals("Payment")) {
                Config.processes.payment = value;
            } else if (processName.equals("Refund")) {
                Config.processes.refund = value;
            } else if (processName.equals("Reversal")) {
                Config.processes.reversal = value;
            } else if (processName.equals("AddReader")) {
                Config.processes.addReader = value;
            } else if (processName.equals("CloseDay")) {
                Config.processes.closeDay = value;
            } else if (processName.equals("PartRefund")) {
                Config.processes.partRefund = value;
            } else if (processName.equals("Cash")) {
                Config.processes.payCash = value;
            } else if (processName.equals("AddPrinter")) {
                Config.processes.addPrinter = value;
            } else if (processName.equals("FuncPrinter")) {
                Config.processes.funcPrinter = value;
            } else if (processName.equals("MobilePayment")) {
                Config.processes.personalAccount = value;
            } else if (processName.equals("Offline")) {
                Config.processes.offlineOperation = value;
            }
        }
        // если включена возможность добавления принтеров, то включается и возможность
        // работы с ними
        if (Config.processes.addPrinter == 1) {
            Config.processes.funcPrinter = 1;
        }
    }

    public static void setApplicationReaders(ArrayList<Reader> readers) {

        // The list is sorted in place before empties are stripped; the result of clearEmpty, not
        // the input list, becomes the shared reader list.
        ControlLastReader.sortedList(readers);
        XmlManager.readers = ClearReaders.clearEmpty(readers);

        if (XmlManager.readers != null) {
            Config.readers = XmlManager.readers;
            // With exactly one reader its type code is parsed to an int, throwing
            // NumberFormatException if not numeric, and its name becomes the current reader; with
            // zero or several readers both stay as they were.
            if ((Config.readers != null) && (Config.readers.size() == 1)) {
                Config.readerType = Integer.parseInt(Config.readers.get(0).getReaderType()
                        .getCode());
                Config.readerNumber = Config.readers.get(0).getReaderName();
            }
        }
    }

    public static void setFirmware(List<Firmware> firmwares, String dateUTC) {
        if (firmwares != null) {
            Config.managerFwHandler.setFirmWares(firmwares);
            Config.managerFwHandler.setServerTime(dateUTC);
            ManagerDate.setServerTime(dateUTC);
            int size = 0;
            // Вычисление общего размера прошивок
            for (Firmware f : firmwares) {
                // Sums getFirmwareSize over all entries into an int, e.g. sizes 100 and 250 store
                // 350.
                size += f.getFirmwareSize();
            }
            Firmware.setAllSize(size);
        }
    }

    public static void setPaymentAdvice(PaymentAdviceType type) {
        // Stores the enum's numeric code, not the enum itself; type must be non-null.
        Config.processes.paymentAdvice = type.getNumberCode();
    }

    public static void setOperationalDayNumber(SharedPreferences.Editor editor, Integer operationDays) {
        if (null != operationDays) {
            // Only writes into the given editor; the caller must still commit or apply it, and a
            // null count leaves the stored OperDay untouched.
            editor.putInt("OperDay", operationDays);
        }
    }

    public static void setWorkFlowData(WorkFlow workFlow) {
        if (null == workFlow) {
            return;
        }
        WorkFlow.WorkFlowElement paymentFlow = workFlow.getPaymentWorkflow();
        // One converter serves all three flows; a flow is applied only when both it and its
        // catalogs are present, otherwise its first step and catalogs in Config keep their
        // previous values.
        WorkFlowCatalogOpenSessionToCatalogConverter converter = new WorkFlowCatalogOpenSessionToCatalogConverter();

        if (paymentFlow != null && paymentFlow.getCatalogs() != null) {
            Config.paymentWorkFlow = paymentFlow.getFirstStep();
            Config.workFlowManager.setPaymentCatalogs(converter.convert(paymentFlow.getCatalogs().getCatalogList()));
        }
        WorkFlow.WorkFlowElement registerFlow = workFlow.getRegisterWorkflow();
        if (registerFlow != null && registerFlow.getCatalogs() != null) {
            Config.registerWorkFlow = registerFlow.getFirstStep();
            Config.workFlowManager.setRegisterCatalogs(converter.convert(registerFlow.getCatalogs().getCatalogList()));
        }
        WorkFlow.WorkFlowElement confirmFlow = workFlow.getConfirmWorkflow();
        if (confirmFlow != null && confirmFlow.getCatalogs() != null) {
            Config.confirmWorkFlow = confirmFlow.getFirstStep();
            Config.workFlowManager.setConfirmCatalogs(converter.convert(confirmFlow.getCatalogs().getCatalogList()));
        }
    }

    public static void setCommission(String commission) {
        if (null != commission) {
            // A null leaves the previous commission; text such as "1.5" becomes 1.5, and text that
            // is not a number throws NumberFormatException.
            Config.commission = Double.parseDouble(commission);
        }
    }
}
