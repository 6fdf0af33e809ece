package com.renmelio.acquiring.activity;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.data.Model;
import com.renmelio.gui.ReconcilationDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZzW2jServerPyTest {
    @Test
    public void run() throws Exception {
        java.net.ServerSocket probe = new java.net.ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        Process py = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "" + port).redirectErrorStream(true)
                .redirectOutput(new File("/tmp/w2jpy.log")).start();
        Thread.sleep(1500);
        try {
            AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE).edit()
                    .putString("server", "http://127.0.0.1:" + port).commit();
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

            Type type = Robolectric.buildActivity(Type.class).setup().get();
            ScriptedServer.tap(type.findViewById(R.id.layType5));
            final SumParam sum = Robolectric.buildActivity(SumParam.class, shadowOf(type).getNextStartedActivity()).setup().get();
            ((EditText) sum.findViewById(R.id.edtSummRub)).setText("150");
            ((EditText) sum.findViewById(R.id.edtSummCop)).setText("25");
            ScriptedServer.tap(sum.findViewById(R.id.btnNext));
            ScriptedServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
            ScriptedServer.idleUntil(() -> shadowOf(sum).peekNextStartedActivity() != null);
            System.out.println("DBG after cash " + shadowOf(sum).getNextStartedActivity());

            Type type2 = Robolectric.buildActivity(Type.class).setup().get();
            ScriptedServer.tap(type2.findViewById(R.id.layType2));
            ReturnChoice choice = ReversalTest.next(type2, ReturnChoice.class);
            choice.findViewById(R.id.layType1).performClick();
            DateReturnCash date = ReversalTest.next(choice, DateReturnCash.class);
            date.findViewById(R.id.btnNext).performClick();
            final Return refund = ReversalTest.next(date, Return.class);
            ScriptedServer.idleUntil(() -> refund.tr_items.size() > 0);
            System.out.println("DBG items " + refund.tr_items.size());
            ReversalTest.pick((ListView) refund.findViewById(R.id.lstTransactions), 0);
            ScriptedServer.tap(refund.btnNext);
            final long until2 = System.currentTimeMillis() + 2000;
            ScriptedServer.idleUntil(() -> System.currentTimeMillis() > until2);
            System.out.println("DBG refund dialog " + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lblMessage)).getText());

            Type type3 = Robolectric.buildActivity(Type.class).setup().get();
            ScriptedServer.tap(type3.findViewById(R.id.layType3));
            ScriptedServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
            ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ReconcilationDialog);
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            System.out.println("DBG recon " + d + " " + ((TextView) d.findViewById(R.id.lblPaySumm)).getText() + " / " + ((TextView) d.findViewById(R.id.lblRefundSumm)).getText());
        } finally {
            py.destroy();
            System.out.println("DBG PY:\n" + new String(Files.readAllBytes(new File("/tmp/w2jpy.log").toPath())));
        }
    }
}
