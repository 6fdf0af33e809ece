/*
 * Sends a return (refund) lookup request to the server and turns the reply into a list of
 * returnable transactions for the Return screen. The constructor builds the request XML and starts
 * it at once, showing the progress dialog while it runs. `requestFinished` parses records from the
 * "Trans" field into Transaction objects, appends them to the activity's `tr_items`, and then
 * posts either the list or an error to the UI thread. On network failure the same request body is
 * resent a limited number of times. A session timeout sends the user back to login.
 */
package com.renmelio.acquiring.handler;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.Return;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.XmlManager;
import com.renmelio.acquiring.data.Transaction;
import com.renmelio.acquiring.handler.messageManager.CreateMessage;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.log.terminal.CustomLog;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.fenvavo.utils.emv.taglib.utils.TagUtils;

public class ReturnHandler extends InternetReader {
    private CustomProgressDialog pd=null;
    private SharedPreferences settings=null;
    /**
     * Chosen by the caller; `showMain` sets result code 103 before finishing only when this is
     * false.
     */
    private boolean cash = false;

    public ReturnHandler(Return context, CustomProgressDialog pd, String PW_, String LGN_, String OPL_, String VGP_,
                         String omits, String InvoiceNumber,
                         String CardNum,
                         boolean cash,
                         String zipCode) {
        super(context);
        this.pd=pd;
        settings=context.getSharedPreferences("PREFS", 0);
        // The dialog is shown only if it is not already visible, so a dialog handed over from an
        // earlier step is reused.
        if(pd!=null)
            if(!pd.isShowing())
                pd.show();
        this.cash=cash;
        // Constructing the handler fires the request, so each instance serves a single return
        // lookup.
        doAsyncRequest(XmlManager.returnXml(
                cash, PW_,
                LGN_,
                OPL_,
                VGP_,
                omits,
                InvoiceNumber,
                CardNum,
                zipCode
        ), context.getServerUrl());
    }

    @Override
    public void isSessionTimeout() {
        super.isSessionTimeout();
        // `pd` may be null; the exception is swallowed so the error dialog is still shown.
        try{pd.dismiss();}catch (Exception e) {}
        Return.isTimeoutRefresh=true;
        InternetReader.showBasicError(context,
                context.getString(R.string.error_code)+"31" +
                        context.getString(R.string.error_message)+
                        context.getString(R.string.unknown_session),showLogin);
    }

    @Override
    public void onNetworkError(IOException e){
        super.onNetworkError(e);
        CustomLog.d("ekv_net", "network error occured");
        // With `maxReconnect` at 3, failures at counts 0, 1 and 2 resend `reqbody`, giving three
        // retries, and the next failure shows the timeout error.
        if(reconnects<Config.maxReconnect){
            reconnects++;
            doAsyncRequest(reqbody,context.getServerUrl());
            context.runOnUiThread(new Runnable()
            {public void run()
            {if(pd!=null) pd.setMessage(context.getString(R.string.return_get_transactions)
                    +context.getString(R.string.repeat_message)+reconnects);}
            });
        }
        else{
            Login.incMsgNum();
            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try{pd.dismiss();}catch (Exception e) {}
                    InternetReader.showBasicError(context,context.getString(R.string.timeout_error));
                    // Reset so the next request gets a full set of retries.
                    reconnects=0;
                }

            });
        }
    }

    @Override
    public void requestFinished(String response) {
        try{pd.dismiss();}catch (Exception e){}
        // Cleared on any reply so the retries of a later request start from zero.
        reconnects=0;
        final ContentValues cv=XmlManager.parseXml(response, "Return");
        // The session lifetime is extended using the timeout value that comes back in the reply.
        prolongSession(getSessionTimeout(cv));
        settings.edit();

        // Only result code "00" is parsed as success; any other code goes to the error branch
        // below.
        if ("00".equals(cv.getAsString("ResultCode"))) {
            CustomLog.d("return","cv.getAsString(\"ResultCode\") = 0");
            String transString = cv.getAsString("Trans");
            // A "Trans" value of two characters or fewer is treated as no records, which leads to
            // the "no reversal operations" message.
            if(transString.length()>2) {
                // Records are separated by "}}" and fields by "||". Fields 0 to 4 (date, amount,
                // card, RRN, and the value passed as the Transaction's third argument) must exist.
                // Fields 6, 7 and 11 are optional and stay null when they are missing.
                String[] items=transString.split("\\}\\}");
                CustomLog.d("return", "items[] size = "+items.length);

                for (int i=0;i<items.length;i++) {
                    CustomLog.d("return","item["+i+"] is "+items[i]);
                    String[] substring=items[i].split("\\|\\|");
                    CustomLog.d("return","split string "+substring[0]+" 1: "+substring[1]+" 2: "+substring[2]+" 3: "+substring[3]);
                    String cardNumber=substring[2];
                    String rrn=substring[3];
                    String rgid=null;
                    String currencyCode=null;
                    String fiscal=null;

                    try {  		  //rgnumber
                        rgid=substring[7];
                    }
                    catch (Exception ex ){}

                    try {    	//currency code
                        currencyCode=substring[6];
                        CustomLog.d("return", "Currency code : "+currencyCode);
                    }
                    catch (Exception ex ){}

                    try {    	//fiscal flag
                        fiscal=substring[11];
                        CustomLog.d("return", "fiscal : "+fiscal);
                    }
                    catch (Exception ex ){}

                    // If the date does not match "dd.MM.yy HH:mm:ss", `d` keeps the current time.
                    SimpleDateFormat sm = new SimpleDateFormat("dd.MM.yy HH:mm:ss");   	// Date parsing
                    Date d = new Date();
                    try {
                        d = sm.parse(substring[0]);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    SimpleDateFormat sm1 = new SimpleDateFormat("dd:MM:yy HH:mm:ss");
                    String xx="0";
                    // summ parsing
                    CustomLog.d("return","Summ_before_exp = "+substring[1]);
                    // The minor-unit amount string becomes a decimal string. With exponent 2, "5"
                    // is padded to "005" and gives "0.05", and "12345" gives "123.45". With
                    // exponent 3, "12345" gives "12.345". Any other exponent, or a failure, leaves
                    // "0".
                    if( Config.currency.getExponent() == 0 )xx = substring[1];
                    else if (Config.currency.getExponent() == 2) {
                        try {
                            String summ = substring[1];
                            if (summ.length() < 3) summ = TagUtils.lpad(summ, 3, '0');
                            String dollars = summ.substring(0, summ.length() - 2);
                            String cents = summ.substring(summ.length() - 2, summ.length());
                            xx = dollars + "." + cents;
                        } catch (Exception e) {
                        }
                    }
                    else if (Config.currency.getExponent() == 3) {
                        try {
                            String summ = substring[1];
                            if (summ.length() < 4) summ = TagUtils.lpad(summ, 4, '0');
                            String dollars = summ.substring(0, summ.length() - 3);
                            String cents = summ.substring(summ.length() - 3, summ.length());
                            xx = dollars + "." + cents;
                        } catch (Exception e) {
                        }
                    }
                    CustomLog.d("return","Summ_after_exp = "+xx);
                    Transaction t=new Transaction(0,d.getTime(), substring[4], xx ,
                            0, cardNumber, rrn, Login.OpLogin);
                    // Rows loaded from the server are marked as returned and not successful.
                    t.setReturned(true);
                    t.setSuccessful(false);
                    // Only a fiscal flag of exactly "1" sets print to 1.
                    if( fiscal!=null && fiscal.equals("1"))
                        t.setPrint(1);
                    // Three-digit and two-digit codes are left-padded to four digits, so "643"
                    // becomes "0643" and "43" becomes "0043". Other lengths are kept as they are.
                    // When field 6 is absent, the configured currency code is used.
                    if(currencyCode!=null){
                        if(currencyCode.length()==3) currencyCode="0"+currencyCode;
                        else if(currencyCode.length()==2) currencyCode="00"+currencyCode;
                        t.setCurrencyCode(currencyCode);
                    }
                    else 	t.setCurrencyCode(Config.currency.getCode());

                    // The currency name always comes from the configuration, even when the code
                    // came from the record.
                    t.setCurrencyName(Config.currency.getName());
                    if(rgid!=null)
                        t.setRgid(rgid);
                    ((Return)context).tr_items.add(t);

                    if(((Return)context).tr_items!=null)
                        CustomLog.d("return","context.tr_items.size()= "+((Return)context).tr_items.size());
                    else 	CustomLog.d("return","context.tr_items = null !!!");
                }
            }
            CustomLog.d("return","context.tr_items final size = "+((Return)context).tr_items.size());
            // List and dialog updates are posted through `handler` because this callback does not
            // run on the UI thread.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // A successful reply that yields no rows closes the screen through `showMain`
                    // once the user presses OK.
                    if(((Return)context).tr_items.size()>0){
                        ((Return)context).returnAdapter.setContent(((Return)context).tr_items);
                        ((Return)context).onReturnFromApp();
                    }
                    else{
                        InternetReader.showBasicError(context,context.getString(R.string.no_reversal_operations),
                                showMain,
                                context.getString(R.string.ok));
                    }
                }
            });
        }
        else {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // The message is built from the result code, `ResultStr`, and any host error
                    // text taken from the same parsed values.
                    InternetReader.showBasicError(context,context.getString(R.string.error_code)+
                            cv.getAsString("ResultCode")+context.getString(R.string.error_message)
                            +cv.getAsString("ResultStr")+ CreateMessage.getHostError(cv,context));
                }
            });
        }
    }

    /**
     * Used after a session timeout. It opens the login activity with "entrance" false under
     * request code 1 and sets `flag`.
     */
    private Runnable showLogin=new Runnable()
    {public void run()
    {Intent intent =  new Intent(context,BaseAppUtils.getExtendedClass(Login.class));
        intent.putExtra("entrance", false);
        context.startActivityForResult(intent,1);
        flag=true;}
    };

    private Runnable showMain=new Runnable()
    {public void run()
    {   if (!cash) {
        // Result 103 is reported to the caller only for non-cash returns; the activity closes in
        // either case.
        context.setResult(103);
    }
        context.finish();}
    };

}
