/*
 * Walks payments whose first steps the server defines, and the registration add-on form, from the
 * screen the user starts on to the screen that follows. ScriptedServer is given canned
 * GetStepParams, SetStepParams and Register2 replies, and the tests inspect the requests it
 * recorded. Static configuration (Config, Login, the params lists of CustomParams and
 * RegisterAddon) is shared across the process, so setUp resets it before each test and tearDown
 * clears workflow names, the stub.card property and the commission. The helpers pay, open and next
 * chain screens together: each one asserts which activity the previous screen started, then builds
 * that activity from the same intent.
 */
package com.renmelio.acquiring.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.data.Model;
import com.renmelio.acquiring.network.response.enums.ReaderType;
import com.renmelio.acquiring.workflow.data.Catalog;
import com.renmelio.gui.BasicDialog;
import com.renmelio.interfaces.Controller;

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
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Payments whose first steps the server defines (jobs 5, 6 and 7) and the registration add-on form:
 * each starts at the screen the user starts from and ends at the amount screen (or the main menu).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerFormTest {

    /**
     * The %s slot takes extra reply elements through String.format, such as the server's amount in
     * SM. The literal {MsgNum} passes through format unchanged, because format acts only on %
     * sequences.
     */
    private static final String SET_STEP_PARAMS_REPLY = "<SetStepParams MsgType=\"Response\" MsgNum=\"{MsgNum}\">"
            + "<ResultCode>00</ResultCode><ResultStr>OK</ResultStr><SessionTimeout>900</SessionTimeout>%s</SetStepParams>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Created per test; url() is stored as the server address before initNetworkBlock runs.
     */
    private ScriptedServer server;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedServer();
        AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server", server.url()).putInt("OperDay", 3).putInt("TransNum", 8).commit();
        AcquiringApplication.app.initNetworkBlock();
        Config.isAlive = true;
        // A new Model and the cleared static lists and catalogs keep values set by an earlier test
        // from leaking into this one.
        AcquiringApplication.model = new Model();
        Config.processes.payment = 1;
        Config.currency.setCode("978");
        Config.currency.setExponent(2);
        Config.currency.setName("EUR");
        Config.commission = null;
        Config.smSumPreset = null;
        Config.workFlowManager.setPaymentCatalogs(null);
        CustomParams.params = null;
        RegisterAddon.params = null;
        Login.Session = "S-1";
        Login.OpLogin = "cashier";
        // The session ends ten minutes from now, so none of these flows runs into an expired
        // session.
        Login.sess_end = System.currentTimeMillis() + 600000L;
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("stub.card");
        Config.paymentWorkFlow = "";
        Config.registerWorkFlow = "";
        Config.commission = null;
    }

    /**
     * Wraps the given Param and Catalog elements in a successful GetStepParams response; an empty
     * catalogs string gives an empty Catalogs element.
     */
    private static String getStepParamsReply(String params, String catalogs) {
        return "<GetStepParams MsgType=\"Response\" MsgNum=\"{MsgNum}\">"
                + "<ResultCode>00</ResultCode><ResultStr>OK</ResultStr><SessionTimeout>900</SessionTimeout>"
                + "<Params>" + params + "</Params><Catalogs>" + catalogs + "</Catalogs></GetStepParams>";
    }

    /** Taps "Payment" on the operation list and returns the screen it opens. */
    private static Intent pay() {
        Type type = Robolectric.buildActivity(Type.class).setup().get();
        // layType0 is the Payment entry. Which screen it starts depends on Config.paymentWorkFlow,
        // which each test sets before calling this.
        ScriptedServer.tap(type.findViewById(R.id.layType0));
        return shadowOf(type).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Checks the started activity's class before building it. A null intent compares as null
        // against the class name, so the test fails with both names in the message.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent next(final Activity screen) throws Exception {
        // Waits until the screen has queued an activity start, then takes it off the queue, so a
        // later getNextStartedActivity does not see it again.
        ScriptedServer.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Job 5: a workflow the app has no own screen for is filled in the server's form, then the server's amount is preset. */
    @Test
    public void unknownScenarioIsFilledInTheServerFormAndTheServerAmountIsPreset() throws Exception {
        // A payment catalog named BANKS; the GetStepParams request is expected to list it by name.
        Catalog banks = new Catalog();
        banks.setNm("BANKS");
        Config.workFlowManager.setPaymentCatalogs(Collections.singletonList(banks));
        // UtilityBill is a workflow with no screen of its own, so the payment is routed to
        // RegisterAddon, which builds its form from the server's Params.
        Config.paymentWorkFlow = "UtilityBill";
        server.reply("GetStepParams", getStepParamsReply(
                "<Param nm=\"ACCOUNT\" caption=\"Account\" mask=\"[0-9]{10}\"/><Param nm=\"NOTE\" needs=\"Optional\"/>", ""));
        server.reply("SetStepParams", String.format(SET_STEP_PARAMS_REPLY, "<SM>150050</SM>"));

        RegisterAddon form = open(RegisterAddon.class, pay());
        // The form's fields appear only after GetStepParams has been answered, so the test waits
        // for the first field's EditText to exist.
        ScriptedServer.idleUntil(() -> RegisterAddon.params != null && RegisterAddon.params.get(0).getEdt() != null);
        String getStep = server.request("GetStepParams");
        assertTrue(getStep, getStep.contains("<TypeWorkFlow>Payment</TypeWorkFlow>") && getStep.contains("<Step>UtilityBill</Step>")
                && getStep.contains("nm=\"BANKS\""));

        EditText account = RegisterAddon.params.get(0).getEdt();
        // "12345" has five digits and does not match [0-9]{10}, so Next sends nothing; the null
        // SetStepParams checked next confirms this.
        account.setText("12345");
        ScriptedServer.tap(form.findViewById(R.id.btnNext));
        assertNull(server.request("SetStepParams"));
        // Ten digits match the mask, so this Next sends SetStepParams with the value.
        account.setText("4070281000");
        ScriptedServer.tap(form.findViewById(R.id.btnNext));

        SumParam amount = open(SumParam.class, next(form));
        assertTrue(server.request("SetStepParams").contains("4070281000"));
        assertEquals(0, amount.getIntent().getIntExtra(SumParam.PARAMETER_TYPE, -1));
        EditText rub = (EditText) amount.findViewById(R.id.edtSummRub);
        // With exponent 2, the SM value 150050 is 1500.50. It appears as "1 500" in the
        // whole-units field and "50" in the fraction field.
        assertEquals("1 500", rub.getText().toString());
        assertEquals("50", text(amount, R.id.edtSummCop));
        // A null key listener means the preset amount cannot be typed over.
        assertNull(rub.getKeyListener());
    }

    /** The server's amount is preset for its own payment only: the next payment's amount is typed again. */
    @Test
    public void serverAmountIsNotPresetForTheNextPayment() throws Exception {
        // Runs the whole server-form payment first, so that its preset amount has already been
        // used when the next payment starts.
        unknownScenarioIsFilledInTheServerFormAndTheServerAmountIsPreset();
        // CardAndSum makes pay() open SumParam directly; open asserts this.
        Config.paymentWorkFlow = "CardAndSum";

        SumParam amount = open(SumParam.class, pay());
        EditText rub = (EditText) amount.findViewById(R.id.edtSummRub);
        assertEquals("", rub.getText().toString());
        // The field is empty and editable again, so the earlier SM value did not carry over to
        // this payment.
        assertNotNull(rub.getKeyListener());
    }

    /** The document type chosen from the server's catalog sets the number's mask and the department digits sent. */
    @Test
    public void documentTypeFromTheCatalogDecidesTheNumberMaskAndDepartmentDigits() throws Exception {
        Config.paymentWorkFlow = "NumDocumentAndName";
        // DEP_NUM is optional with default 123456. The catalog's first item, INN, asks for four
        // department digits and a fixed number 77; PASS gives only a six-digit mask.
        server.reply("GetStepParams", getStepParamsReply("<Param nm=\"TYPE_DOC\" caption=\"Document\"/>"
                        + "<Param nm=\"DOC_NUM\" caption=\"Number\"/><Param nm=\"DEP_NUM\" needs=\"Optional\" default=\"123456\"/>",
                "<Catalog nm=\"TYPE_OF_NUMDOC\"><Item type=\"INN\" mask=\"[0-9]{10}\" len_dep_num=\"4\" fixnum=\"77\"/>"
                        + "<Item type=\"PASS\" mask=\"[0-9]{6}\"/></Catalog>"));
        server.reply("SetStepParams", String.format(SET_STEP_PARAMS_REPLY, ""));

        CustomParams form = open(CustomParams.class, pay());
        ScriptedServer.idleUntil(() -> form.layAccountHolder != null);
        // With INN selected first, the last four digits of the default 123456 are shown, which
        // gives "3456", next to the fixed "77".
        assertEquals("3456", text(form, R.id.lblAccYellow));
        assertEquals("77", text(form, R.id.lblAccBlue));

        form.findViewById(R.id.spin).performClick();
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Picks the second catalog entry, PASS, from the spinner's dialog list.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        EditText number = (EditText) form.findViewById(R.id.edtAcc);
        // Ten digits fail PASS's [0-9]{6}, so nothing is sent; the six digits entered next pass.
        number.setText("1234567890");
        ScriptedServer.tap(form.findViewById(R.id.btnNext));
        assertNull(server.request("SetStepParams"));
        number.setText("123456");
        ScriptedServer.tap(form.findViewById(R.id.btnNext));

        next(form);
        String setStep = server.request("SetStepParams");
        // PASS has no len_dep_num, so DEP_NUM is sent empty even though the field has a default.
        assertTrue(setStep, setStep.contains("<Param nm=\"TYPE_DOC\">PASS</Param>")
                && setStep.contains("<Param nm=\"DOC_NUM\">123456</Param>") && setStep.contains("<Param nm=\"DEP_NUM\"></Param>"));
    }

    /** The server's form has no barcodes to scan: its scan button is not shown. */
    @Test
    public void serverFormShowsNoScanButton() throws Exception {
        Config.paymentWorkFlow = "UtilityBill";
        server.reply("GetStepParams", getStepParamsReply("<Param nm=\"ACCOUNT\" caption=\"Account\"/>", ""));

        RegisterAddon form = open(RegisterAddon.class, pay());
        // Only a form that offers a scan button gets scanned barcodes; this UtilityBill form hides
        // it.
        assertEquals(View.GONE, form.findViewById(R.id.btnScaner).getVisibility());
    }

    /** Values the server refuses are not paid: its reason is shown and the form closes to the main menu. */
    @Test
    public void formRefusedByTheServerShowsItsReasonAndCloses() throws Exception {
        Config.paymentWorkFlow = "UtilityBill";
        server.reply("GetStepParams", getStepParamsReply("<Param nm=\"ACCOUNT\" caption=\"Account\"/>", ""));
        // Result code 15 with a reason text; the test expects that reason to appear in a
        // BasicDialog.
        server.reply("SetStepParams", "<SetStepParams MsgType=\"Response\" MsgNum=\"{MsgNum}\"><ResultCode>15</ResultCode>"
                + "<ResultStr>Wrong value of Account</ResultStr><SessionTimeout>900</SessionTimeout></SetStepParams>");

        RegisterAddon form = open(RegisterAddon.class, pay());
        ScriptedServer.idleUntil(() -> RegisterAddon.params != null && RegisterAddon.params.get(0).getEdt() != null);
        RegisterAddon.params.get(0).getEdt().setText("000");
        ScriptedServer.tap(form.findViewById(R.id.btnNext));
        // The refusal arrives with the reply, so the test waits until the latest dialog is a
        // BasicDialog.
        ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BasicDialog);

        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lblMessage)).getText().toString()
                .contains("Wrong value of Account"));
        ScriptedServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        // Pressing OK in the dialog both finishes the form and starts Mainmenu.
        assertTrue(form.isFinishing());
        assertEquals(Mainmenu.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 6: two barcodes fill the two form screens; the amount screen shows the amount plus the commission. */
    @Test
    public void scannedBarcodesFillTheFormAndTheAmountCarriesTheCommission() throws Exception {
        Config.paymentWorkFlow = "ScanBarCode";
        // A 2% commission; it is added on the amount screen.
        Config.commission = 0.02;
        // Region is a LIST field tied to the REGIONS catalog. The other nine fields are EDIT
        // fields named after the barcode parts: bcp_1_ names belong to the first barcode and
        // bcp_2_ names to the second.
        StringBuilder params = new StringBuilder("<Param nm=\"bcp_1_region\" caption=\"Region\" tp=\"LIST\" ctlg=\"REGIONS\"/>");
        for (String name : new String[]{"bcp_1_city", "bcp_1_recipient", "bcp_1_check_digit", "bcp_2_payment_type",
                "bcp_2_account", "bcp_2_date", "bcp_2_number", "bcp_2_amount", "bcp_2_check_digit"}) {
            params.append("<Param nm=\"").append(name).append("\" caption=\"").append(name).append("\" tp=\"EDIT\"/>");
        }
        server.reply("GetStepParams", getStepParamsReply(params.toString(),
                "<Catalog nm=\"REGIONS\"><Item code=\"30\" nm=\"North region\"/></Catalog>"));
        server.reply("SetStepParams", String.format(SET_STEP_PARAMS_REPLY, ""));

        CustomParams form = open(CustomParams.class, pay());
        ScriptedServer.idleUntil(() -> CustomParams.params != null && CustomParams.params.get(0).getButton() != null);
        // The first barcode's leading "30" picks the catalog region "North region", and "3456789"
        // fills the third field, bcp_1_recipient.
        scan(form, "301234567890");
        assertEquals("North region", CustomParams.params.get(0).getButton().getText().toString());
        assertEquals("3456789", CustomParams.params.get(2).getEdt().getText().toString());

        ScriptedServer.tap(form.findViewById(R.id.btnNext));
        // The second barcode fills the second screen; its amount field, at index 8, shows 14.70.
        scan(form, "0112345678901226004200014707");
        assertEquals("14.70", CustomParams.params.get(8).getEdt().getText().toString());
        ScriptedServer.tap(form.findViewById(R.id.btnNext));

        SumParam amount = open(SumParam.class, next(form));
        String setStep = server.request("SetStepParams");
        // The request carries the region code 30, the amount in minor units (1470), and
        // 1234567890.
        assertTrue(setStep, setStep.contains(">30<") && setStep.contains(">1470<") && setStep.contains(">1234567890<"));
        // A 2% commission on 14.70 is 0.294, shown as 0.3, and the total shown is 15.00.
        assertEquals("15", text(amount, R.id.edtSummRub));
        assertEquals("00", text(amount, R.id.edtSummCop));
        assertTrue(text(amount, R.id.commissionText).endsWith(" 0.3"));
    }

    /** Opens the scanner from the form, shows it the barcode and returns to the form. */
    private static void scan(CustomParams form, String code) {
        assertEquals(View.VISIBLE, form.findViewById(R.id.btnScaner).getVisibility());
        ScriptedServer.tap(form.findViewById(R.id.btnScaner));
        // Taken off the queue so that the same intent can both build the scanner and be answered
        // through receiveResult.
        Intent intent = shadowOf(form).getNextStartedActivity();
        ScanerActivity scanner = open(ScanerActivity.class, intent);
        Camera camera = Camera.open();
        // Delivers one camera preview frame built for the barcode at the camera's preview size;
        // the scanner finishes once the frame has been handled.
        scanner.previewCb.onPreviewFrame(ScanerActivityTest.frame(code, camera.getParameters().getPreviewSize()), camera);
        assertTrue(scanner.isFinishing());
        // Returns control to the form; the result delivered is RESULT_CANCELED with no data, so
        // the values checked afterwards do not come through this result.
        shadowOf(form).receiveResult(intent, Activity.RESULT_CANCELED, null);
    }

    /** Job 7: the prepaid card read on the chosen reader goes to the server, then a fixed amount is picked. */
    @Test
    public void prepaidCardIsReadSentAndToppedUpWithAFixedAmount() throws Exception {
        // A ROAM_DATA reader is expected to set Config.readerType to Controller.TYPE_5.
        SumParam amount = readPrepaidCard(ReaderType.ROAM_DATA, Controller.TYPE_5);

        ListView amounts = (ListView) amount.findViewById(R.id.list);
        // Five fixed top-up amounts are offered; picking the first one starts Reader with 1000 in
        // whole units.
        assertEquals(5, amounts.getAdapter().getCount());
        amounts.performItemClick(amounts.getAdapter().getView(0, null, amounts), 0, 0);
        Intent reader = shadowOf(amount).getNextStartedActivity();
        assertEquals(Reader.class.getName(), reader.getComponent().getClassName());
        assertEquals("1000", reader.getStringExtra("com.renmelio.acquiring.activity.Reader.summRub"));
    }

    /** The prepaid card swiped on the audio-jack reader, once it is plugged in, goes to the server as well. */
    @Test
    public void prepaidCardSwipedOnTheAudioJackReaderIsSentToTheServer() throws Exception {
        readPrepaidCard(ReaderType.SINGULAR, 2);
    }

    /**
     * Picks the only reader, of the given type, for a prepaid card payment, swipes the card on it
     * and returns the amount screen after checking that the card went to the server with its KSN.
     */
    private SumParam readPrepaidCard(ReaderType type, int readerType) throws Exception {
        // The single reader in Config.readers has name and number "7", so it is the only row in
        // the reader list.
        Config.paymentWorkFlow = "CardPrepaid";
        ArrayList<com.renmelio.acquiring.network.response.objects.Reader> readers = new ArrayList<>();
        readers.add(new com.renmelio.acquiring.network.response.objects.Reader().readerName("7")
                .readerNumber("7").readerType(type));
        Config.readers = readers;
        File card = folder.newFile();
        FileWriter writer = new FileWriter(card);
        // A key=value card description, holding among other things the KSN that the CARD parameter
        // must carry.
        writer.write("pan=4000123412341234\nexpiry=2812\nholder=DOE/JOHN\nentry=swipe\nksn=FFFF9876543210E00001\n");
        writer.close();
        // The path is published through the stub.card system property; tearDown clears it.
        System.setProperty("stub.card", card.getPath());
        ((AudioManager) AcquiringApplication.app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        server.reply("SetStepParams", String.format(SET_STEP_PARAMS_REPLY, ""));

        SelectReader select = open(SelectReader.class, pay());
        ListView list = (ListView) select.findViewById(R.id.lstReader);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The selected reader's type decides Config.readerType, and the callers pass the value
        // they expect for their reader type.
        assertEquals(readerType, Config.readerType);

        ActivateReader activate = open(ActivateReader.class, shadowOf(select).getNextStartedActivity());
        if (type == ReaderType.SINGULAR) {
            // The audio-jack reader starts only when it is plugged in.
            activate.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        }
        SumParam amount = open(SumParam.class, next(activate));
        String setStep = server.request("SetStepParams");
        // CARD begins with the reader number 7 and then the KSN from the card file, separated by
        // semicolons.
        assertTrue(setStep, setStep.contains("<Param nm=\"CARD\">7;FFFF9876543210E00001;"));
        // TransNum 8 is the counter stored in setUp, and the step name is the payment workflow.
        assertTrue(setStep, setStep.contains("<TransNum>8</TransNum>") && setStep.contains("<Step>CardPrepaid</Step>"));
        return amount;
    }

    /** Job 2: a registration whose register workflow names a step asks for the server's extra fields before the main menu. */
    @Test
    public void registrationWithARegisterStepFillsTheAddOnFormBeforeTheMainMenu() throws Exception {
        // RegisterAddon.enter is static and is cleared so that state from an earlier flow does not
        // affect this registration.
        RegisterAddon.enter = null;
        // The Register2 reply carries a Register workflow whose first step is ShopForm, which
        // makes the login open the add-on form before the main menu.
        server.reply("Register2", "<Register2 MsgType=\"Response\" MsgNum=\"{MsgNum}\">"
                + "<ResultCode>00</ResultCode><ResultStr>OK</ResultStr>"
                + "<Session>S-2</Session><SessionTimeout>900</SessionTimeout><OperDayNum>1</OperDayNum>"
                + "<ForceCloseOperDay>0</ForceCloseOperDay><ServerTime>17-12-2026 10:00:00</ServerTime>"
                + "<PaymentAdvice>NEVER</PaymentAdvice>"
                + "<Access count=\"1\"><Process nm=\"Payment\">1</Process></Access>"
                + "<Valuta code=\"978\" exp=\"2\" nm=\"EUR\" snm=\"ct\"/>"
                + "<WorkFlow><Payment fstep=\"CardAndSum\"><Catalogs count=\"1\"><Catalog nm=\"SHOPS\"/></Catalogs></Payment>"
                + "<Register fstep=\"ShopForm\"><Catalogs count=\"1\"><Catalog nm=\"SHOPS\"/></Catalogs></Register></WorkFlow>"
                + "</Register2>");
        server.reply("GetStepParams", getStepParamsReply("<Param nm=\"SHOP\" caption=\"Shop\" mask=\".{2,40}\"/>", ""));
        server.reply("SetStepParams", String.format(SET_STEP_PARAMS_REPLY, ""));

        Intent register = new Intent(AcquiringApplication.app, LoginExtended.class);
        // The workflow extra set to "register", together with a KSN, makes LoginExtended send a
        // registration rather than open a session.
        register.putExtra("com.renmelio.acquiring.activity.MasterForm.workflow", "register");
        register.putExtra("com.renmelio.acquiring.activity.MasterForm.ksn", "FFFF9876543210E00001");
        Login login = Robolectric.buildActivity(LoginExtended.class, register).setup().get();
        ((EditText) login.findViewById(R.id.edtLogin)).setText("cashier");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("secret");
        ScriptedServer.tap(login.findViewById(R.id.btnNext));

        RegisterAddon form = open(RegisterAddon.class, next(login));
        ScriptedServer.idleUntil(() -> RegisterAddon.params != null && RegisterAddon.params.get(0).getEdt() != null);
        assertTrue(server.request("GetStepParams").contains("<TypeWorkFlow>Register</TypeWorkFlow>"));
        // "Corner shop" is 11 characters, which fits the .{2,40} mask, so Next sends it.
        RegisterAddon.params.get(0).getEdt().setText("Corner shop");
        ScriptedServer.tap(form.findViewById(R.id.btnNext));

        // After the add-on form, the flow goes on to Mainmenu and the form finishes.
        assertEquals(Mainmenu.class.getName(), next(form).getComponent().getClassName());
        assertTrue(server.request("SetStepParams").contains("Corner shop"));
        assertTrue(form.isFinishing());
    }
}
