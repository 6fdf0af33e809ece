package com.renmelio.acquiring.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.data.Model;
import com.renmelio.acquiring.data.Transaction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the screens' printer path against the driver stand-in, which writes what it prints to
 * fptr_output.txt in the app's files dir. The network is off, so the fiscal data is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class FiscalPrinterTest {

    private File output;

    @Before
    public void setUp() {
        AcquiringApplication.app.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit()
                .putString(MenuSettings.prefsPrinterName, "FPrint-11")
                .putString(MenuSettings.prefsPrinterMac, "00:11:22:33:44:55").commit();
        shadowOf((ConnectivityManager) AcquiringApplication.app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        AcquiringApplication.model = new Model();
        Config.isAlive = true;
        Login.sess_end = System.currentTimeMillis() + 600000L;
        output = new File(AcquiringApplication.app.getFilesDir(), "fptr_output.txt");
    }

    @Test
    public void cashReceiptIsCountedByXReportAndClosedByZReport() throws Exception {
        Transaction sale = new Transaction(5, System.currentTimeMillis(), null, "15000");
        sale.setCash("cash");
        sale.setTransNum("7");
        Intent intent = new Intent(AcquiringApplication.app, MannualStatus.class)
                .putExtra(MannualStatus.PARAMETER_TRANSACTION, sale);
        MannualStatus status = Robolectric.buildActivity(MannualStatus.class, intent).setup().get();
        ScriptedServer.tap(status.findViewById(R.id.layType1));
        ScriptedServer.idleUntil(() -> printed().contains("ИТОГ"));
        assertTrue(printed(), printed().matches("(?s)\\s*КАССОВЫЙ ЧЕК ПРИХОД\nУслуга\n.*\nИТОГ +=150\\.00\nНАЛИЧНЫМИ +=150\\.00\n.*"));

        PrinterReportType reports = Robolectric.buildActivity(PrinterReportType.class).setup().get();
        ScriptedServer.tap(reports.findViewById(R.id.layType0));
        ScriptedServer.idleUntil(() -> printed().contains("ОТЧЕТ БЕЗ ГАШЕНИЯ"));
        ScriptedServer.tap(reports.findViewById(R.id.layType1));
        ScriptedServer.idleUntil(() -> printed().contains("СМЕНА ЗАКРЫТА"));
        String shift = "СМЕНА +1\nЧЕКОВ ПРИХОДА +1\nПРИХОД +=150\\.00\n.*";
        assertTrue(printed(), printed().matches("(?s).*ОТЧЕТ БЕЗ ГАШЕНИЯ\n" + shift + "ОТЧЕТ О ЗАКРЫТИИ СМЕНЫ\n" + shift + "СМЕНА ЗАКРЫТА\n.*"));

        String afterZ = printed();
        ScriptedServer.tap(reports.findViewById(R.id.layType1));
        assertEquals(afterZ, printed());
    }

    private String printed() throws Exception {
        return output.isFile() ? new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8) : "";
    }
}
