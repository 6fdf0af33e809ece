/*
 * Builds the JSON text that records an operation's result: one object for a single transaction, or
 * an array of three per-type totals for closing a day. The string fields hold the JSON key names.
 * createCloseDay asks createObjectElementJson for each element. A JSONException from any put is
 * swallowed, so the method still returns, with the object holding only the keys written before the
 * failure.
 */
package com.renmelio.acquiring.vitrina;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerJSON {

    private String numberOp = "numberOp";
    private String opDay = "opDay";
    private String last4pan = "last4pan";
    private String typeOp = "typeOp";
    private String sum = "sum";
    private String amount = "last4pan";

    private String paymentType = "payment";
    private String cancelType = "cancel";
    private String returnType = "return";

    public ManagerJSON() {
    }

    /**
     * Gives one flat object under the keys numberOp, opDay and last4pan, for example
     * {"numberOp":"15","opDay":"3","last4pan":"1234"}.
     */
    public String createTransaction(String numberOp, String opDay, String last4pan) {
        JSONObject jsonObjectMain = new JSONObject();
        try {
            jsonObjectMain.put(this.numberOp, numberOp);
            jsonObjectMain.put(this.opDay, opDay);
            jsonObjectMain.put(this.last4pan, last4pan);
        } catch (JSONException jsonException) {
        }
        return jsonObjectMain.toString();
    }


    public String createCloseDay(String paymentSum, String returnSum, String cancelSum, String paymentAmount, String returnAmount,
                                 String cancelAmount) {
        // The array order is fixed as payment, return, cancel, so a reader can pick each total by
        // its index (0, 1 or 2).
        JSONArray jsonArrayMain = new JSONArray();

        JSONObject jsonObject1 = createObjectElementJson(paymentType, paymentSum, paymentAmount);

        JSONObject jsonObject2 = createObjectElementJson(returnType, returnSum, returnAmount);

        JSONObject jsonObject3 = createObjectElementJson(cancelType, cancelSum, cancelAmount);

        jsonArrayMain.put(jsonObject1);
        jsonArrayMain.put(jsonObject2);
        jsonArrayMain.put(jsonObject3);

        return jsonArrayMain.toString();
    }


    /**
     * Each element carries the keys typeOp, sum and amount; typeOp is one of the strings payment,
     * return or cancel.
     */
    private JSONObject createObjectElementJson(String typeOp, String sum, String amount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(this.typeOp, typeOp);
            jsonObject.put(this.sum, sum);
            jsonObject.put("amount", amount);
        } catch (JSONException jsonException) {

        }
        return jsonObject;
    }

}
