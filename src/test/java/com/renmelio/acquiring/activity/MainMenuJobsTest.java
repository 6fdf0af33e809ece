/*
 * Starts every test at Mainmenu, with a session faked through Login's static fields and a scripted
 * server, then follows one job through the screens it opens. Tapping a grid tile captures the
 * intent started for a result. The test builds each next activity itself, and where screens report
 * back it passes result codes and intents up the chain by hand. Covered are a language change with
 * its re-login, the alternative menu's language button, password changes and their local checks,
 * the user, help and contacts screens, and exit, which closes the session and ends the process.
 */
package com.renmelio.acquiring.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.ConfigExtended;
import com.renmelio.acquiring.dictionary.data.DictionaryInfo;
import com.renmelio.acquiring.network.response.objects.Reader;
import com.renmelio.acquiring.network.response.objects.SupportLangs;
import com.renmelio.gui.BasicDialog;
import com.renmelio.util.EncryptUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs that start at the main menu of an operator with an open session: settings (language,
 * password), information screens and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuJobsTest {

    /**
     * Grid positions of the main menu tiles that tapTile clicks.
     */
    private static final int TILE_USER = 2;
    private static final int TILE_SETTINGS = 3;
    private static final int TILE_CONTACTS = 4;

    private ScriptedServer server;
    /**
     * Built last in setUp, after the session statics are set.
     */
    private Mainmenu menu;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedServer();
        AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server", server.url()).putString("username", "cashier").commit();
        AcquiringApplication.app.initNetworkBlock();
        Config.isAlive = true;
        Config.readers = new ArrayList<Reader>();
        // These statics stand for a logged-in operator with session S-0, valid for ten more
        // minutes (600000 ms). The password test expects encodedPass to hold the new plain
        // password afterwards.
        Login.OpLogin = "cashier";
        Login.encodedPass = "secret";
        Login.Session = "S-0";
        Login.sess_end = System.currentTimeMillis() + 600000L;
        menu = Robolectric.buildActivity(Mainmenu.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void changingTheLanguageInSettingsLogsInAgainAndRestartsTheMainMenu() throws Exception {
        ArrayList<SupportLangs> languages = new ArrayList<SupportLangs>();
        languages.add(new SupportLangs().txt("Russian").content("rus"));
        languages.add(new SupportLangs().txt("English").content("eng"));
        AcquiringApplication.app.getDictionaryFullAppCycle().setDictionaryInfo(new DictionaryInfo(languages, "terminal"));
        // The language change logs in again, and this reply makes the session S-1.
        server.reply("OpenSession2", LoginTest.OPEN_SESSION_REPLY);

        // Settings is opened for a result, and its result intent is later handed back to the menu.
        ShadowActivity.IntentForResult toSettings = tapTile(TILE_SETTINGS);
        MenuSettings settings = (MenuSettings) open(toSettings.intent);
        ScriptedServer.tap(settings.findViewById(R.id.language));
        ShadowActivity.IntentForResult toLanguage = shadowOf(settings).getNextStartedActivityForResult();
        final LanguageChange screen = (LanguageChange) open(toLanguage.intent);
        ListView list = (ListView) screen.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ScriptedServer.idleUntil(() -> screen.isFinishing());

        assertEquals("eng", screen.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("Lang", null));
        String login = server.request("OpenSession2");
        // The re-login sends the stored login and the password from encodedPass, encoded the same
        // way as at a first login.
        assertTrue(login, login.contains("cashier") && login.contains(EncryptUtil.encodeOperatorPassword("secret")));
        assertEquals("S-1", Login.Session);

        Intent result = shadowOf(screen).getResultIntent();
        // Activities built separately under Robolectric do not receive each other's results. So
        // the chooser's result is passed to settings, which then finishes, and settings' result is
        // passed to the menu.
        shadowOf(settings).receiveResult(toLanguage.intent, shadowOf(screen).getResultCode(), result);
        assertTrue(settings.isFinishing());
        shadowOf(menu).receiveResult(toSettings.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(menu.isFinishing());
        // The menu finishes and starts a new Mainmenu, which is how its restart shows.
        assertEquals(Mainmenu.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alternativeMenuButtonRestartsTheMenuInTheChosenLanguage() throws Exception {
        // classicMenu is static, so it is switched off only inside try and restored in finally.
        ConfigExtended.classicMenu = false;
        try {
            // Starting from eng makes the switch to rus visible both in the preference and in
            // localeStr.
            AcquiringApplication.localeStr = "eng";
            Mainmenu plain = Robolectric.buildActivity(Mainmenu.class).setup().get();
            ScriptedServer.tap(plain.findViewById(R.id.btnRus));
            assertTrue(plain.isFinishing());
            Intent restart = shadowOf(plain).getNextStartedActivity();
            assertEquals(Mainmenu.class.getName(), restart.getComponent().getClassName());
            assertEquals("rus", plain.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("Lang", null));
            assertEquals("rus", AcquiringApplication.localeStr);
            // The restarted menu is built from the intent it was started with, and its caption is
            // read in Russian.
            Mainmenu russian = Robolectric.buildActivity(Mainmenu.class, restart).setup().get();
            assertEquals("Главное меню", ((TextView) russian.findViewById(R.id.lblCaption)).getText().toString());
        } finally {
            ConfigExtended.classicMenu = true;
        }
    }

    @Test
    public void operatorChangesThePasswordFromSettings() throws Exception {
        server.reply("PwdChange", "<PwdChange MsgType=\"Response\" MsgNum=\"{MsgNum}\">"
                + "<ResultCode>00</ResultCode><ResultStr>OK</ResultStr><SessionTimeout>900</SessionTimeout></PwdChange>");
        MenuSettings settings = (MenuSettings) open(tapTile(TILE_SETTINGS).intent);
        ScriptedServer.tap(settings.findViewById(R.id.passwordChange));
        // Password is started plainly, not for a result.
        final Password password = (Password) open(shadowOf(settings).getNextStartedActivity());

        fillPassword(password, "secret", "better1", "better1");
        // The change is answered asynchronously, and success shows a BasicDialog.
        ScriptedServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BasicDialog);
        String request = server.request("PwdChange");
        assertTrue(request, request.contains("S-0") && request.contains("cashier"));
        assertTrue(request, request.contains(EncryptUtil.encodeOperatorPassword("secret"))
                && request.contains(EncryptUtil.encodeOperatorPassword("better1")));

        ScriptedServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        assertTrue(password.isFinishing());
        // OK on that dialog finishes Password with result code 103.
        assertEquals(103, shadowOf(password).getResultCode());
        assertEquals("the re-login of a language change sends the new password", "better1", Login.encodedPass);
    }

    @Test
    public void newPasswordIsCheckedLocallyBeforeAnythingIsSent() throws Exception {
        Password plain = Robolectric.buildActivity(Password.class).setup().get();
        // These checks run before the server has sent any rule. Three characters fail with
        // please_input_pin, and two different four-character entries fail with repeat_diff.
        fillPassword(plain, "secret", "abc", "abc");
        assertShownError(plain, R.string.please_input_pin);
        fillPassword(plain, "secret", "abcd", "abce");
        assertShownError(plain, R.string.repeat_diff);

        // Running the splash screen once brings in the Test reply. Its rule ^.{6,}$ asks for six
        // or more characters, and its info text is expected as the hint on the next Password
        // screen.
        shadowOf(AcquiringApplication.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        server.reply("Test", "<Test MsgType=\"Response\" MsgNum=\"{MsgNum}\"><ResultCode>00</ResultCode>"
                + "<ResultStr>OK</ResultStr><Info>test</Info><Pwd_complexity_reg>^.{6,}$</Pwd_complexity_reg>"
                + "<Pwd_complexity_info>At least 6 characters</Pwd_complexity_info><SSLCerts></SSLCerts></Test>");
        final Activity splash = Robolectric.buildActivity(SplashExtended.class).setup().get();
        ScriptedServer.idleUntil(() -> splash.isFinishing());
        Password ruled = Robolectric.buildActivity(Password.class).setup().get();
        assertEquals("At least 6 characters", ((TextView) ruled.findViewById(R.id.tt2Hint)).getText().toString());
        // abcd has four characters, so it fails ^.{6,}$ and please_input_correct_pin is shown.
        fillPassword(ruled, "secret", "abcd", "abcd");
        assertShownError(ruled, R.string.please_input_correct_pin);
        // None of the rejected attempts may reach the server.
        assertNull(server.request("PwdChange"));
    }

    @Test
    public void userDataHelpAndTheBankPhone() throws Exception {
        Reader reader = new Reader();
        // readerNumber is written by reflection, with access forced on.
        java.lang.reflect.Field number = Reader.class.getDeclaredField("readerNumber");
        number.setAccessible(true);
        number.set(reader, "RDR-42");
        Config.readers.add(reader);
        User user = (User) open(tapTile(TILE_USER).intent);
        String info = ((TextView) user.findViewById(R.id.lblUserInfo)).getText().toString();
        // The user info must show both the operator login and the reader number added above.
        assertTrue(info, info.contains("cashier") && info.contains("RDR-42"));

        ScriptedServer.tap(user.findViewById(R.id.btnHow));
        Howto howto = (Howto) open(shadowOf(user).getNextStartedActivity());
        assertEquals("file:///android_asset/how_to.html",
                shadowOf((WebView) howto.findViewById(R.id.textview)).getLastLoadedUrl());

        Activity contacts = open(tapTile(TILE_CONTACTS).intent);
        // The contacts tile opens the extended contacts class.
        assertEquals(ContactsExtended.class, contacts.getClass());
        ScriptedServer.tap(contacts.findViewById(R.id.btnPhone1));
        Intent dial = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL with tel: and the contact_phone_1 string opens the dialler with that number;
        // it does not place a call.
        assertEquals(Uri.parse("tel:" + contacts.getString(R.string.contact_phone_1)), dial.getData());
    }

    @Test
    public void exitClosesTheSessionAndEndsTheProcess() throws Exception {
        // Bluetooth is switched on but marked as not started at app start, and the Exit screen is
        // expected to turn it off.
        BluetoothAdapter.getDefaultAdapter().enable();
        Config.btIsStartedonAppStart = false;
        // Back on the menu asks for confirmation. Idling the main looper lets the dialog appear
        // before OK is tapped.
        menu.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ScriptedServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        assertTrue(menu.isFinishing());
        // Confirming finishes the menu with result code 101 and starts Exit.
        assertEquals(101, shadowOf(menu).getResultCode());
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(Exit.class.getName(), next.getComponent().getClassName());

        // Exit is only created and started here, so that resume, where the exit call is expected,
        // runs under the watcher.
        ActivityController<Exit> exit = Robolectric.buildActivity(Exit.class, next).create().start();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        SecurityManager previous = System.getSecurityManager();
        try {
            // Setting a security manager throws UnsupportedOperationException on JVMs that forbid
            // it, and the test is then skipped rather than failed.
            System.setSecurityManager(new ExitWatcher());
        } catch (UnsupportedOperationException e) {
            assumeTrue("this JVM cannot watch System.exit", false);
        }
        Integer status = null;
        try {
            // The watcher's exception may reach the test wrapped in other exceptions, so the cause
            // chain is walked until an ExitCalled gives up its status.
            exit.resume();
        } catch (RuntimeException e) {
            for (Throwable cause = e; cause != null && status == null; cause = cause.getCause()) {
                if (cause instanceof ExitCalled) {
                    status = ((ExitCalled) cause).status;
                }
            }
        } finally {
            // Restored in finally so later tests run under the previous security manager.
            System.setSecurityManager(previous);
        }
        assertEquals(Integer.valueOf(0), status);
        assertTrue(exit.get().isFinishing());
        // CloseSession is sent asynchronously and must carry session S-0.
        ScriptedServer.idleUntil(() -> server.request("CloseSession") != null);
        assertTrue(String.valueOf(server.requests), server.request("CloseSession").contains("S-0"));
    }

    /** Lets everything through but stops System.exit, so the test sees the app end its process. */
    private static class ExitWatcher extends SecurityManager {
        /**
         * Both permission checks allow everything, including the test's own setSecurityManager
         * calls.
         */
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkPermission(Permission permission, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // Throwing stops System.exit from ending the JVM and carries the status back to the
            // test.
            throw new ExitCalled(status);
        }
    }

    /**
     * A SecurityException is unchecked, so it can leave checkExit, which declares no checked
     * exceptions.
     */
    private static class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }

    private ShadowActivity.IntentForResult tapTile(int position) {
        GridView grid = (GridView) menu.findViewById(R.id.dashboard_grid);
        // Clicks by position with no item view. The intent is then taken from the activities the
        // menu started for a result.
        grid.performItemClick(null, position, position);
        return shadowOf(menu).getNextStartedActivityForResult();
    }

    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    private static void fillPassword(Password screen, String current, String newPassword, String repeat) {
        ((EditText) screen.findViewById(R.id.edtCurrentPassword)).setText(current);
        ((EditText) screen.findViewById(R.id.edtNewPassword)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.edtRepeatNewPassword)).setText(repeat);
        ScriptedServer.tap(screen.findViewById(R.id.btnConfirm));
    }

    private static void assertShownError(Activity screen, int message) {
        // Reads the message of the most recent dialog and compares it with the given string
        // resource.
        TextView shown = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lblMessage);
        assertEquals(screen.getString(message), shown.getText().toString());
        // Dismissed so the screen is left without the error dialog before the next attempt.
        ShadowDialog.getLatestDialog().dismiss();
    }
}
