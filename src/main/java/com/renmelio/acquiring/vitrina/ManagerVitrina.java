/*
 * Holds one pending external ("vitrina") operation and routes its outcome. createData stores the
 * card digits, operation number, day, token, type code and mail in a DataVitrina and maps the type
 * code onto the static enumVitrina. startOperation then opens the screen that matches that type.
 * The confirmPreferences overloads write result codes and JSON payloads through TransactionUtil,
 * but only once createData has set vitrinaPay. enumVitrina is shared by all instances, while
 * dataVitrina and vitrinaPay belong to each instance.
 */
package com.renmelio.acquiring.vitrina;

import android.content.Context;
import android.content.Intent;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.activity.Reversal;
import com.renmelio.acquiring.activity.Type;
import com.renmelio.acquiring.core.enums.EnumVitrina;

public class ManagerVitrina {
    public static final String PARAMETER_PAN = "com.renmelio.acquiring.activity.Splash.last4pan";
    public static final String PARAMETER_OPDAY = "com.renmelio.acquiring.activity.Splash.items.opday";
    public static final String PARAMETER_NUMBER_OP = "com.renmelio.acquiring.activity.Splash.numberOp";
    public static final String PARAMETER_MAIL = "com.renmelio.acquiring.activity.Splash.mail";

    private DataVitrina dataVitrina = null;
    /**
     * Only createData sets this flag. Every confirmPreferences overload checks it, so a manager
     * that never received a vitrina request writes nothing to preferences.
     */
    private boolean vitrinaPay = false;
    /**
     * Because this field is static, startOperation and getEnumVitrina on any instance see the type
     * chosen by the most recent createData call on any instance.
     */
    public static EnumVitrina enumVitrina = EnumVitrina.DEFAULT;

    public ManagerVitrina() {
        vitrinaPay =false;
    }

    public void createData(String last4pan, String numberOp, String opDay, String implementationPhase, int tranId, String mail) {
        vitrinaPay = true;
        // Codes 0, 1, 2 and 7 map to payment, cancel, return and close day. Any other code leaves
        // enumVitrina at its earlier value; for example, tranId 5 after an earlier 1 keeps CANCEL.
        if (tranId == 0) {
            enumVitrina = EnumVitrina.PAYMENT;
        }
        if (tranId == 1) {
            enumVitrina = EnumVitrina.CANCEL;
        }
        if (tranId == 2) {
            enumVitrina = EnumVitrina.RETURN;
        }
        if (tranId == 7) {
            enumVitrina = EnumVitrina.CLOSE_DAY;
        }

        // Each call creates a new object, which replaces whatever an earlier call or
        // setDataVitrina stored.
        dataVitrina = new DataVitrina();

        dataVitrina.setPan(last4pan);
        dataVitrina.setNumberOp(numberOp);
        dataVitrina.setOpDay(opDay);
        dataVitrina.setToken(implementationPhase);
        dataVitrina.setTypeOp(tranId);
        dataVitrina.setEmail(mail);
    }

    /**
     * Changes only the card digits, number and day, and keeps the token, type and mail. When no
     * data object exists yet, the call does nothing.
     */
    public void fillData(String last4pan, String numberOp, String opDay) {
        if(dataVitrina != null) {
            dataVitrina.setPan(last4pan);
            dataVitrina.setNumberOp(numberOp);
            dataVitrina.setOpDay(opDay);
        }
    }

    public DataVitrina getDataVitrina() {
        return dataVitrina;
    }

    public void setDataVitrina(DataVitrina dataVitrina) {
        this.dataVitrina = dataVitrina;
    }

    public EnumVitrina getEnumVitrina() {
        return enumVitrina;
    }

    private void startCloseOpDay(Context context) {
        // Close-day and return both open the same Type screen; only the extra name, ForceClose or
        // ReturnVitrina, set to 1, separates the two flows.
        Intent i = new Intent(context, BaseAppUtils.getExtendedClass(Type.class));
        i.putExtra("ForceClose", 1);
        context.startActivity(i);
    }

    private void startReturn(Context context) {
        Intent i = new Intent(context, BaseAppUtils.getExtendedClass(Type.class));
        i.putExtra("ReturnVitrina", 1);
        context.startActivity(i);
    }

    private void startCancel(Context context) {
        Intent i = new Intent(context, BaseAppUtils.getExtendedClass(Reversal.class));
        i.putExtra("CancelVitrina", 1);
        context.startActivity(i);
    }

    /**
     * PAYMENT and DEFAULT start no screen. enumVitrina holds one value, so at most one of these
     * branches runs.
     */
    public void startOperation(Context context) {
        if ( enumVitrina == EnumVitrina.CLOSE_DAY) {
            startCloseOpDay(context);
        }
        if ( enumVitrina == EnumVitrina.CANCEL) {
            startCancel(context);
        }
        if ( enumVitrina == EnumVitrina.RETURN) {
            startReturn(context);
        }
    }

    /**
     * With isPayment, the stored result includes transaction JSON built from dataVitrina, so
     * dataVitrina must not be null at that point. Without isPayment, only the four codes are
     * written and any result_data left in preferences stays unchanged.
     */
    public void confirmPreferences(Context context, String resultCode, String resultStr, String hostResultCode, String hostResultDesc, boolean isPayment) {
        if(vitrinaPay) {
            ManagerJSON managerJSON = new ManagerJSON();
            if(isPayment) {
                String resultData = managerJSON.createTransaction(dataVitrina.getNumberOp(), dataVitrina.getOpDay(), dataVitrina.getPan());
                TransactionUtil.saveDataInWorldPrefs(context, resultCode, resultStr, hostResultCode, hostResultDesc, resultData);
            } else {
                TransactionUtil.saveDataInWorldPrefs(context, resultCode, resultStr, hostResultCode, hostResultDesc);
            }
        }
    }


    /**
     * Close-day variant: it stores the four result codes together with the three-element totals
     * array from createCloseDay.
     */
    public void confirmPreferences(Context context, String resultCode, String resultStr, String hostResultCode, String hostResultDesc,
                                   String paymentSum, String returnSum, String cancelSum, String paymentAmount, String returnAmount, String cancelAmount) {
        if(vitrinaPay) {
            ManagerJSON managerJSON = new ManagerJSON();
            String resultData = managerJSON.createCloseDay(paymentSum, returnSum, cancelSum, paymentAmount, returnAmount, cancelAmount);
            TransactionUtil.saveDataInWorldPrefs(context, resultCode, resultStr, hostResultCode, hostResultDesc, resultData);
        }
    }

    /**
     * Writes only result_data, the totals array, and leaves any result codes stored earlier
     * unchanged.
     */
    public void confirmPreferences(Context context, String paymentSum, String returnSum, String cancelSum, String paymentAmount, String returnAmount, String cancelAmount) {
        if(vitrinaPay) {
            ManagerJSON managerJSON = new ManagerJSON();
            String resultData = managerJSON.createCloseDay(paymentSum, returnSum, cancelSum, paymentAmount, returnAmount, cancelAmount);
            TransactionUtil.saveDataInWorldPrefs(context, resultData);
        }
    }

    /**
     * Static pass-through that does not check vitrinaPay, so it marks success even without a
     * vitrina request.
     */
    public static void saveStatusTransactionSuccess(Context context) {
        TransactionUtil.saveStatusTransactionSuccess(context);
    }


}
