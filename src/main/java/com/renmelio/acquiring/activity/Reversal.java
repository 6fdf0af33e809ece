/*
 * Screen that lists earlier payments for the presented card from the local transaction database
 * and reverses the one the user picks. onCreate reads the card data passed under PARAMETER_MAP
 * (or, in vitrinaPay mode, the PAN from Config.managerVitrina), fills the card, expiry and owner
 * labels, and keeps only payments whose last four digits match the card and that report
 * isReturned(). Picking a row enables Next; onNext shows a two-button confirmation dialog, and
 * callTransaction then hands the transaction, its database index and the card track data to
 * ReversalHandler, or opens Login when the session has expired. In vitrinaPay mode the matching
 * operation is reversed straight away without the dialog.
 */
package com.renmelio.acquiring.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.adapter.ReturnAdapter;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.DatabaseManager;
import com.renmelio.acquiring.core.imei.ImeiHolder;
import com.renmelio.acquiring.data.Transaction;
import com.renmelio.acquiring.enums.AutoReversalType;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.handler.ReversalHandler;
import com.renmelio.acquiring.vitrina.TransactionUtil;
import com.renmelio.gui.BasicDialogTwoButton;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.interfaces.util.TransformerCardTransType;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

public class Reversal extends MasterForm {

    /**
     * Intent extra key under which the caller passes the card data as a serializable HashMap of
     * String to String; keys read here are CardNumber, TypeCard, Month, Year, ExpDate, Owner,
     * Data, KSN and TrackLen.
     */
    public static final String PARAMETER_MAP = "com.renmelio.acquiring.activity.Mannual.map";

    /**
     * Static, so it is shared across instances of this screen; onBackPressed sets it to null, and
     * callTransaction passes it on to ReversalHandler.
     */
    private static HashMap<String, String> map;

    /**
     * Reconnects
     */
    private int reconnects = 0;
    /**
     * Created with null content and filled through setContent once the filtered list has been
     * built.
     */
    public ReturnAdapter returnAdater;
    private ListView lstTransaction;

    /**
     * ListView items.
     */
    public ArrayList<Transaction> items;

    SimpleDateFormat format = new SimpleDateFormat("dd MMMMMMMMM yyyy");

    private boolean loadComplete = false;

    /**
     * Index into items of the chosen row, or -1 when there is none. It is set by the list click
     * listener or by the vitrinaPay lookup, reset in onResume, and checked by onNext before the
     * dialog opens.
     */
    public int savedPosition = -1;

    private SharedPreferences settings = null;


    /**
     * Card number whose last four digits filter matches against stored transactions. It comes from
     * the vitrina PAN, but a map with CardNumber in the extras overwrites it.
     */
    private String savedCardNumber = "";

    /**
     * Raw track data from the map's Data key and its length in bytes as a decimal string; both are
     * sent with the reversal.
     */
    private String trackData = null;
    private String trackLen = null;

    /**
     * Last four card digits and the expiry text that go to ReversalHandler; pan stays null when
     * the card number is shorter than four characters.
     */
    private String pan = null;
    private String expDate = null;

    /**
     * Values of the map's KSN and Data keys; KSN is passed on to ReversalHandler.
     */
    private String KSN;
    private String data;

    public Button btnNext;

    private ImageView imgCard;
    private TextView lblCard;
    private TextView lblExpDate;
    private TextView lblOwner;
    private TextView textExpDate;
    private TextView textOwner;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.reversal);
        lblCaption.setText(getString(R.string.reversal));

        imgBack.setVisibility(View.VISIBLE);
        new MasterForm.OnClick(imgBack, gotoType);

        // This progress dialog is later handed to callTransaction and on to ReversalHandler.
        pd.setMessage(getString(R.string.return_transaction));

        lstTransaction = (ListView) findViewById(R.id.lstTransactions);
        btnNext = (Button) findViewById(R.id.btnNext);
        // Next stays disabled until a row is clicked.
        btnNext.setEnabled(false);

        textExpDate = (TextView) findViewById(R.id.textExpDate);
        textOwner = (TextView) findViewById(R.id.textOwner);

        lblCard = (TextView) findViewById(R.id.lblCard);
        lblExpDate = (TextView) findViewById(R.id.lblExpDate);
        lblOwner = (TextView) findViewById(R.id.lblOwner);

        imgCard = (ImageView) findViewById(R.id.imgCard);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.map = (HashMap<String, String>)
                    extras.getSerializable(Reversal.PARAMETER_MAP);
            // In vitrinaPay mode the card number comes from the vitrina data; a map in the extras
            // replaces it below.
            if (vitrinaPay) {
                savedCardNumber = Config.managerVitrina.getDataVitrina().getPan();
            }
        }


        String card = null;
        String owner = null;
        if (this.map != null) {
            card = this.map.get("CardNumber");
            savedCardNumber = card;

            // An explicit TypeCard name picks the logo. Only MIR is matched ignoring case, and an
            // unknown name clears the image.
            String systemName = this.map.get("TypeCard");
            if (systemName != null) {
                if (systemName.equals("MASTERCARD")) {
                    imgCard.setImageResource(R.drawable.mc);
                } else if (systemName.equals("CHUP")) {
                    imgCard.setImageResource(R.drawable.up);
                } else if (systemName.equals("TCARD")) {
                    imgCard.setImageResource(R.drawable.tcard);
                } else if (systemName.equals("AMEX")) {
                    imgCard.setImageResource(R.drawable.amex);
                } else if (systemName.equals("BELCARD")) {
                    imgCard.setImageResource(R.drawable.belcart_logo);
                } else if (systemName.equals("VISA")) {
                    imgCard.setImageResource(R.drawable.visa);
                } else if (systemName.equals("MAESTRO")) {
                    imgCard.setImageResource(R.drawable.cirrus);
                } else if (systemName.equalsIgnoreCase("MIR")) {
                    imgCard.setImageResource(R.drawable.mir);
                } else {
                    imgCard.setImageDrawable(null);
                }
            } else {
                // Without a TypeCard name, the card scheme is derived from the card number itself.
                switch (TransformerCardTransType.getTypeCard(card)) {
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
            }


            String month = this.map.get("Month");
            String year = this.map.get("Year");
            owner = this.map.get("Owner");

            data = this.map.get("Data");
            KSN = this.map.get("KSN");


            trackData = this.map.get("Data");
            trackLen = this.map.get("TrackLen");
            // When TrackLen is missing it is derived at two characters per byte, e.g. 74
            // characters of track data give "37".
            if (trackLen == null && trackData != null) {
                trackLen = Integer.toString(trackData.length() / 2);
            }

            // Expiry is built as month/year, e.g. "12" and "27" give "12/27". Otherwise ExpDate is
            // used, and if that is absent as well, the expiry label and its caption are hidden and
            // an empty string is sent.
            if (month != null && year != null) {
                expDate = month + "/" + year;
            } else {
                expDate = this.map.get("ExpDate");
                CustomLog.d("date1", "expdate present=" + (expDate != null));
                if (expDate == null) {
                    expDate = "";
                    lblExpDate.setVisibility(View.GONE);
                    textExpDate.setVisibility(View.GONE);
                }
            }


            if (card != null && card.length() >= 4)
                pan = card.substring(card.length() - 4, card.length());
        }

        //set card, exp date and owner
        if (card != null) {
            // Full numbers are masked. A bare four-digit tail is padded with eleven asterisks,
            // e.g. "1234" is shown as "***********1234".
            if (card.length() > 4) {
                lblCard.setText(Util.getCardMask(card, false));
            } else {
                if (card.length() == 4)
                    card = "***********" + card;

                lblCard.setText(card);
            }
        }

        lblExpDate.setText(expDate);
        // Without an owner, both the owner value and its caption are hidden.
        if (owner != null) {
            lblOwner.setText(owner);
        } else {
            lblOwner.setVisibility(View.GONE);
            textOwner.setVisibility(View.GONE);
        }


        new MasterForm.OnClick(btnNext, onNext, false);


        // Preferences hold OperDay, which callTransaction sends as the operational day, or 0 when
        // it is unset.
        settings = this.getSharedPreferences(Login.PREFS,
                Context.MODE_PRIVATE);

        returnAdater = new ReturnAdapter(context, null);
        lstTransaction.setAdapter(returnAdater);
        // A click only records the position and enables Next; the reversal starts from onNext.
        lstTransaction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                view.setSelected(true);
                btnNext.setEnabled(true);
                savedPosition = position;
            }
        });
        // The database is opened and closed around each read. With a null context the list stays
        // null and filter returns null.
        ArrayList<Transaction> transactions = null;
        if (context != null) {
            DatabaseManager.getInstance(context).openDatabase();
            transactions = DatabaseManager.getInstance(context).getAllTransactions();
            DatabaseManager.getInstance(context).closeDatabase();
        }
        this.items = filter(transactions);

        // When no payment qualifies, an error is shown that leads back to the main screen.
        if (items == null) {
            InternetReader.showBasicError(this, getString(R.string.empty_reversal_operations), gotoMain);
        }
        returnAdater.setContent(this.items);

        // The vitrina operation number is searched in the filtered list and, if found, reversed at
        // once without the confirmation dialog.
        if (vitrinaPay) {
            String oper_num = Config.managerVitrina.getDataVitrina().getNumberOp();
            savedPosition = TransactionUtil.searchTr(items, oper_num, null);
            if (savedPosition != -1) {
                callTransaction(savedPosition, pd, settings);
            }
        }

    }

    @Override
    public String getNamePathError() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the selection whenever the screen comes back, e.g. after Login, so Next does
        // nothing until a row is chosen again.
        savedPosition = -1;
    }

    /**
     * Builds the confirmation text from the row's time and amount. The main currency part is
     * always included; the minor part and short currency name are added only when Config.currency
     * has a positive exponent. Returns null when items is null.
     */
    private String formatReversalDialog(int position) {
        if (items != null) {
            Transaction transaction = items.get(position);
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            String dtitle = format.format(transaction.getTime());
            String mainPart = Util.fromSummInRubCop(transaction.getAmount(), true);

            String center = null;
            if (Config.currency.getExponent() > 0) {
                center = Util.fromSummInRubCop(transaction.getAmount(), false);
            }

            String last = null;
            if (center != null) {
                last = mainPart + " " + Config.currency.getName() + " " + center + " " + Config.currency.getShortName();
            } else {
                last = mainPart + " " + Config.currency.getName();
            }
            String result = getString(R.string.reversal_are_you_shure) + " " + dtitle + " " + getString(R.string.on_summ)
                    + " " + last + " ?";
            return result;
        }
        return null;
    }

    /**
     * Returns the index, in the full unfiltered database list, of the first transaction with the
     * same time, or -1. This differs from the list position, because filter drops entries and
     * reverses the order.
     */
    private int findByTransaction(Transaction transaction) {
        if (transaction == null) return -1;

        ArrayList<Transaction> transactions = null;
        if (context != null) {
            DatabaseManager.getInstance(context).openDatabase();
            transactions = DatabaseManager.getInstance(context).getAllTransactions();
            DatabaseManager.getInstance(context).closeDatabase();
        }
        int index = 0;
        for (Transaction item : transactions) {
            // Time in milliseconds is the match key, so transactions sharing a time resolve to the
            // first one.
            if (item.getTime() == transaction.getTime()) return index;
            index++;
        }
        return -1;
    }

    private Runnable onNext = new Runnable() {

        @Override
        public void run() {

            // Nothing happens without a selection, and a row with status 1 gets no dialog.
            if (savedPosition > -1) {
                // status 1: transaction already canceled
                if (items.get(savedPosition).getStatus() != 1) {

                    BasicDialogTwoButton dialog = new BasicDialogTwoButton(
                            Reversal.this);
                    dialog.setMessage(formatReversalDialog(savedPosition));
                    dialog.setButton(new Runnable() {

                        @Override
                        public void run() {
                            callTransaction(savedPosition, pd, settings);
                        }
                    });
                    dialog.show();
                }
            }
        }
    };


    /**
     * Holds the last position passed to callTransaction, shared statically.
     */
    private static int sposition;

    /**
     * Find the selected canceled operation and call reversal handler
     *
     * @param position  - The selected position in the list
     * @param dialog    - dialog
     * @param pref      - shared preferences
     */
    private void callTransaction(int position, CustomProgressDialog dialog,
                                 SharedPreferences pref) {
        Reversal.sposition = position;
        // index locates the same transaction in the full database list; ReversalHandler receives
        // it alongside the filtered position.
        int index = findByTransaction(items.get(position));
        ArrayList<Transaction> transactions = null;
        if (context != null) {
            DatabaseManager.getInstance(context).openDatabase();
            transactions = DatabaseManager.getInstance(context).getAllTransactions();
            DatabaseManager.getInstance(context).closeDatabase();
        }
        // The database is read again, and nothing is sent when it holds no transactions.
        if (transactions != null && transactions.size() > 0) {
            Transaction transaction = items.get(position);
            CustomLog.d("ekv", "transaction " + maskCardNumber(transaction.getCardnumber()));
            CustomLog.d("ekv", "transaction opday " + transaction.getOperDayNum());
            CustomLog.d("ekv", "transaction transnum " + transaction.getTransNum());
            Transaction transaction2 = transactions.get(index);
            CustomLog.d("ekv", "2:transaction " + maskCardNumber(transaction2.getCardnumber()));
            CustomLog.d("ekv", "2:transaction opday " + transaction2.getOperDayNum());
            CustomLog.d("ekv", "2:transaction transnum " + transaction2.getTransNum());


            if (transaction != null) {
                CustomLog.d("ekv", "tapped");
                // A session whose end time is still ahead sends the reversal. Otherwise Login is
                // opened with entrance false and request code 1.
                if (Login.sess_end > System.currentTimeMillis()) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy:HH-mm-ss");
                    Config.auto_reversal = "false";
                    // The amount is sent with its dot removed, e.g. "12.50" becomes "1250", and
                    // the time is sent in the form dd-MM-yy:HH-mm-ss.
                    new ReversalHandler(this, dialog, position, index, Login.getMsgNum(),
                            ImeiHolder.getImei(), Login.OpLogin, Login.Session,
                            Integer.toString(pref.getInt("OperDay", 0)), transaction.getTransNum(),
                            transaction.getAmount().replace(".", ""), sdf.format(transaction.getTime()),
                            pan, expDate, trackData, trackLen, KSN, transaction.getCurrencyCode(), Config.auto_reversal, map, AutoReversalType.UNKNOWN);
                } else {
                    Intent auth = new Intent(context, BaseAppUtils.getExtendedClass(Login.class));
                    auth.putExtra("entrance", false);
                    startActivityForResult(auth, 1);
                }

            }
        }
    }

    /**
     * Masks numbers longer than four characters for the log; null or shorter values are returned
     * unchanged.
     */
    private static String maskCardNumber(String card) {
        if (card == null || card.length() <= 4) return card;
        return Util.getCardMask(card, false);
    }

    /**
     * Keeps transactions whose card number ends in the same four digits as savedCardNumber, are of
     * TYPE_PAYMENT and report isReturned(). Returns them in reverse database order, or null when
     * none qualify.
     */
    private ArrayList<Transaction> filter(ArrayList<Transaction> transactions) {
        String cardNumber = savedCardNumber;
        // A saved number shorter than four characters is compared whole.
        if (cardNumber != null && cardNumber.length() >= 4)
            cardNumber = cardNumber.substring(cardNumber.length() - 4, cardNumber.length());

        ArrayList<Transaction> temptransaction = new ArrayList<Transaction>();
        Calendar calendar = Calendar.getInstance();
        format.format(calendar.getTime());


        if (transactions != null && transactions.size() > 0) {
            CustomLog.d("card number", "Список локальных транзакций");
            CustomLog.d("card number", "===========================");
            int i = 0;
            for (Transaction transaction : transactions) {
                calendar.setTimeInMillis(transaction.getTime());
                format.format(transaction.getTime());


                CustomLog.d("card number", "Локальный номер : " + i);
                CustomLog.d("card number", "card number " + maskCardNumber(transaction.getCardnumber()));
                CustomLog.d("card number", "trans num " + transaction.getTransNum());
                switch (transaction.getType()) {
                    case Transaction.TYPE_PAYMENT:
                        CustomLog.d("card number", "Тип : TYPE_PAYMENT");
                        break;
                    case Transaction.TYPE_RETURN:
                        CustomLog.d("card number", "Тип : TYPE_RETURN");
                        break;
                    case Transaction.TYPE_REVERSAL_OF_PAYMENT:
                        CustomLog.d("card number", "Тип : TYPE_REVERSAL_OF_PAYMENT");
                        break;
                    case Transaction.TYPE_REVERSAL_OF_RETURN:
                        CustomLog.d("card number", "Тип : TYPE_REVERSAL_OF_RETURN");
                        break;
                }

                CustomLog.d("card number", "isReturned()=  " + transaction.isReturned());
                String need = null;
                // Stored numbers of four characters or fewer get no tail and so never match.
                if (transaction.getCardnumber() != null && transaction.getCardnumber().length() > 4) {
                    need = transaction.getCardnumber().substring(transaction.getCardnumber().length() - 4,
                            transaction.getCardnumber().length());
                }

                if (need != null && need.equals(cardNumber)) {
                    // type 1: payment
                    if (transaction.getType() == Transaction.TYPE_PAYMENT
                            && transaction.isReturned()) {
                        temptransaction.add(transaction);
                        CustomLog.d("card number", "Транзакция выводится");

                    }
                } else {
                    CustomLog.d("card number", "Транзакция не выводится");
                }

                CustomLog.d("card number", "==============================");
                i++;
            }
        }

        // The reversed copy is returned only when at least one transaction matched.
        ArrayList<Transaction> result = new ArrayList<Transaction>(temptransaction);
        Collections.reverse(result);
        if (temptransaction.size() > 0) {
            return result;
        } else {
            return null;

        }


    }


    @Override
    public void onBackPressed() {
        // Clears the static card map before leaving, so a later visit without extras does not
        // reuse it.
        Reversal.map = null;
        gotoType.run();
    }
}
