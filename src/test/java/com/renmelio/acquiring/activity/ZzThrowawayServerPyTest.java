package com.renmelio.acquiring.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.data.Model;
import com.renmelio.gui.BasicDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZzThrowawayServerPyTest {
    @Test
    public void run() throws Exception {
        Process py = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "18791").redirectErrorStream(true)
                .redirectOutput(new File("/tmp/h8py.log")).start();
        Thread.sleep(1500);
        try {
            AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE).edit()
                    .putString("server", "http://127.0.0.1:18791")
                    .putString(MenuSettings.prefsPrinterName, "FPrint-11")
                    .putString(MenuSettings.prefsPrinterMac, "00:11:22:33:44:55").commit();
            AcquiringApplication.app.initNetworkBlock();
            AcquiringApplication.model = new Model();
            Config.isAlive = true;
            final LoginExtended login = Robolectric.buildActivity(LoginExtended.class).setup().get();
            ((EditText) login.findViewById(R.id.edtLogin)).setText("cashier1");
            EditText password = (EditText) login.findViewById(R.id.edtPassword);
            password.setText("secret1");
            password.onEditorAction(EditorInfo.IME_ACTION_DONE);
            ScriptedServer.idleUntil(() -> login.isFinishing());
            final long until = System.currentTimeMillis() + 3000;
            ScriptedServer.idleUntil(() -> System.currentTimeMillis() > until);
            System.out.println("DBG after login " + shadowOf(login).getNextStartedActivity() + " " + shadowOf(login).getNextStartedActivity());
            System.out.println("DBG login session=" + Login.Session + " cash=" + Config.processes.payCash + " mobile=" + Config.processes.personalAccount + " func=" + Config.processes.funcPrinter + " cur=" + Config.currency.getName());

            Type type = Robolectric.buildActivity(Type.class).setup().get();
            ScriptedServer.tap(type.findViewById(R.id.layType5));
            final SumParam sum = Robolectric.buildActivity(SumParam.class, shadowOf(type).getNextStartedActivity()).setup().get();
            ((EditText) sum.findViewById(R.id.edtSummRub)).setText("150");
            ((EditText) sum.findViewById(R.id.edtSummCop)).setText("25");
            ScriptedServer.tap(sum.findViewById(R.id.btnNext));
            ScriptedServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
            ScriptedServer.idleUntil(() -> shadowOf(sum).peekNextStartedActivity() != null);
            Intent toResult = shadowOf(sum).getNextStartedActivity();
            System.out.println("DBG toResult=" + toResult + " next=" + shadowOf(sum).peekNextStartedActivity() + " dialog=" + ShadowDialog.getLatestDialog());
            if (!toResult.getComponent().getClassName().contains("Result")) toResult = shadowOf(sum).getNextStartedActivity();
            final Result result = Robolectric.buildActivity(Result.class, toResult).setup().get();
            ScriptedServer.tap(result.findViewById(R.id.btnCheck));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            ScriptedServer.idleUntil(() -> result.isFinishing());
            System.out.println("DBG result finishing=" + result.isFinishing() + " dialog=" + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lblMessage)).getText());

            ScriptedServer.tap(type.findViewById(R.id.layTypePersonalAccount));
            final SumParamPersonalAccount pa = Robolectric.buildActivity(SumParamPersonalAccount.class, shadowOf(type).getNextStartedActivity()).setup().get();
            ((EditText) pa.findViewById(R.id.edtSummRub)).setText("20");
            ((EditText) pa.findViewById(R.id.edtSummCop)).setText("00");
            ((EditText) pa.findViewById(R.id.edtPhone)).setText("375291234567");
            ScriptedServer.tap(pa.findViewById(R.id.btnNext));
            ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BasicDialog);
            System.out.println("DBG pa dialog=" + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lblMessage)).getText());
            ScriptedServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
            Intent toConfirm = shadowOf(pa).getNextStartedActivity();
            System.out.println("DBG toConfirm=" + toConfirm);
            final MobilePaymentConfirmActivity confirm = Robolectric.buildActivity(MobilePaymentConfirmActivity.class, toConfirm).setup().get();
            ((EditText) confirm.findViewById(R.id.edtEmail)).setText("buyer@example.com");
            ScriptedServer.tap(confirm.findViewById(R.id.btnNext));
            ScriptedServer.idleUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null);
            System.out.println("DBG toResult2=" + shadowOf(confirm).peekNextStartedActivity());
            Thread.sleep(300);
        } finally {
            py.destroy();
            System.out.println("DBG PY:\n" + new String(Files.readAllBytes(new File("/tmp/h8py.log").toPath())));
        }
    }
}
