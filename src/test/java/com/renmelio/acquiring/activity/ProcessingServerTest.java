/*
 * Runs the app's screens under Robolectric against server.py, started as a separate python3
 * process on a free local port with a copy of its data.json, and checks what comes back on
 * screens, in the local transaction database and in the server's log. Every test first calls start
 * with a payment workflow and then register, which leaves the terminal on the main menu with
 * operator cashier1. Helpers such as reader, confirm, sign and pay chain the screens by building
 * each next activity from the intent the previous one started. The card the readers read is named
 * by the stub.card system property, which present sets and tearDown clears.
 */
package com.renmelio.acquiring.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.DatabaseManager;
import com.renmelio.acquiring.data.Model;
import com.renmelio.acquiring.data.Transaction;
import com.renmelio.acquiring.firmware.ManagerFwHandler;
import com.renmelio.acquiring.network.response.enums.ReaderType;
import com.renmelio.gui.BasicDialog;
import com.renmelio.gui.ReconcilationDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app against the processing server stand-in (stubs/server/server.py with its data.json): a
 * terminal registered with a reader, an operator refused and then logged in, a payment cancelled,
 * another partly refunded and the day closed, each answered by the server from what it keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessingServerTest {

    /**
     * Holds data.json, server.log and the card files; newFile with a fixed name throws if that
     * name already exists, so start can run only once per test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The python3 process; tearDown destroys it after each test.
     */
    private Process server;
    /**
     * Receives the server's stdout and stderr together; the first test searches it for the
     * reconciliation line.
     */
    private File serverLog;

    /** Starts server.py on a copy of its data.json whose payment workflow is the one given. */
    private void start(String paymentWorkflow) throws Exception {
        // String.replace needs the exact text "payment": "CardAndSum"; with the workflow
        // CardAndSum the copy is identical, and if the spacing in data.json differs nothing is
        // replaced.
        File data = folder.newFile("data.json");
        Files.write(data.toPath(), new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)
                .replace("\"payment\": \"CardAndSum\"", "\"payment\": \"" + paymentWorkflow + "\"").getBytes(StandardCharsets.UTF_8));
        // Binding port 0 lets the system pick a free port; the socket is closed again so server.py
        // can bind that port itself.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        serverLog = folder.newFile("server.log");
        server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(port), "--data", data.getPath())
                .redirectErrorStream(true).redirectOutput(serverLog).start();
        // Polls every 50 ms by opening a TCP connection until the server accepts; the assert
        // inside the catch fails only once the 10-second deadline has passed.
        long end = System.currentTimeMillis() + 10000L;
        while (true) {
            try {
                new Socket("127.0.0.1", port).close();
                break;
            } catch (IOException e) {
                assertTrue("server.py did not start", System.currentTimeMillis() < end);
                Thread.sleep(50L);
            }
        }
        // commit writes synchronously, so the new server address is in the preferences before
        // initNetworkBlock runs.
        AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server", "http://127.0.0.1:" + port).commit();
        AcquiringApplication.app.initNetworkBlock();
    }

    @Before
    public void setUp() throws Exception {
        AcquiringApplication.model = new Model();
        DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
        DatabaseManager.getInstance(AcquiringApplication.app).deleteAll();
        DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
        Config.isAlive = true;
        Config.managerFwHandler = new ManagerFwHandler(null);

        // Chip entry is the default; tests that need a swiped card call present again before
        // paying.
        present("4000123412341234", "chip");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ((AudioManager) AcquiringApplication.app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
    }

    @After
    public void tearDown() {
        // System properties are shared by the whole JVM, so the card file must not carry over into
        // later tests.
        System.clearProperty("stub.card");
        server.destroy();
    }

    /** The card the readers are given from now on. */
    private void present(String pan, String entry) throws IOException {
        File card = folder.newFile();
        FileWriter writer = new FileWriter(card);
        writer.write("pan=" + pan + "\nexpiry=2812\nholder=DOE/JOHN\nentry=" + entry + "\npin=false\n"
                + "aid=A0000000031010\nlabel=VISA\nksn=FFFF9876543210E00001\n");
        writer.close();
        System.setProperty("stub.card", card.getPath());
    }

    /** Registers the terminal with the activation code's reader; the main menu opens. */
    private static void register(String code) throws Exception {
        GetReaderExtended getReader = Robolectric.buildActivity(GetReaderExtended.class).setup().get();
        ((EditText) getReader.findViewById(R.id.edtCode)).setText(code);
        ((EditText) getReader.findViewById(R.id.edtOtp)).setText("1234");
        ScriptedServer.tap(getReader.findViewById(R.id.btnNext));
        Login registration = login(next(getReader), "secret1");
        assertEquals(Mainmenu.class.getName(), next(registration).getComponent().getClassName());
    }

    /**
     * Waits until the screen has started another activity, then takes that intent; peek leaves it
     * queued while get removes it, so a second call returns the following start.
     */
    private static Intent next(final Activity screen) throws Exception {
        ScriptedServer.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String shown(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Opens and closes the database on every call because the tests call it repeatedly inside
     * idleUntil polls.
     */
    private static ArrayList<Transaction> stored() {
        DatabaseManager database = DatabaseManager.getInstance(AcquiringApplication.app);
        database.openDatabase();
        ArrayList<Transaction> all = database.getAllTransactions();
        database.closeDatabase();
        return all;
    }

    /**
     * The login is always cashier1; intent is null when the login screen is opened on its own
     * rather than from registration. IME_ACTION_DONE on the password field submits the form in
     * place of a button tap.
     */
    private static Login login(Intent intent, String password) {
        Login login = Robolectric.buildActivity(LoginExtended.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.edtLogin)).setText("cashier1");
        EditText edtPassword = (EditText) login.findViewById(R.id.edtPassword);
        edtPassword.setText(password);
        edtPassword.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return login;
    }

    /** The receipt the screen opens, as it is shown. */
    private static String receipt(Activity from) throws Exception {
        // The receipt HTML is whatever was last loaded into lblResult through loadDataWithBaseURL,
        // as recorded by Robolectric's web view shadow.
        Result receipt = Robolectric.buildActivity(Result.class, next(from)).setup().get();
        return shadowOf(receipt.lblResult).getLastLoadDataWithBaseURL().data;
    }

    /** The response code on the receipt the screen opens. */
    private static String receiptCode(Activity from) throws Exception {
        return responseCode(receipt(from));
    }

    private static String responseCode(String receipt) {
        // Takes the text of the cell after the "Response code" cell up to the next tag, e.g.
        // "<td>Response code</td><td class=v>00</td>" gives "00"; null when the receipt has no
        // such row.
        Matcher code = Pattern.compile("Response code</td><td[^>]*>([^<]*)<").matcher(receipt);
        return code.find() ? code.group(1) : null;
    }

    /** The cardholder signs on the screen the operation opens; gives the response code on the receipt that follows. */
    private static String sign(Activity from) throws Exception {
        Sign sign = (Sign) Robolectric.buildActivity(SignExtended.class, next(from)).setup().get();
        // The drawing view is the pad layout's first child; a press at (10,10) and a release at
        // (90,20) are sent to it before Sign is tapped.
        View pad = ((ViewGroup) sign.findViewById(R.id.laySignPad)).getChildAt(0);
        ScriptedServer.touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
        ScriptedServer.touch(pad, MotionEvent.ACTION_UP, 90, 20);
        ScriptedServer.tap(sign.findViewById(R.id.btnSign));
        // Waits until every stored transaction reports success; on an empty table allMatch is
        // already true.
        ScriptedServer.idleUntil(() -> stored().stream().allMatch(Transaction::isSuccessful));
        String code = receiptCode(sign);
        // Started activities are queued on the application, so clearing them keeps a later next
        // call from returning this operation's leftover intents.
        shadowOf(AcquiringApplication.app).clearNextStartedActivities();
        return code;
    }

    /** From the operations screen the amount is entered and the terminal's reader screen opens. */
    private static Reader reader(String rub, String cop) throws Exception {
        SumParam amount = payment(SumParam.class);
        ((EditText) amount.findViewById(R.id.edtSummRub)).setText(rub);
        ((EditText) amount.findViewById(R.id.edtSummCop)).setText(cop);
        return reader(amount);
    }

    /** The amount on the screen goes on to the terminal's reader screen. */
    private static Reader reader(SumParam amount) {
        ScriptedServer.tap(amount.findViewById(R.id.btnNext));
        // Returns the Reader screen that Next starts.
        return ReversalTest.next(amount, Reader.class);
    }

    /** The reader reads the card and the payment is confirmed on its dialog. */
    private static Reader confirm(Reader reader) throws Exception {
        // Polls until the latest dialog shows the pay button, i.e. the card has been read, then
        // confirms with a click.
        ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnPay) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPay).performClick();
        return reader;
    }

    /** Taps "Payment" on the operations screen and opens the screen it starts. */
    private static <T extends Activity> T payment(Class<T> screen) {
        Type type = Robolectric.buildActivity(Type.class).setup().get();
        // layType0 is the Payment tile; the screen it starts depends on the payment workflow in
        // data.json, hence the class parameter.
        ScriptedServer.tap(type.findViewById(R.id.layType0));
        return ReversalTest.next(type, screen);
    }

    /** The reader reads the card, the payment is confirmed and signed, and the receipt shows the server's approval. */
    private static void pay(Reader reader) throws Exception {
        // After confirmation the Reader starts the Mannual screen; the signature on it must end
        // with code 00 on the receipt.
        assertEquals("00", sign(Robolectric.buildActivity(Mannual.class, next(confirm(reader))).setup().get()));
    }

    /** From the operations screen, the registered reader reads the run's card and the screen listing its operations opens. */
    private static <T extends Activity> T readCard(int operation, Class<T> list) throws Exception {
        Type type = Robolectric.buildActivity(Type.class).setup().get();
        ScriptedServer.tap(type.findViewById(operation));
        Activity from = type;
        // Refund goes through ReturnChoice first, where the first option is picked; the other
        // operations start the Reader directly.
        if (operation == R.id.layType2) {
            from = ReversalTest.next(type, ReturnChoice.class);
            from.findViewById(R.id.layType0).performClick();
        }
        Reader reader = ReversalTest.next(from, Reader.class);
        // Waits until the Reader, having read the card, starts the screen that lists that card's
        // operations.
        ScriptedServer.idleUntil(() -> shadowOf(reader).peekNextStartedActivity() != null);
        return ReversalTest.next(reader, list);
    }

    private static Return refunds() throws Exception {
        Return refund = readCard(R.id.layType2, Return.class);
        // The list is filled after the reply arrives; idling the main looper afterwards runs the
        // posted work so the list view shows the items before one is picked.
        ScriptedServer.idleUntil(() -> refund.tr_items.size() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return refund;
    }

    @Test
    public void theServerKeepsWhatTheAppDoesFromRegistrationToTheClosedDay() throws Exception {
        start("CardAndSum");
        register("1111");
        assertEquals("1111", Config.readers.get(0).getReaderNumber());

        // A wrong password on a fresh login screen brings up a BasicDialog; after OK the same
        // screen is used again with the right password.
        Login login = login(null, "secret2");
        ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BasicDialog);
        assertTrue(shown(ShadowDialog.getLatestDialog(), R.id.lblMessage).contains("Wrong login or password"));
        ScriptedServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        EditText password = (EditText) login.findViewById(R.id.edtPassword);
        password.setText("secret1");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(Mainmenu.class.getName(), next(login).getComponent().getClassName());

        pay(reader("150", "50"));
        // layType1 opens the reversal list for the card; the first entry is the 150.50 payment
        // just made, and its stored row at index 0 is expected to carry the reversal type
        // afterwards.
        Reversal reversal = readCard(R.id.layType1, Reversal.class);
        ReversalTest.pick((ListView) reversal.findViewById(R.id.lstTransactions), 0);
        ScriptedServer.tap(reversal.btnNext);
        ScriptedServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        assertEquals("00", sign(reversal));
        assertEquals(Transaction.TYPE_REVERSAL_OF_PAYMENT, stored().get(0).getType());

        // The second payment is expected at index 1 and the refund at index 2, so the asserts
        // below rely on the rows keeping this order.
        pay(reader("150", "50"));
        Return refund = refunds();
        assertEquals(1, refund.tr_items.size());
        assertEquals(stored().get(1).getTransNum(), refund.tr_items.get(0).getTransNum());
        assertEquals("150.50", refund.tr_items.get(0).getAmount());
        ReversalTest.pick((ListView) refund.findViewById(R.id.lstTransactions), 0);
        ScriptedServer.tap(refund.btnNext);
        // SumParam is started for a result; the test builds it from that intent and passes its
        // result back to the refund screen through receiveResult.
        Intent amountIntent = shadowOf(refund).getNextStartedActivity();
        SumParam sum = Robolectric.buildActivity(SumParam.class, amountIntent).setup().get();
        ((EditText) sum.findViewById(R.id.edtSummRub)).setText("100");
        ((EditText) sum.findViewById(R.id.edtSummCop)).setText("00");
        ScriptedServer.tap(sum.findViewById(R.id.btnNext));
        shadowOf(refund).receiveResult(amountIntent, shadowOf(sum).getResultCode(), shadowOf(sum).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(AcquiringApplication.app).clearNextStartedActivities();
        // The card data is passed straight to sendReturnRequest, so the refund does not wait for a
        // second card read.
        HashMap<String, String> card = new HashMap<String, String>();
        card.put("CardNumber", "4000123412341234");
        card.put("ExpDate", "12/28");
        card.put("KSN", "FFFF9876543210E00001");
        refund.sendReturnRequest(card);
        shadowOf(Looper.getMainLooper()).idle();
        ScriptedServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        assertEquals("00", sign(refund));
        assertEquals(Transaction.TYPE_RETURN, stored().get(2).getType());
        // What may still be refunded after 100.00 of the 150.50 payment is 50.50.
        assertEquals("50.50", refunds().tr_items.get(0).getAmount());
        shadowOf(AcquiringApplication.app).clearNextStartedActivities();

        // layType3 closes the day: its confirmation is accepted and the totals come back in a
        // ReconcilationDialog.
        Type type = Robolectric.buildActivity(Type.class).setup().get();
        ScriptedServer.tap(type.findViewById(R.id.layType3));
        ScriptedServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ReconcilationDialog);
        Dialog totals = ShadowDialog.getLatestDialog();
        assertTrue(shown(totals, R.id.lblPaySumm).endsWith(" 150.50 KZT"));
        assertTrue(shown(totals, R.id.lblCancelSumm).endsWith(" 150.50 KZT"));
        assertTrue(shown(totals, R.id.lblRefundSumm).endsWith(" 100 KZT"));
        String log = new String(Files.readAllBytes(serverLog.toPath()), StandardCharsets.UTF_8);
        assertTrue(log, Pattern.compile("Reconciliation PrimNotification \\S+ -> 00").matcher(log).find());
        // The operating day counter in the preferences must read 2 once the day is closed.
        assertEquals(2, AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE).getInt("OperDay", 0));
    }

    /** The NumDocumentAndName workflow is filled in the server's default Payment form, then paid by card. */
    @Test
    public void documentAndPayerFromTheServersPaymentFormGoOnToTheCardPayment() throws Exception {
        // NumDocumentAndName replaces CardAndSum in the copied data.json, so Payment opens
        // CustomParams instead of the amount screen.
        start("NumDocumentAndName");
        register("1111");
        CustomParams form = payment(CustomParams.class);
        // The fields are filled only after the form has set layAccountHolder.
        ScriptedServer.idleUntil(() -> form.layAccountHolder != null);
        ((EditText) form.findViewById(R.id.edtAcc)).setText("123456789012");
        // params is static; entry 3 is used as the payer's name field of this workflow's form.
        CustomParams.params.get(3).getEdt().setText("John Smith");
        ScriptedServer.tap(form.findViewById(R.id.btnNext));
        SumParam amount = Robolectric.buildActivity(SumParam.class, next(form)).setup().get();
        ((EditText) amount.findViewById(R.id.edtSummRub)).setText("150");
        pay(reader(amount));
        assertTrue(stored().get(0).isSuccessful());
    }

    /** The RSB acquirer's "Renaissance" workflow takes account, name, amount, currency and a monthly period with its dates, then is paid by card. */
    @Test
    public void renaissanceAccountFormGoesOnToTheCardPaymentOfItsAmount() throws Exception {
        start("Renaissance");
        register("1111");
        CustomParamsRsb form = payment(CustomParamsRsb.class);
        ((EditText) form.findViewById(R.id.edtAccount)).setText("4070281000");
        ((EditText) form.findViewById(R.id.edtFio)).setText("John Smith");
        ((EditText) form.findViewById(R.id.edtAmount)).setText("150.50");
        // Both buttons open a list dialog; its second entry (index 1) is picked each time.
        for (int button : new int[]{R.id.btnCurrency, R.id.btnPeriodic}) {
            ScriptedServer.tap(form.findViewById(button));
            ReversalTest.pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), 1);
        }
        ((EditText) form.findViewById(R.id.edtBdt)).setText("01012027");
        ((EditText) form.findViewById(R.id.edtEdt)).setText("01012028");
        ScriptedServer.tap(form.findViewById(R.id.btnNext));
        SumParam amount = Robolectric.buildActivity(SumParam.class, next(form)).setup().get();
        // Only the whole part of the 150.50 typed on the form is expected in the rubles field of
        // the amount screen.
        assertEquals("150", ((EditText) amount.findViewById(R.id.edtSummRub)).getText().toString());
        pay(reader(amount));
        assertTrue(stored().get(0).isSuccessful());
    }

    @Test
    public void typeThirteenTerminalPaysByChipAndStripe() throws Exception {
        start("CardAndSum");
        // Activation code 6666 registers a different reader than 1111; the second payment on the
        // same terminal reads a swiped card instead of the chip.
        register("6666");
        pay(reader("150", "50"));
        present("4111111111111111", "swipe");
        pay(reader("150", "50"));
    }

    @Test
    public void phonePaymentReceiptShowsTheServersCode() throws Exception {
        start("CardAndSum");
        register("1111");
        Type type = Robolectric.buildActivity(Type.class).setup().get();
        ScriptedServer.tap(type.findViewById(R.id.layTypePersonalAccount));
        SumParamPersonalAccount phone = Robolectric.buildActivity(SumParamPersonalAccount.class, next(type)).setup().get();
        ((EditText) phone.findViewById(R.id.edtSummRub)).setText("250");
        ((EditText) phone.findViewById(R.id.edtSummCop)).setText("50");
        ((EditText) phone.findViewById(R.id.edtPhone)).setText("375291234567");
        ScriptedServer.tap(phone.findViewById(R.id.btnNext));
        // A BasicDialog has to be dismissed before the confirmation screen is started.
        ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BasicDialog);
        ScriptedServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        MobilePaymentConfirmActivity confirm = Robolectric.buildActivity(MobilePaymentConfirmActivity.class, next(phone)).setup().get();
        ((EditText) confirm.findViewById(R.id.edtEmail)).setText("buyer@example.com");
        ScriptedServer.tap(confirm.findViewById(R.id.btnNext));
        assertEquals("00", receiptCode(confirm));
    }

    @Test
    public void declinedChipPaymentOnTypeFiveShowsTheFailedReceiptThenTheOperations() throws Exception {
        start("CardAndSum");
        register("1111");
        // An amount of 60000.00 is answered by the server with code 51.
        Reader reader = confirm(reader("60000", "00"));
        ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BasicDialog);
        assertTrue(shown(ShadowDialog.getLatestDialog(), R.id.lblMessage).contains("51 : Insufficient funds"));
        ScriptedServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        String receipt = receipt(reader);
        assertEquals("51", responseCode(receipt));
        // The receipt date must have the form dd-mm-yyyy hh:mm.
        assertTrue(receipt, Pattern.compile("Date and time</p><p[^>]*>\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d").matcher(receipt).find());
        // The Reader finishes with result code 105 after showing the failed receipt.
        assertEquals(105, shadowOf(reader).getResultCode());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void swipedCardIsApprovedOnWisePadQposAndTypeFourReaders() throws Exception {
        start("CardAndSum");
        register("1111");
        present("4111111111111111", "swipe");
        // The bonded Bluetooth device named Reader, with connect permission granted, is what
        // pickFirstDevice selects in the device list.
        shadowOf(AcquiringApplication.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Reader");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        for (String readerType : new String[] {"7", "9", "4"}) { // the terminal's reader as each type in turn
            // The registered reader's type is changed in place for each pass; the assert message
            // names the type that failed.
            Config.readers.get(0).readerType(ReaderType.getByCode(readerType));
            Reader reader = reader("150", "50");
            ScriptedServer.pickFirstDevice();
            Mannual card = Robolectric.buildActivity(Mannual.class, next(reader)).setup().get();
            // With a swiped card the Mannual screen is paid directly from its own button, with no
            // confirmation dialog before it.
            ScriptedServer.tap(card.findViewById(R.id.btnPay));
            assertEquals(readerType, "00", sign(card));
        }
    }
}
