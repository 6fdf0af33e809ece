/*
 * Exercises the fiscal printer flows screen by screen: pairing a Bluetooth printer in settings,
 * paying cash and printing its receipt, and reprinting a refund after a print error. It also
 * covers printing from history fiscally once and then as copies, closing an over-long shift with a
 * Z report, and X and Z reports. setUp scripts approved Payment and Fiscal replies, stores server
 * and counter preferences, opens a session, and sets EUR with two decimals. It also registers one
 * bonded Bluetooth device. Tests seed sales through storeCashSale and an optional shift state
 * file. They judge the output by matching printed() text, and the server side by the request
 * bodies.
 */
package com.renmelio.acquiring.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.DatabaseManager;
import com.renmelio.acquiring.data.Model;
import com.renmelio.acquiring.data.Transaction;
import com.renmelio.gui.BasicDialog;
import com.renmelio.gui.BasicDialogTwoButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 8 and 15 to 17 through the screens, with the driver stand-in writing what it prints to
 * fptr_output.txt in the app's files dir and the fiscal data reported to a scripted server.
 */
@RunWith(RobolectricTestRunner.class)
public class FiscalPrinterTest {

    /**
     * Both replies approve, and they are registered once in setUp for every test.
     */
    private static final String CASH_REPLY = "<Payment MsgType=\"Response\" MsgNum=\"{MsgNum}\">"
            + "<ResultCode>00</ResultCode><ResultStr>Approved</ResultStr><SessionTimeout>900</SessionTimeout>"
            + "<AuthCode>123456</AuthCode><RRN>000000000001</RRN></Payment>";
    private static final String FISCAL_REPLY = "<Fiscal MsgType=\"Response\" MsgNum=\"{MsgNum}\">"
            + "<ResultCode>00</ResultCode><ResultStr>Approved</ResultStr><SessionTimeout>900</SessionTimeout></Fiscal>";

    private ScriptedServer server;
    /**
     * The printed text is read back from this file. The shift state file is kept beside it under
     * the same name with ".state" added.
     */
    private File output;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedServer();
        server.reply("Payment", CASH_REPLY);
        server.reply("Fiscal", FISCAL_REPLY);
        AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server", server.url()).putInt("OperDay", 3).putInt("TransNum", 8).commit();
        AcquiringApplication.app.initNetworkBlock();
        AcquiringApplication.model = new Model();
        Config.isAlive = true;
        Config.showSign = false;
        // Turns on cash payment and the printer functions that the tiles and buttons used below
        // depend on.
        Config.processes.payCash = 1;
        Config.processes.addPrinter = 1;
        Config.processes.funcPrinter = 1;
        Config.currency.setCode("978");
        // An exponent of 2 is why 150 units and 25 cents are sent as 15025 minor units.
        Config.currency.setExponent(2);
        Config.currency.setName("EUR");
        Login.Session = "S-1";
        Login.OpLogin = "cashier";
        Login.sess_end = System.currentTimeMillis() + 600000L;
        output = new File(AcquiringApplication.app.getFilesDir(), "fptr_output.txt");

        // BLUETOOTH_CONNECT is granted so reading device names and bonded devices is allowed on
        // recent Android levels.
        shadowOf(AcquiringApplication.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("FPrint-11");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // This single bonded device is the paired printer the device list offers.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Stores the printer's name and MAC as if it had been picked in settings, for tests that skip
     * the pairing screens.
     */
    private void savePrinter() {
        AcquiringApplication.app.getSharedPreferences(Type.PREFS, Context.MODE_PRIVATE).edit()
                .putString(MenuSettings.prefsPrinterName, "FPrint-11")
                .putString(MenuSettings.prefsPrinterMac, "00:11:22:33:44:55").commit();
    }

    @Test
    public void printerIsSetUpFromSettingsByPickingAPairedDevice() throws Exception {
        MenuSettings settings = Robolectric.buildActivity(MenuSettings.class).setup().get();
        ScriptedServer.tap(settings.findViewById(R.id.register));
        Intent toList = shadowOf(settings).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), toList.getComponent().getClassName());

        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, toList).setup().get();
        ListView devices = (ListView) list.findViewById(R.id.listDevices);
        shadowOf(devices).populateItems();
        // Clicking the item finishes the list, as asserted next, with the chosen device's result.
        shadowOf(devices).performItemClick(1);
        assertTrue(list.isFinishing());
        // Robolectric does not pass the list's result back on its own, so it is handed to settings
        // manually. The poll then waits for the printer row to appear.
        shadowOf(settings).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        ScriptedServer.idleUntil(() -> settings.findViewById(R.id.printer).getVisibility() == android.view.View.VISIBLE);

        assertEquals("FPrint-11", ((TextView) settings.findViewById(R.id.lblprinter)).getText().toString());
        assertEquals("00:11:22:33:44:55", settings.getSharedPreferences(Type.PREFS, Context.MODE_PRIVATE)
                .getString(MenuSettings.prefsPrinterMac, null));
    }

    @Test
    public void newPrinterIsReturnedOnlyWhenItsOwnBondingEnds() throws Exception {
        MenuSettings settings = Robolectric.buildActivity(MenuSettings.class).setup().get();
        ScriptedServer.tap(settings.findViewById(R.id.register));
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(printer).setName("FPrint-22");
        // An ACTION_FOUND broadcast adds a discovered, unbonded printer, and the main looper is
        // idled so the receiver runs first.
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        shadowOf(Looper.getMainLooper()).idle();
        ListView devices = (ListView) list.findViewById(R.id.listDevices);
        shadowOf(devices).populateItems();
        // The click on position 3 must start bonding the newly found printer; the address returned
        // at the end confirms which device was chosen.
        shadowOf(devices).performItemClick(3);

        // A bond change for another address must leave the list open, since only the chosen
        // printer's own bonding may end it.
        list.sendBroadcast(bondChange(adapter.getRemoteDevice("00:11:22:33:44:77")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.isFinishing());

        list.sendBroadcast(bondChange(printer));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isFinishing());
        assertEquals("00:11:22:33:44:66", shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
    }

    /**
     * Builds a bond-state change from BONDING to BONDED for the given device.
     */
    private static Intent bondChange(BluetoothDevice device) {
        return new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
    }

    @Test
    public void cashSaleIsPaidAndItsFiscalReceiptPrinted() throws Exception {
        savePrinter();
        Type type = Robolectric.buildActivity(Type.class).setup().get();
        // The layType5 tile starts the amount screen for the cash sale, which is checked below by
        // the Cash flag in the request.
        ScriptedServer.tap(type.findViewById(R.id.layType5));
        SumParam sum = Robolectric.buildActivity(SumParam.class, shadowOf(type).getNextStartedActivity()).setup().get();
        ((EditText) sum.findViewById(R.id.edtSummRub)).setText("150");
        ((EditText) sum.findViewById(R.id.edtSummCop)).setText("25");
        ScriptedServer.tap(sum.findViewById(R.id.btnNext));
        // The amount has to be confirmed in the dialog before Payment is sent.
        ScriptedServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        ScriptedServer.idleUntil(() -> shadowOf(sum).peekNextStartedActivity() != null);

        String payment = server.request("Payment");
        // 150 and 25 become 15025 at exponent 2, and TransNum 8 comes from the stored counter.
        assertTrue(payment, payment.contains("<TransNum>8</TransNum>") && payment.contains("<TransAmount>15025</TransAmount>")
                && payment.contains("<Cash>true</Cash>"));
        Result result = Robolectric.buildActivity(Result.class, shadowOf(sum).getNextStartedActivity()).setup().get();
        // 15025 minor units at exponent 2 are shown as 150.25, followed by the currency name.
        assertEquals("150.25 EUR", ((TextView) result.findViewById(R.id.textSumma)).getText().toString());

        ScriptedServer.tap(result.findViewById(R.id.btnCheck));
        // The main looper is advanced by 500 ms so that delayed work posted by the print tap runs
        // before the Fiscal request is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ScriptedServer.idleUntil(() -> server.request("Fiscal") != null);
        // The expected receipt has a sale header, the service line, then total and cash lines both
        // equal to 150.25.
        assertTrue(printed(), printed().matches("(?s)\\s*КАССОВЫЙ ЧЕК ПРИХОД\nУслуга\n.*\nИТОГ +=150\\.25\nНАЛИЧНЫМИ +=150\\.25\n.*"));
        String fiscal = server.request("Fiscal");
        assertTrue(fiscal, fiscal.contains("<TransNum>8</TransNum>") && fiscal.contains("<TransAmount>15025</TransAmount>"));
    }

    @Test
    public void cashRefundReceiptPrintedAgainAfterAPrinterErrorIsStillARefund() throws Exception {
        savePrinter();
        storeCashSale("150.50");
        // The Result screen is opened directly for the stored 150.50 sale. Type 5 is passed in
        // with the amount as a single summAmmount extra.
        Intent refund = new Intent(AcquiringApplication.app, Result.class).putExtra("com.renmelio.acquiring.activity.Reader.type", 5)
                .putExtra("com.renmelio.acquiring.activity.Mannual.summAmmount", "150.50");
        Result result = Robolectric.buildActivity(Result.class, refund).setup().get();
        // A directory created at the output file's path makes writing the receipt fail. That
        // failure brings up the two-button dialog whose OK button reads _repeat.
        assertTrue(output.mkdirs());
        ScriptedServer.tap(result.findViewById(R.id.btnCheck));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BasicDialogTwoButton);
        Button repeat = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.btnOk);
        assertEquals(result.getString(R.string._repeat), repeat.getText().toString());

        // Removing the directory lets the repeated print write the file.
        assertTrue(output.delete());
        ScriptedServer.tap(repeat);
        ScriptedServer.idleUntil(() -> server.request("Fiscal") != null);
        // The reprinted receipt must still carry the refund header, not the sale header.
        assertTrue(printed(), printed().matches("(?s)\\s*КАССОВЫЙ ЧЕК ВОЗВРАТ ПРИХОДА\nУслуга\n.*\nИТОГ +=150\\.50\n.*"));
    }

    @Test
    public void receiptIsPrintedFromHistoryOnceFiscallyThenAsCopies() throws Exception {
        savePrinter();
        storeCashSale("150.00");

        MannualStatus status = printFromHistory();
        ScriptedServer.idleUntil(() -> server.request("Fiscal") != null);
        assertTrue(printed(), printed().matches("(?s)\\s*КАССОВЫЙ ЧЕК ПРИХОД\nУслуга\n.*\nИТОГ +=150\\.00\nНАЛИЧНЫМИ +=150\\.00\n.*"));
        // The history print reports the stored sale's number 7, not the counter's 8.
        assertTrue(server.request("Fiscal"), server.request("Fiscal").contains("<TransNum>7</TransNum>"));

        String fiscalReceipt = printed();
        ScriptedServer.tap(status.findViewById(R.id.layType1));
        ScriptedServer.idleUntil(() -> printed().contains("КОПИЯ ЧЕКА"));
        // Only the text appended after the fiscal receipt is checked. It must show the same total
        // with the copy marker and no fiscal receipt header.
        String copy = printed().substring(fiscalReceipt.length());
        assertTrue(copy, copy.matches("(?s).*ИТОГ +=150\\.00\n.*КОПИЯ ЧЕКА.*") && !copy.contains("КАССОВЫЙ ЧЕК"));
    }

    @Test
    public void receiptFromHistoryRefusedForAnOverlongShiftIsPrintedFiscallyAfterTheZReport() throws Exception {
        savePrinter();
        // Writes an open shift with one sale of 4000 minor units, or 40.00, that started 25 × 60 ×
        // 60 × 1000 = 90,000,000 ms, or 25 hours, ago.
        Files.write(new File(output.getPath() + ".state").toPath(), ("sessionOpened=true\nsellCount=1\nsellSum=4000\ncashSum=4000\n"
                + "sessionStart=" + (System.currentTimeMillis() - 25L * 60 * 60 * 1000) + "\n").getBytes(StandardCharsets.UTF_8));
        storeCashSale("150.00");

        MannualStatus status = printFromHistory();
        // The over-long shift makes the printer refuse the receipt, and a one-button dialog offers
        // the Z report instead.
        ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BasicDialog);
        Button zReport = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.btnOk);
        assertEquals(status.getString(R.string.Z_report_button), zReport.getText().toString());
        ScriptedServer.tap(zReport);
        ScriptedServer.idleUntil(() -> printed().contains("СМЕНА ЗАКРЫТА"));

        ScriptedServer.tap(status.findViewById(R.id.layType1));
        // The wait ends on either outcome, so a copy printed by mistake fails the match below
        // instead of timing out.
        ScriptedServer.idleUntil(() -> lastSuccess() == 7 || printed().contains("КОПИЯ ЧЕКА"));
        assertTrue(printed(), printed().matches("(?s).*СМЕНА ЗАКРЫТА\n-+\n\\s*КАССОВЫЙ ЧЕК ПРИХОД\n.*ИТОГ +=150\\.00\n.*")
                && !printed().contains("КОПИЯ ЧЕКА"));
    }

    @Test
    public void receiptFromHistoryReportsTheExactSumInMinorUnits() throws Exception {
        savePrinter();
        storeCashSale("4.20");

        MannualStatus status = printFromHistory();
        // LastSuccess reaching 7 shows the Fiscal reply for the stored sale has been handled.
        ScriptedServer.idleUntil(() -> lastSuccess() == 7);
        // 4.20 at exponent 2 must be sent as exactly 420 minor units.
        assertTrue(server.request("Fiscal"), server.request("Fiscal").contains("<TransAmount>420</TransAmount>"));
    }

    /** Opens the stored sale from the history list and taps its print tile. */
    private static MannualStatus printFromHistory() {
        // Item 0 is the only stored sale. Its detail screen is built from the intent the history
        // list started.
        Status history = Robolectric.buildActivity(Status.class).setup().get();
        shadowOf((ListView) history.findViewById(R.id.lstTransactions)).performItemClick(0);
        MannualStatus status = Robolectric.buildActivity(MannualStatus.class, shadowOf(history).getNextStartedActivity()).setup().get();
        ScriptedServer.tap(status.findViewById(R.id.layType1));
        return status;
    }

    /** The number of the last transaction the server approved, written once its reply is handled. */
    private static int lastSuccess() {
        // Returns 0 when nothing has been written yet, which differs from the stored sale's number
        // 7.
        return AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE).getInt("LastSuccess", 0);
    }

    @Test
    public void xReportCountsTheShiftAndZReportClosesIt() throws Exception {
        savePrinter();
        // The sale is built in memory and passed in the intent, not stored, so its print only
        // serves to open a shift with one sale.
        Transaction sale = new Transaction(5, System.currentTimeMillis(), "", "150.00", 0, "3", "7", "cashier");
        MannualStatus status = Robolectric.buildActivity(MannualStatus.class,
                new Intent().putExtra(MannualStatus.PARAMETER_TRANSACTION, sale)).setup().get();
        ScriptedServer.tap(status.findViewById(R.id.layType1));
        ScriptedServer.idleUntil(() -> printed().contains("ИТОГ"));

        Type type = Robolectric.buildActivity(Type.class).setup().get();
        // The layType6 tile must lead to PrinterReportType. There, layType0 prints the X report
        // and layType1 the Z report.
        ScriptedServer.tap(type.findViewById(R.id.layType6));
        Intent toReports = shadowOf(type).getNextStartedActivity();
        assertEquals(PrinterReportType.class.getName(), toReports.getComponent().getClassName());
        PrinterReportType reports = Robolectric.buildActivity(PrinterReportType.class, toReports).setup().get();

        ScriptedServer.tap(reports.findViewById(R.id.layType0));
        ScriptedServer.idleUntil(() -> printed().contains("ОТЧЕТ БЕЗ ГАШЕНИЯ"));
        ScriptedServer.tap(reports.findViewById(R.id.layType1));
        ScriptedServer.idleUntil(() -> printed().contains("СМЕНА ЗАКРЫТА"));
        // The same shift block, shift 1 with one sale of 150.00, must appear in both the X report
        // and the Z report.
        String shift = "СМЕНА +1\nЧЕКОВ ПРИХОДА +1\nПРИХОД +=150\\.00\n.*";
        assertTrue(printed(), printed().matches("(?s).*ОТЧЕТ БЕЗ ГАШЕНИЯ\n" + shift + "ОТЧЕТ О ЗАКРЫТИИ СМЕНЫ\n" + shift + "СМЕНА ЗАКРЫТА\n.*"));

        String afterZ = printed();
        ScriptedServer.tap(reports.findViewById(R.id.layType1));
        // A second Z report with the shift already closed must leave the printed text unchanged.
        assertEquals(afterZ, printed());
    }

    @Test
    public void shiftOverADayIsClosedWithTheOfferedZReportBeforeTheReceiptPrints() throws Exception {
        savePrinter();
        Files.write(new File(output.getPath() + ".state").toPath(), ("sessionOpened=true\nsellCount=1\nsellSum=4000\ncashSum=4000\n"
                + "sessionStart=" + (System.currentTimeMillis() - 25L * 60 * 60 * 1000) + "\n").getBytes(StandardCharsets.UTF_8));
        storeCashSale("150.25");
        Intent cash = new Intent(AcquiringApplication.app, Result.class).putExtra("com.renmelio.acquiring.activity.Reader.type", 5)
                .putExtra("com.renmelio.acquiring.activity.Mannual.summRub", "150").putExtra("com.renmelio.acquiring.activity.Mannual.summCop", "25");
        Result result = Robolectric.buildActivity(Result.class, cash).setup().get();
        ScriptedServer.tap(result.findViewById(R.id.btnCheck));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BasicDialogTwoButton);
        Button zReport = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.btnOk);
        assertEquals(result.getString(R.string.Z_report_button), zReport.getText().toString());
        // Nothing may be printed before the offered Z report is accepted.
        assertEquals("", printed());

        ScriptedServer.tap(zReport);
        ScriptedServer.idleUntil(() -> printed().contains("СМЕНА ЗАКРЫТА"));
        // The Z report counts the 40.00 sale from the state file, not the stored 150.25 sale.
        assertTrue(printed(), printed().matches("(?s)\\s*ОТЧЕТ О ЗАКРЫТИИ СМЕНЫ\nСМЕНА +1\nЧЕКОВ ПРИХОДА +1\nПРИХОД +=40\\.00\n.*"));
        ScriptedServer.tap(result.findViewById(R.id.btnCheck));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ScriptedServer.idleUntil(() -> printed().contains("КАССОВЫЙ ЧЕК"));
        // After the Z report, the retried receipt follows the closing line and a separator. It is
        // numbered as receipt 1 of shift 2.
        assertTrue(printed(), printed().matches("(?s).*СМЕНА ЗАКРЫТА\n-+\n\\s*КАССОВЫЙ ЧЕК ПРИХОД\n.*ИТОГ +=150\\.25\n.*СМЕНА 2 ЧЕК 1.*"));
    }

    /** A cash sale paid and stored as number 7 of day 3, its receipt not printed yet. */
    private static void storeCashSale(String amount) {
        Transaction sale = new Transaction(5, System.currentTimeMillis(), "", amount, 0, "3", "7", "cashier");
        // The sale is marked successful and given its currency name before it is written.
        sale.setSuccessful(true);
        sale.setCurrencyName("EUR");
        DatabaseManager database = DatabaseManager.getInstance(AcquiringApplication.app);
        // The database is opened only around the single insert and closed right after it.
        database.openDatabase();
        database.addTransaction(sale);
        database.closeDatabase();
    }

    private String printed() throws Exception {
        // Returns an empty string while no output file exists, so tests can assert that nothing
        // has been printed.
        return output.isFile() ? new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8) : "";
    }
}
