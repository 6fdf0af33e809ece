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

            Config.readers = new java.util.ArrayList<com.renmelio.acquiring.network.response.objects.Reader>();
            Config.readers.add(new com.renmelio.acquiring.network.response.objects.Reader().readerName("R-1")
                    .readerType(com.renmelio.acquiring.network.response.enums.ReaderType.CCT_RED));
            shadowOf(AcquiringApplication.app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
            android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
            shadowOf(adapter).setEnabled(true);
            android.bluetooth.BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
            shadowOf(device).setName("Reader");
            shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(device));
            File card = File.createTempFile("card", ".properties");
            Files.write(card.toPath(), "pan=4000123412341234\nexpiry=2812\nholder=DOE/JOHN\nentry=chip\naid=A0000000031010\nlabel=VISA\nksn=FFFF9876543210E00001\n".getBytes());
            System.setProperty("stub.card", card.getPath());

            Type type = Robolectric.buildActivity(Type.class).setup().get();
            ScriptedServer.tap(type.findViewById(R.id.layType0));
            final SumParam sum = Robolectric.buildActivity(SumParam.class, shadowOf(type).getNextStartedActivity()).setup().get();
            ((EditText) sum.findViewById(R.id.edtSummRub)).setText("150");
            ((EditText) sum.findViewById(R.id.edtSummCop)).setText("50");
            ScriptedServer.tap(sum.findViewById(R.id.btnNext));
            Intent toReader = shadowOf(sum).getNextStartedActivity();
            System.out.println("DBG toReader " + toReader);
            final Reader reader = Robolectric.buildActivity(Reader.class, toReader).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
            ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnPay) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.btnPay).performClick();
            ScriptedServer.idleUntil(() -> shadowOf(reader).peekNextStartedActivity() != null);
            final Intent[] found = new Intent[1];
            ScriptedServer.idleUntil(() -> {
                Intent i = shadowOf(reader).getNextStartedActivity();
                if (i != null) System.out.println("DBG reader started " + i);
                if (i != null && i.getComponent().getClassName().contains("Mannual")) found[0] = i;
                return found[0] != null;
            });
            Intent toMannual = found[0];
            final Mannual mannual = Robolectric.buildActivity(Mannual.class, toMannual).setup().get();
            ScriptedServer.idleUntil(() -> shadowOf(mannual).peekNextStartedActivity() != null);
            Intent toSign = shadowOf(mannual).getNextStartedActivity();
            System.out.println("DBG toSign " + toSign + " showSign=" + Config.showSign);
            final Sign sign = (Sign) Robolectric.buildActivity(SignExtended.class, toSign).setup().get();
            android.view.View pad = ((android.view.ViewGroup) sign.findViewById(R.id.laySignPad)).getChildAt(0);
            ScriptedServer.touch(pad, android.view.MotionEvent.ACTION_DOWN, 10, 10);
            ScriptedServer.touch(pad, android.view.MotionEvent.ACTION_UP, 90, 20);
            ScriptedServer.tap(sign.findViewById(R.id.btnSign));
            final long until1 = System.currentTimeMillis() + 2000;
            ScriptedServer.idleUntil(() -> System.currentTimeMillis() > until1);
            System.out.println("DBG after sign " + shadowOf(sign).getNextStartedActivity());
            reader.finish();

            Type type2 = Robolectric.buildActivity(Type.class).setup().get();
            ScriptedServer.tap(type2.findViewById(R.id.layType1));
            Reader reader2 = ReversalTest.next(type2, Reader.class);
            ReversalTest.typeLastDigits("1234");
            final Reversal reversal = ReversalTest.next(reader2, Reversal.class);
            System.out.println("DBG cancel list " + reversal.items);
            ReversalTest.pick((ListView) reversal.findViewById(R.id.lstTransactions), 0);
            ScriptedServer.tap(reversal.btnNext);
            ScriptedServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
            ScriptedServer.idleUntil(() -> shadowOf(reversal).peekNextStartedActivity() != null);
            System.out.println("DBG after cancel " + shadowOf(reversal).getNextStartedActivity());

            Type type3 = Robolectric.buildActivity(Type.class).setup().get();
            ScriptedServer.tap(type3.findViewById(R.id.layType3));
            ScriptedServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
            ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ReconcilationDialog);
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            System.out.println("DBG recon " + ((TextView) d.findViewById(R.id.lblPaySumm)).getText() + " / " + ((TextView) d.findViewById(R.id.lblCancelSumm)).getText());
        } finally {
            py.destroy();
            System.out.println("DBG PY:\n" + new String(Files.readAllBytes(new File("/tmp/w2jpy.log").toPath())));
        }
    }
}
