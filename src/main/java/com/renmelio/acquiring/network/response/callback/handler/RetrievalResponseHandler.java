/*
 * Turns the server's list of returnable transactions into local Transaction records for the Return
 * screen. Each record is a "||"-separated string read by position. Field 0 is the date, field 1
 * the amount in minor units, fields 2–4 go to the constructor, field 6 is the currency code, field
 * 7 the rgid and field 11 the fiscal flag. The records are appended to Return.tr_items. Once the
 * loop ends, a posted task either fills returnAdapter or reports that nothing can be returned and
 * closes the screen. Error replies prolong the session and show the code. A session timeout first
 * sets Return.isTimeoutRefresh.
 */
package com.renmelio.acquiring.network.response.callback.handler;

import android.app.Activity;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.Return;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.network.common.objects.Transaction;
import com.renmelio.acquiring.network.response.RetrievalResponse;
import com.renmelio.acquiring.network.response.callback.AbstractCallbackReceiver;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.log.terminal.CustomLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.fenvavo.utils.emv.taglib.utils.TagUtils;

public class RetrievalResponseHandler extends AbstractCallbackReceiver<RetrievalResponse> {

    /**
     * Decides whether showMain sets result code 103 before finishing the activity.
     */
    private final boolean cash;

    public RetrievalResponseHandler(Activity activity, CustomProgressDialog dialog, boolean cash) {
        super(activity, dialog);
        repeatMessage = activity.getString(R.string.return_get_transactions)
                + activity.getString(R.string.repeat_message);
        this.cash = cash;
    }

    @Override
    public void onSuccess(final RetrievalResponse response) {
        super.onSuccess(response);
        dialogClose();
        prolongSession(response.getSessionTimeout());

        com.renmelio.acquiring.data.Transaction curTr;
        for (final Transaction transaction : response.getTransactions()) {

            String[] split_string;
            // split takes a regular expression, so each pipe is escaped; "a||b" gives ["a", "b"].
            // Trailing empty fields are dropped by String.split, so optional fields at the end may
            // be absent.
            split_string= transaction.getData().split("\\|\\|");

            CustomLog.d("return", "split string " + split_string[0] + " 1: " + split_string[1] + " 2: " + split_string[2] + " 3: " + split_string[3]);
            String p = null;
            // An absent field 7 raises an index exception, which is caught and leaves p null.
            try {
                p = split_string[7];
            } catch (Exception ex) {
                p = null;
            }

            String currencyCode = null;
            // An absent field 6 leaves currencyCode null, and the configured currency code is used
            // later instead.
            try {
                currencyCode = split_string[6];
                CustomLog.d("return", "Currency code : " + currencyCode);
            } catch (Exception ex) {
                currencyCode = null;
            }

            String fiscal = null;
            // An absent field 11 leaves fiscal null, so the print flag is not set.
            try {
                fiscal = split_string[11];
                CustomLog.d("return", "fiscal : " + fiscal);
            } catch (Exception ex) {
                fiscal = null;
            }

            // Dates arrive as dd.MM.yy HH:mm:ss. If parsing fails, d keeps the current time.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
            Date d = new Date();
            try {
                d = sdf.parse(split_string[0]);
            } catch (ParseException exception) {
                exception.printStackTrace();
            }

            SimpleDateFormat idf = new SimpleDateFormat("dd:MM:yy HH:mm:ss");

            CustomLog.d("return", "Summ_before_exp = " + split_string[1]);

            String amount = "0";
            // The configured currency exponent decides where the decimal point goes in the
            // minor-unit amount. With exponent 0 the raw value is copied unchanged.
            if (Config.currency.getExponent() == 0) {
                amount = split_string[1];
            } else if (Config.currency.getExponent() == 2) {
                String rawAmount = split_string[1];

                try {
                    // Padding guarantees at least one digit before the point. "5" becomes "005"
                    // and then "0.05", while "12345" becomes "123.45".
                    if (rawAmount.length() < 3) {
                        rawAmount = TagUtils.lpad(rawAmount, 3, '0');
                    }
                    amount = rawAmount.substring(0, rawAmount.length() - 2)
                            + "." + rawAmount.substring(rawAmount.length() - 2, rawAmount.length());
                } catch (Exception ex) {
                }
            } else if (Config.currency.getExponent() == 3) {
                String rawAmount = split_string[1];

                try {
                    // Same scheme with three decimals: "7" becomes "0007" and then "0.007", and
                    // "12345" becomes "12.345".
                    if (rawAmount.length() < 4) {
                        rawAmount = TagUtils.lpad(rawAmount, 4, '0');
                    }
                    amount = rawAmount.substring(0, rawAmount.length() - 3)
                            + "." + rawAmount.substring(rawAmount.length() - 3, rawAmount.length());
                } catch (Exception ex) {
                }
            }

            CustomLog.d("return", "Summ_after_exp = " + amount);

            // The id and the fifth argument are fixed at 0, and the time is stored as epoch
            // milliseconds.
            curTr = new com.renmelio.acquiring.data.Transaction(0,
                    d.getTime(), split_string[4], amount, 0,
                    split_string[2], split_string[3], Login.OpLogin);
            // Each loaded record is flagged as returned and not successful.
            curTr.setReturned(true);
            curTr.setSuccessful(false);
            // Only a fiscal value of exactly "1" sets the print flag; any other value leaves the
            // default.
            if (fiscal != null && fiscal.equals("1")) {
                curTr.setPrint(1);
            }

            if (currencyCode != null) {
                // Codes are left-padded to four characters: "978" becomes "0978" and "78" becomes
                // "0078". Other lengths are kept as they are.
                if (currencyCode.length() == 3) {
                    currencyCode = "0" + currencyCode;
                } else if (currencyCode.length() == 2) {
                    currencyCode = "00" + currencyCode;
                }

                curTr.setCurrencyCode(currencyCode);
            } else {
                curTr.setCurrencyCode(Config.currency.getCode());
            }

            // The currency name always comes from Config.currency, even when the record carries
            // its own code.
            curTr.setCurrencyName(Config.currency.getName());
            if(p!=null){
                curTr.setRgid(p);
            }
            ((Return)context).tr_items.add(curTr);

            if (((Return)context).tr_items != null) {
                CustomLog.d("return", "context.tr_items.size()= " + ((Return) context).tr_items.size());
            } else {
                CustomLog.d("return", "context.tr_items = null !!!");
            }
        }

        CustomLog.d("return", "context.tr_items final size = " + ((Return)context).tr_items.size());

        // The list is handed to the screen on the handler only after every record has been added.
        handler.post(new Runnable() {

            @Override
            public void run()
            {
                // A non-empty list fills the adapter and calls onReturnFromApp. An empty one shows
                // the no-operations message, whose runnable is showMain.
                if (((Return)context).tr_items.size() > 0) {
                    ((Return)context).returnAdapter.setContent(((Return)context).tr_items);
                    ((Return)context).onReturnFromApp();
                } else {
                    InternetReader.showBasicError(
                            context,
                            context.getString(R.string.no_reversal_operations)
                            , showMain
                            , context.getString(R.string.ok)
                    );
                    return;
                }
            }
        });
    }

    @Override
    protected void onErrorResponse(final RetrievalResponse response) {
        dialogClose();
        // The session is prolonged with the reply's timeout even on an error reply.
        prolongSession(response.getSessionTimeout());
        handler.post(new Runnable() {

            @Override
            public void run()
            {
                InternetReader.showBasicError(
                        context,
                        context.getString(R.string.error_code)
                                + response.getResultCode()
                                +context.getString(R.string.error_message)
                                + response.getResultString());
            }
        });
    }

    /**
     * When cash is false, result code 103 is set before finishing so the calling activity can see
     * it; for cash, the activity only finishes.
     */
    private Runnable showMain = new Runnable() {

        @Override
        public void run() {
            if (!cash) {
                context.setResult(103);
            }

            context.finish();
        }
    };

    @Override
    protected void onSessionTimeout() {
        // The flag is set before the base timeout handling runs.
        Return.isTimeoutRefresh = true;
        super.onSessionTimeout();
    }


}
