/*
 * Screen for refunding an earlier card or cash payment. onCreate reads card fields from the static
 * map passed in the intent, shows the masked card, and requests the list of earlier transactions.
 * A row click sets savedTransaction, and the Next button (onNext) may ask SumParam for a partial
 * amount. InitSummReturn then either refunds a cash payment at once or starts the card reader,
 * whose results come back through the public entry points such as sendReturnRequest before
 * ReturnTransaction hands everything to ReverserHandler. An expired session sends the user to
 * Login with request code 1, and the static flag makes onResume refresh the list afterwards.
 */
package com.renmelio.acquiring.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.adapter.ReturnAdapter;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.DatabaseManager;
import com.renmelio.acquiring.core.imei.ImeiHolder;
import com.renmelio.acquiring.data.Transaction;
import com.renmelio.acquiring.enums.AutoReversalType;
import com.renmelio.acquiring.enums.CardInteractionType;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.handler.ReturnHandler;
import com.renmelio.acquiring.handler.ReversalHandler;
import com.renmelio.acquiring.handler.ReverserHandler;
import com.renmelio.acquiring.handler.gui.DialogAccessInternet;
import com.renmelio.acquiring.handler.gui.strategy.DialogCloseTransactionStrategy;
import com.renmelio.acquiring.network.request.RetrievalRequest;
import com.renmelio.acquiring.network.request.enums.PaymentType;
import com.renmelio.acquiring.network.response.RetrievalResponse;
import com.renmelio.acquiring.network.response.callback.handler.RetrievalResponseHandler;
import com.renmelio.acquiring.vitrina.TransactionUtil;
import com.renmelio.gui.BasicDialog;
import com.renmelio.gui.BasicDialogTwoButton;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.interfaces.ControllerEmvRed;
import com.renmelio.interfaces.ControllerEmvRoam2;
import com.renmelio.interfaces.ControllerEmvRoam750;
import com.renmelio.interfaces.ControllerWisePad;
import com.renmelio.interfaces.spire.SpireControllerPrototype;
import com.renmelio.interfaces.util.TransformerCardTransType;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.HandlerUtil;
import com.renmelio.util.Util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import ru.fenvavo.util.spirelib.api.dto.GoOnlineData;
import ru.fenvavo.util.spirelib.api.enums.SpireIccGoOnlineResult;
import ru.fenvavo.util.spirelib.api.enums.SpireSwipedTransactionResult;
import ru.fenvavo.util.spirelib.data.enums.SpireResponseValue;
import ru.fenvavo.utils.network.serialization.SerializationException;

public class Return extends MasterForm {
    /**
     * Intent extra key under which the caller puts the HashMap of card fields.
     */
    public final static String PARAMETER_MAP = "com.renmelio.acquiring.activity.Mannual.map";
    /**
     * Static, so the card fields outlive this instance. Keys read include CardNumber, Month, Year,
     * ExpDate, Owner, Data, TrackLen and KSN; sendReturnRequest adds TypeCard and AppId, and the
     * map is passed on to ReverserHandler. onBackPressed clears it.
     */
    public static HashMap<String, String> map;
    /**
     * While true, every onResume reruns man_refresh; onCreate resets it to false.
     */
    public static boolean isTimeoutRefresh;
    /**
     * Taken from the "Cash" extra. It picks the cash layout, skips the card length check in
     * man_refresh, selects PaymentType.CASH, and makes InitSummReturn refund without the card
     * reader.
     */
    public static boolean cash;
    /**
     * Set true only when requestReturn finds the session expired and opens Login; onResume
     * consumes it to run man_refresh once.
     */
    private static boolean flag;
    /**
     * Last list index handed to ReturnTransaction.
     */
    static int positions;
    private int reconnects = 0;
    public Button btnNext;
    public ArrayList<Transaction> tr_items;  // list of transaction
    public ReturnAdapter returnAdapter;         // custom listview adapter
    /**
     * Transaction chosen for refund, set by a row click or onReturnFromApp; onNext,
     * onActivityResult, InitSummReturn and sendReturnRequest all read it without a null check
     * except onNext.
     */
    public static volatile Transaction savedTransaction;  // selected transaction
    /**
     * Full month name pattern, used by filter.
     */
    SimpleDateFormat format = new SimpleDateFormat("dd MMMMMMMMM yyyy");
    private ListView lstTransaction;    // listiew
    private TextView lblCard;                // label with description of card (number or mask)
    private TextView lblExpDate;            // label with expired date
    private TextView lblOwner;            // label with owner of card
    private ImageView imgCard;            // type of card
    private String KSN;
    private String owner, data;             // owner of card & data
    private SharedPreferences settings;
    private String sum;                   // sum for change
    /**
     * -1 means no row is selected.
     */
    private int savedPosition = -1;
    /**
     * Full card number from the map; it is the card number sent with the retrieval request.
     */
    private String savedCardNumber = "";
    /**
     * Refund amount for the card path. For Spire readers the dot is stripped and the rest parsed
     * as a long, so "12.50" becomes 1250.
     */
    public String cashbackAmount = null;

    private String trackData = null;
    private String trackLen = null;
    /**
     * Holds only the last four digits of the card number, derived in onCreate.
     */
    private String pan = null;
    private String expDate = null;
    /**
     * Value of the "Date" extra, passed to RetrievalRequest.
     */
    private String dateCash = null;
    public String getSum() {
        return sum;
    }

    public String getSavedPan() {
        return savedCardNumber;
    }

    public void setTrackData(String trackData) {
        this.trackData = trackData;
    }

    public void setTrackLen(String trackLen) {
        this.trackLen = trackLen;
    }


    public void setKsn(String ksn) {
        this.KSN = ksn;
    }

    /**
     * True until sendReturnRequest has received card data; onReaderDisconnected backs out of the
     * screen only while it is true.
     */
    private boolean cardReaderStillNeeded;
    /**
     * Set from outside through interruptRefund() and consumed once by sendReturnRequest, which
     * then skips the confirmation dialog.
     */
    private volatile boolean interruptRefund = false;
    public void interruptRefund() {
        this.interruptRefund = true;
    }

    /**
     * refresh all data
     */
    Runnable man_refresh = new Runnable() {
        // Re-fetches the transaction list. In card mode it first requires the card label to hold
        // at least 16 characters; with a live session and internet access it shows the progress
        // dialog and requests the list, otherwise it opens Login with request code 1 and clears
        // flag so the refresh is not repeated by onResume.
        public void run() {
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yy:HH-mm-ss");
            if (!cash && lblCard.getText().toString().length() < 16) {
                InternetReader.showBasicError(Return.this, getString(R.string.card_format_error));
            } else {
                // Login.sess_end is compared with the current time in milliseconds, so a session
                // whose end time has passed goes to Login.
                if (Login.sess_end > System.currentTimeMillis()) {
                    if(DialogAccessInternet.isAccess((Activity) context, new DialogCloseTransactionStrategy())) {
                        pd.show();
                        // Unlike requestReturn, the card number is sent without replacing 'x' by
                        // '*'.
                        executeRetrievalRequest(savedCardNumber, cash);
                    }
                } else {
                    Intent intent = new Intent(context, BaseAppUtils.getExtendedClass(Login.class));
                    intent.putExtra("entrance", false);
                    startActivityForResult(intent, 1);
                    flag = false;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the extras before choosing the layout because the cash flag decides which layout
        // is inflated.
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            map = (HashMap<String, String>) extras.getSerializable(PARAMETER_MAP);
            cash = extras.getBoolean("Cash");
            dateCash = extras.getString("Date");
        }

        if (cash)
            setContentLayout(R.layout.return_layout_cash);
        else
            setContentLayout(R.layout.return_layout);

        imgBack.setVisibility(View.VISIBLE);
        lblCaption.setText(getString(R.string.return_caption));
        isTimeoutRefresh = false;

        // Resets per-screen state; the static fields map and cash keep what the extras set.
        savedCardNumber = "";
        cashbackAmount = "";
        pd.setMessage(getString(R.string.return_transaction));
        tr_items = new ArrayList<Transaction>();
        lstTransaction = (ListView) findViewById(R.id.lstTransactions);
        btnNext = (Button) findViewById(R.id.btnNext);
        // Next stays disabled until a row is clicked.
        btnNext.setEnabled(false);
        lblCard = (TextView) findViewById(R.id.lblCard);
        lblExpDate = (TextView) findViewById(R.id.lblExpDate);
        lblOwner = (TextView) findViewById(R.id.lblOwner);
        imgCard = (ImageView) findViewById(R.id.imgCard);
        cardReaderStillNeeded = true;

        //external request
        String pan = null;
        // Only an external request supplies card data; without the map the card labels stay empty
        // and no list is requested here.
        if (map != null) {
            pan = map.get("CardNumber");
            savedCardNumber = pan;

            // Picks the payment system logo from the card number; unknown types clear the image.
            switch (TransformerCardTransType.getTypeCard(pan)) {
                case MASTER_CARD:
                    imgCard.setImageResource(R.drawable.mc);
                    break;
                case CHINA_UNION_PAY:
                    imgCard.setImageResource(R.drawable.up);
                    break;
                case TCARD:
                    imgCard.setImageResource(R.drawable.tcard);
                    break;
                case AMEX:
                    imgCard.setImageResource(R.drawable.amex);
                    break;
                case BELCARD:
                    imgCard.setImageResource(R.drawable.belcart_logo);
                    break;
                case VISA:
                    imgCard.setImageResource(R.drawable.visa);
                    break;
                case MAESTRO:
                    imgCard.setImageResource(R.drawable.cirrus);
                    break;
                case MIR:
                    imgCard.setImageResource(R.drawable.mir);
                    break;
                default:
                    imgCard.setImageDrawable(null);
                    break;
            }

            String month = map.get("Month");
            String year = map.get("Year");
            owner = map.get("Owner");
            data = map.get("Data");
            KSN = map.get("KSN");

            //check tracklen
            trackData = map.get("Data");
            trackLen = map.get("TrackLen");
            // When no length is given it is derived as half the character count of the track, e.g.
            // 80 characters give "40".
            if (trackLen == null && trackData != null) {
                trackLen = Integer.toString(trackData.length() / 2);
            }
            // Month and Year take precedence over ExpDate, e.g. "07" and "25" give "07/25"; with
            // none of them the date is empty.
            if (month != null && year != null) {
                expDate = month + "/" + year;
            } else {
                expDate = map.get("ExpDate");
                if (expDate == null)
                    expDate = "";
            }

            // Keeps the last four digits, e.g. "1234567812345678" gives "5678".
            if (pan != null && pan.length() >= 4)
                this.pan = pan.substring(pan.length() - 4, pan.length());
        }

        // Uses the local full number, not the four-digit field. Numbers longer than four digits
        // are masked by Util.getCardMask, exactly four are padded with twelve asterisks to sixteen
        // characters, and shorter ones are shown unchanged.
        if (pan != null) {
            if (pan.length() > 4) {
                lblCard.setText(Util.getCardMask(pan, false));
            } else {
                if (pan.length() == 4)
                    pan = "************" + pan;
                lblCard.setText(pan);
            }
        }
        lblExpDate.setText(expDate);
        if (owner != null) {
            lblOwner.setText(owner);
        }
        new OnClick(btnNext, onNext, false);
        pd.setMessage(getString(R.string.return_get_transactions));
        settings = getSharedPreferences(Login.PREFS, 0);

        // A known card number triggers the card-mode list request; cash mode requests its list at
        // the end of onCreate.
        if (pan != null)
            requestReturn(false);

        // Adapter starts with no data.
        returnAdapter = new ReturnAdapter(context, null);
        pd.setCancelable(true);

        lstTransaction.setAdapter(returnAdapter);
        lstTransaction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> arg0, final View v,
                                    final int position, final long ik) {
                v.setSelected(true);
                btnNext.setEnabled(true);
                // An index outside tr_items leaves savedTransaction null, which resets
                // savedPosition to -1.
                try {
                    savedTransaction = null;
                    savedTransaction = tr_items.get(position);
                } catch (Exception e) {

                }
                if (savedTransaction != null) {
                    savedPosition = position;
                } else {
                    savedPosition = -1;
                }
            }
        });

        new OnClick(imgBack, new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });

        // Cash-mode list request, made after the list and its click listener are set up.
        if (cash)
            requestReturn(true);
    }

    /**
     * request returns
     *
     * @param cash
     */
    private void requestReturn(boolean cash) {

        // Session is checked before internet access here, the opposite order from
        // ReturnTransaction. On expiry it sets flag so onResume reloads the list after Login.
        if (Login.sess_end > System.currentTimeMillis()) {
            if(DialogAccessInternet.isAccess((Activity) context, new DialogCloseTransactionStrategy())) {
                pd.show();
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yy:HH-mm-ss");
                // Masked numbers may arrive with 'x' in place of hidden digits; they are sent with
                // '*' instead.
                executeRetrievalRequest(savedCardNumber.replace('x', '*'), cash);
            }
        } else {
            pd.dismiss();
            Intent intent = new Intent(context, BaseAppUtils.getExtendedClass(Login.class));
            intent.putExtra("entrance", false);
            startActivityForResult(intent, 1);
            flag = true;
        }
    }

    private void executeRetrievalRequest(String cardNum, boolean cash) {
        // Request time is formatted as day-month-year and time joined by a colon.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yy:HH-mm-ss");
        String dateFormat = format.format(new Date());
        executeNewRetrievalRequest(cardNum, dateFormat, cash);
    }

    /**
     * Alternative list request through ReturnHandler, adding message number, IMEI and the stored
     * TransNum (0 if absent).
     */
    private void executeOldRetrievalRequest(String cardNum, String dateFormat, boolean cash){
        new ReturnHandler(this, pd, Login.getMsgNum(), ImeiHolder.getImei(),
                Login.OpLogin, Login.Session, cardNum, dateFormat,
                Integer.toString(settings.getInt("TransNum", 0)),cash, dateCash);
    }

    private void executeNewRetrievalRequest(String cardNum, String dateFormat, boolean cash){

        // A bare four-digit tail gets a leading asterisk, e.g. "1234" becomes "*1234".
        if (cardNum != null && cardNum.length() == 4)
            cardNum = "*"+cardNum;

        RetrievalRequest retrievalRequest = new RetrievalRequest(dateCash, Login.OpLogin,
                Login.Session, dateFormat, cardNum, cash ? PaymentType.CASH : PaymentType.CARD);

        // The response is handled by RetrievalResponseHandler with the same progress dialog and
        // cash flag; a serialization failure is only printed.
        try {
            executePostRequest(retrievalRequest, RetrievalResponse.class, new RetrievalResponseHandler(this, pd, cash), null);
        } catch (SerializationException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            sum = data.getStringExtra("sum");
            // Points the shared context at this activity; sendParserRequest later casts context to
            // Return.
            context = this;
            savedTransaction.setAmount(sum);
            if (Config.controller.controllerPrototype instanceof SpireControllerPrototype) {
                blockBackButton();
            }
            InitSummReturn();
        }
    }

    /**
     * Cash refunds go straight to ReturnTransaction with no chip data or PIN block. Card refunds
     * store the amount in Config, show an "insert card" prompt, wire the reader callback to the
     * progress dialog's response controller and start the device, so card data arrives later
     * through the reader callbacks.
     */
    private void InitSummReturn() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(savedTransaction.getTime());
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        String dateFormat = format.format(c.getTime());
        if (cash)
            ReturnTransaction(savedTransaction, savedPosition, null, pd, true, null);
        else {
            Config.summSpace = Util.InitSpaceHex(sum);
            Config.summRubCopHex = Util.InitStRubHex(sum);
            cashbackAmount = sum;
            if (Config.controller.controllerPrototype instanceof SpireControllerPrototype) {
                // Spire readers need the amount as a long without the dot, e.g. "12.50" becomes
                // 1250.
                Config.controller.setAmount(Long.parseLong(cashbackAmount.replace(".", "")));
            }
            pd.setMessage(getString(R.string.insert_card));
            pd.hideButtonNoNfc();
            // A Spire transaction cannot be dismissed by back or an outside tap while the card is
            // read.
            if (Config.controller.controllerPrototype instanceof SpireControllerPrototype) {
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
            }

            pd.show();
            Config.controller.setContext(this);
            Config.controller.controllerPrototype.setCallback(pd.gerResponseController());
            Config.controller.startDevice();
        }
    }

    /**
     * return trasaction
     *
     * @param trr        - transaction to return
     * @param selpos     - selected position
     * @param tlv        - tlv-string from terminal, if null - it's card reader
     * @param pd1        - progress dialog
     * @param cash       - check cash
     * @param pinBlock - pin block
     */
    public void ReturnTransaction(Transaction trr, int selpos, String tlv, final CustomProgressDialog pd1, final boolean cash, String pinBlock) {
        // A null transaction does nothing. Internet access is checked before the session; an
        // expired session opens Login with request code 1 but does not set flag.
        Return.positions = selpos;
        if (trr != null) {
            SharedPreferences sharedPreferences = getSharedPreferences(Login.PREFS, 0);
            if(DialogAccessInternet.isAccess((Activity) context, new DialogCloseTransactionStrategy())) {
                if (Login.sess_end > System.currentTimeMillis()) {
                    SimpleDateFormat format = new SimpleDateFormat("dd-MM-yy.HH-mm-ss");
                    Date date = new Date();
                    String dateFormat = format.format(date);
                    pd1.setMessage(getString(R.string.return_progress));
                    pd1.show();

                    // Coordinates are "longitude latitude", taken from the application cache or
                    // else from the last known GPS fix if GPS is enabled, otherwise the network
                    // fix.
                    String coords = "";
                    if (AcquiringApplication.latitude != null) {
                        coords = AcquiringApplication.longitude + " " + AcquiringApplication.latitude;
                    } else {
                        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        if (locationManager != null) {
                            String locationProvider = (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
                            // A missing fix makes getLastKnownLocation return null; the caught
                            // exception leaves the coordinates empty.
                            try {
                                Location location = locationManager.getLastKnownLocation(locationProvider);
                                DecimalFormat f = new DecimalFormat("0.000000");
                                coords = f.format(location.getLongitude()) + " " +
                                        f.format(location.getLatitude());
                            } catch (NullPointerException e) {
                            }
                        }
                    }
                    // Chip data replaces track data, so the handler never receives both.
                    if (tlv != null)
                        trackData = null;

                    // Stored OperDay, TransNum and LastSuccess counters are sent as strings, 0
                    // when absent; commas in the coordinates are turned into dots because
                    // DecimalFormat follows the locale's decimal separator.
                    new ReverserHandler(this, pd1, Login.getMsgNum(), ImeiHolder.getImei(),
                            Login.OpLogin, Login.Session, Integer.toString(sharedPreferences.getInt("OperDay", 0)),
                            Integer.toString(sharedPreferences.getInt("TransNum", 0)), trr, dateFormat, coords.replace(",", "."),
                            Integer.toString(sharedPreferences.getInt("LastSuccess", 0)), pan, expDate, trackData, trackLen, KSN,
                            tlv, owner, trr.getCurrencyCode(), map, cash, pinBlock);
                } else {
                    Intent intent = new Intent(context, BaseAppUtils.getExtendedClass(Login.class));
                    intent.putExtra("entrance", false);
                    startActivityForResult(intent, 1);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CustomLog.d("ekv", "onresume");
        // Runs the refresh once after Login was opened by requestReturn.
        if (flag) {
            flag = false;
            man_refresh.run();
        }
        if (isTimeoutRefresh)
            man_refresh.run();
    }

    @Override
    public void onBackPressed() {
        // While unableToGoBack is set, back does nothing; otherwise the static card map is cleared
        // so a later screen does not reuse it.
        if (!unableToGoBack) {
            map = null;
            gotoType.run();
        }
    }

    @Override
    public String getNamePathError() {
        // No error path name is provided for this screen.
        return null;
    }

    /**
     * Keeps only transactions whose status is not 1. An empty or null result is returned as null,
     * not as an empty list.
     */
    private ArrayList<Transaction> filter(ArrayList<Transaction> trans) {
        ArrayList<Transaction> newTrans = new ArrayList<Transaction>();
        Calendar c = Calendar.getInstance();
        String dateFormat = format.format(c.getTime());
        CustomLog.d("trans", "trans is " + trans.size());
        if (trans != null && trans.size() > 0)
            for (Transaction t : trans) {
                c.setTimeInMillis(t.getTime());
                String dateTime = format.format(t.getTime());
                CustomLog.d("card number", "card number " + t.getCardnumber());
                CustomLog.d("card number", "trans num " + t.getTransNum());
                if (t.getStatus() != 1) {
                    newTrans.add(t);
                }
            }
        if (newTrans.size() > 0)
            return newTrans;
        return null;

    }

    /**
     * send the return request with the parameters read from the card
     *
     * @param parameters - map with all result of reading emv-card
     */
    public void sendReturnRequest(HashMap<String, String> parameters) {

        //get a date transaction
        Calendar c = Calendar.getInstance();
        // Date of the original payment, shown in the confirmation text as year.month.day
        // hours:minutes.
        c.setTimeInMillis(savedTransaction.getTime());
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        String dateFormat = format.format(c.getTime());

        String pinBlock = parameters.get("PinBlock");
        // Reader values override those from the map; missing values become empty strings.
        if (parameters.get("ExpDate") != null) {
            expDate = parameters.get("ExpDate");
        }
        if (expDate == null)
            expDate = "";

        if (parameters.get("Owner") != null) {
            owner = parameters.get("Owner");
        }
        if (owner == null)
            owner = "";

        // Without a card type from the reader, it is derived from the card number.
        String typeCard = parameters.get("TypeCard") == null ? TransformerCardTransType.getTypeCard(parameters.get("CardNumber")).getCode() : parameters.get("TypeCard");
        // Writes into the static map, which must be non-null here and is passed to ReverserHandler
        // later.
        map.put("TypeCard", typeCard);
        map.put("AppId", parameters.get("AppId"));

        boolean isChipCard = false;
        // Each controller type reports a chip read its own way; the Roam750 flag is read from a
        // static field.
        if (Config.controller.controllerPrototype instanceof ControllerEmvRoam2) {
            isChipCard = ((ControllerEmvRoam2) Config.controller.controllerPrototype).isChipCard;
        }
        if (Config.controller.controllerPrototype instanceof ControllerEmvRoam750) {
            ControllerEmvRoam750 controller = (ControllerEmvRoam750) Config.controller.controllerPrototype;
            isChipCard = ControllerEmvRoam750.isChipCard;
        }
        if (Config.controller.controllerPrototype instanceof ControllerWisePad) {
            isChipCard = ((ControllerWisePad) Config.controller.controllerPrototype).isChipCard;
        }
        if (Config.controller.controllerPrototype instanceof ControllerEmvRed) {
            isChipCard = ((ControllerEmvRed) Config.controller.controllerPrototype).isChipCard;
        }
        if (Config.controller.controllerPrototype instanceof SpireControllerPrototype) {
            isChipCard = Config.controller.controllerPrototype.getInteractionType() == CardInteractionType.ICC;
        }


        // When chip use is mandatory ("true", any case) and fallback is not allowed, a card not
        // read by chip is rejected with an error dialog and no refund is offered.
        if (Config.mandatory_chip != null &&
                !Config.emvChipFallback &&
                Config.mandatory_chip.equalsIgnoreCase("true")
                && !isChipCard) {
            final BasicDialog dialog_bs = new BasicDialog(this);
            dialog_bs.setMessage(context.getString(R.string.mandatory_chip_error));
            dialog_bs.setButton(new Runnable() {
                @Override
                public void run() {
                    pd.dismiss();
                    dialog_bs.dismiss();
                }
            });
            dialog_bs.show();
            return;
        }

        String tlv = parameters.get("tlv");
        // Without chip data, an encrypted swipe track is used, its length being half its character
        // count.
        if (tlv == null || tlv.length() == 0) {
            String EncryptedTrack = parameters.get("EncryptedTrack");
            if (EncryptedTrack != null) {
                trackData = EncryptedTrack;
                trackLen = Integer.toString(trackData.length() / 2);
            }
        }

        // A non-empty KSN from the reader replaces the one from the map.
        String KSN = parameters.get("KSN");
        if (KSN != null && KSN.length() > 0) {
            this.KSN = KSN;
        }

        // From here on a reader disconnect no longer backs out of the screen.
        cardReaderStillNeeded = false;
        // Confirmation shows the original date, amount and currency; confirming refunds through
        // the card path with the chip data and PIN block.
        if(!interruptRefund) {
            final BasicDialogTwoButton dialog = new BasicDialogTwoButton(this);
            dialog.setMessage(getString(R.string.make_return) + " " +
                    dateFormat + " " + getString(R.string.on_summ) + " " +
                    savedTransaction.getAmount() + " " + Config.currency.getName() + " ?");
            dialog.setButton(new Runnable() {
                @Override
                public void run() {
                    pd.dismiss();
                    dialog.dismiss();
                    ReturnTransaction(savedTransaction, savedPosition, tlv, pd, false, pinBlock);
                }
            });
            // Cancel tells a Spire reader to end the transaction (cancel a swipe, or abort going
            // online for chip or contactless), then closes the screen with result code 105.
            dialog.setCancelButton(new Runnable() {
                @Override
                public void run() {
                    if (Config.controller.controllerPrototype instanceof SpireControllerPrototype) {
                        SpireControllerPrototype controller = (SpireControllerPrototype) Config.controller.controllerPrototype;
                        if (controller.getInteractionType() == CardInteractionType.SWIPED)
                            controller.completeSwipedTransaction(SpireSwipedTransactionResult.CANCELLED);
                        else if (controller.getInteractionType() == CardInteractionType.ICC ||
                                controller.getInteractionType() == CardInteractionType.CONTACTLESS) {
                            controller.sendOnlineResult(new GoOnlineData.Builder()
                                    .responseValue(SpireResponseValue.ABORT_OPERATION)
                                    .goOnlineResult(SpireIccGoOnlineResult.UNABLE_TO_GO_ONLINE)
                                    .build());
                        }
                    }
                    pd.dismiss();
                    dialog.dismiss();
                    setResult(105);
                    finish();
                }
            });
            dialog.show();
        } else {
            // Interrupted refunds clear the flag so the next read asks again; only Spire readers
            // show the card-number error, which cancels the swiped transaction when dismissed.
            interruptRefund = false;
            if (Config.controller.controllerPrototype instanceof SpireControllerPrototype) {
                pd.dismiss();
                final SpireControllerPrototype controller = (SpireControllerPrototype) Config.controller.controllerPrototype;
                InternetReader.showBasicError(Return.this, getString(R.string.error_pan_numer), new Runnable() {
                    @Override
                    public void run() {
                        controller.completeSwipedTransaction(SpireSwipedTransactionResult.CANCELLED);
                    }
                });
            }
        }
    }


	/**
	 * Automatic reversal of the most recent stored transaction, the last one in the database list.
	 * The card's last four digits are sent only when Owner is present, otherwise an empty number.
	 */
	public void sendReverseRequest(HashMap<String, String> map, AutoReversalType autoReversalType) {

        String trackData = map.get("trackData");
        String trackLen = map.get("trackLen");
        String KSN = map.get("KSN");
        String pan = map.get("CardNumber");
        String owner = map.get("Owner");
        String expDate = map.get("ExpDate") != null ? map.get("ExpDate")
                : map.get("Month") + "/" + map.get("Year");
        if (owner != null){
            pan = pan.substring(pan.length()-4, pan.length());
        } else {
            pan = "";
        }
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yy.HH-mm-ss");
        SharedPreferences sharedPreferences = getSharedPreferences(Login.PREFS, 0);

        // Local list that shadows the field; reading is skipped when context is null, and then no
        // reversal is sent.
        ArrayList<Transaction> tr_items = null;
        if (context != null) {
            DatabaseManager.getInstance(context).openDatabase();
            tr_items = DatabaseManager.getInstance(context).getAllTransactions();
            DatabaseManager.getInstance(context).closeDatabase();
        }
        int s=0;
        Transaction tr = null;
        if (tr_items != null) {
            if(tr_items.size()>0) {
                // Index of the last stored transaction, passed to ReversalHandler with it.
                s = tr_items.size()-1;
                tr = tr_items.get(s);
            }
        }

        if (tr != null) {
            String auto_reversal = "true";
            // Marks the reversal as automatic in shared Config before the handler is built.
            Config.auto_reversal = auto_reversal;
            new ReversalHandler(this, null, -1, s,
                    Login.getMsgNum(), ImeiHolder.getImei(),
                    Login.OpLogin, Login.Session,
                    Integer.toString(sharedPreferences.getInt("OperDay", 0)),
                    tr.getTransNum(), tr.getAmount().replace(".", ""),
                    format.format(tr.getTime()), pan, expDate, null, null,
                    KSN, tr.getCurrencyCode(), auto_reversal, map, autoReversalType);
        }
    }

    /**
     * return from the vitrina application
     */
    public void onReturnFromApp() {
        // Finds the transaction matching the operation number and operation day from the external
        // app and, when found, proceeds as if it had been selected and Next pressed.
        if (vitrinaPay) {
            String numberOp = Config.managerVitrina.getDataVitrina().getNumberOp();
            String opDay = Config.managerVitrina.getDataVitrina().getOpDay();
            savedPosition = TransactionUtil.searchTr(tr_items, numberOp, opDay);
            if(savedPosition!=-1) {
				savedTransaction = tr_items.get(savedPosition);
                onNext.run();
            }
        }
    }

    @Override
    public void onReaderDisconnected() {
        // Only a Spire reader that is still needed for card data triggers this: the reader goes to
        // standby and the screen backs out with the back block lifted.
        if (Config.controller.controllerPrototype instanceof SpireControllerPrototype && cardReaderStillNeeded) {
            ((SpireControllerPrototype) Config.controller.controllerPrototype).enterStandbyMode();
            pd.cancel();
            unableToGoBack = false;
            onBackPressed();

        }
    }

    private Runnable onNext = new Runnable() {
        @Override
        public void run() {
            // Without a selection Next does nothing. With partial refunds enabled for card
            // payments, SumParam (type 2, full amount preset) is opened with request code 1 and
            // its answer arrives in onActivityResult; otherwise the full amount is refunded.
            if (savedTransaction != null) {
                sum = savedTransaction.getAmount();
                if (Config.processes.partRefund == 1 && !cash) {
                    Intent intent = new Intent(context, BaseAppUtils.getExtendedClass(SumParam.class));
                    intent.putExtra("com.renmelio.acquiring.activity.SumParam.type", 2);
                    intent.putExtra("com.renmelio.acquiring.activity.SumParam.sum", sum);
                    startActivityForResult(intent, 1);
                } else
                    InitSummReturn();
            }
        }
    };

    /**
     * pars parameters for the emv-card
     *
     * @param parameters parameters from the terminal
     */
    public void sendParserRequest(HashMap<String, String> parameters) {
        // Parsing is delegated to HandlerUtil; context must be this activity, or the cast to
        // Return throws ClassCastException.
        HandlerUtil handlerUtil = new HandlerUtil();
        handlerUtil.sendParserRequest(parameters, (Return) context, pd);
    }
}
