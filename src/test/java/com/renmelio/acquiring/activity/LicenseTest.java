/*
 * Runs the launcher with the licence made mandatory and a scripted GetLicense reply. The splash
 * screen opens License first. Accepting returns to the splash, which then sends Test and records
 * the licence as completed. Declining ends the splash with no further screen or request, and the
 * licence is shown again on the next start. The static isLicenseMondatory flag is set in setUp and
 * cleared in tearDown.
 */
package com.renmelio.acquiring.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * First start with a build whose configuration makes the licence mandatory.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    private ScriptedServer server;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedServer();
        AcquiringApplication.app.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server", server.url()).commit();
        // Location permission is granted before any screen starts, for both tests.
        shadowOf(AcquiringApplication.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Config.isLicenseMondatory = true;
        server.reply("GetLicense", "<GetLicense MsgType=\"Response\" MsgNum=\"{MsgNum}\">"
                + "<ResultCode>00</ResultCode><ResultStr>OK</ResultStr><License>Terms of use</License></GetLicense>");
    }

    @After
    public void tearDown() {
        // Reset because the flag is static and would otherwise carry into later tests.
        Config.isLicenseMondatory = false;
        server.stop();
    }

    @Test
    public void licenceIsShownFirstAndAcceptingItLetsTheStartGoOn() throws Exception {
        License license = (License) open(startSplash(null));
        // The test waits for the accept and decline buttons to become visible before checking that
        // GetLicense was requested.
        ScriptedServer.idleUntil(() -> license.findViewById(R.id.buttonsLayout).getVisibility() == View.VISIBLE);
        assertNotNull(server.request("GetLicense"));

        ScriptedServer.tap(license.findViewById(R.id.acceptButton));
        // Accept finishes License at once and starts SplashExtended again.
        assertTrue(license.isFinishing());
        Intent back = shadowOf(license).getNextStartedActivity();
        assertEquals(SplashExtended.class.getName(), back.getComponent().getClassName());

        // Building the relaunched splash from the returned intent continues the start. Its Test
        // request shows the licence no longer holds it up.
        Robolectric.buildActivity(SplashExtended.class, back).setup();
        ScriptedServer.idleUntil(() -> server.request("Test") != null);
        assertNotNull(server.request("Test"));
        // isLicenseCompleted lives in the PREFS file, opened here with mode 0, the value of
        // MODE_PRIVATE.
        assertTrue(AcquiringApplication.app.getSharedPreferences("PREFS", 0).getBoolean("isLicenseCompleted", false));
    }

    @Test
    public void decliningClosesTheAppAndTheLicenceIsAskedAgainNextTime() throws Exception {
        License license = (License) open(startSplash(null));
        ScriptedServer.idleUntil(() -> license.findViewById(R.id.buttonsLayout).getVisibility() == View.VISIBLE);
        ScriptedServer.tap(license.findViewById(R.id.declineButton));

        // Declining also hands control back to SplashExtended, which is expected to stop the start
        // there.
        Activity splash = Robolectric.buildActivity(SplashExtended.class,
                shadowOf(license).getNextStartedActivity()).setup().get();
        ScriptedServer.idleUntil(() -> splash.isFinishing());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(server.request("Test"));
        assertFalse(AcquiringApplication.app.getSharedPreferences("PREFS", 0).getBoolean("isLicenseCompleted", false));

        // A fresh start still routes to License, since declining left isLicenseCompleted false.
        assertEquals(License.class.getName(), startSplash(null).getComponent().getClassName());
    }

    /** Starts the launcher screen and returns the screen it opens. */
    private static Intent startSplash(Intent intent) throws Exception {
        // A null argument means a plain launcher intent.
        Intent launch = intent != null ? intent : new Intent(AcquiringApplication.app, SplashExtended.class);
        final Activity splash = Robolectric.buildActivity(SplashExtended.class, launch).setup().get();
        // A one-slot array lets the lambda, which may only capture effectively final locals, hand
        // back the intent it found.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the predicate stores it in the
        // same call that sees it non-null.
        ScriptedServer.idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    private static Activity open(Intent intent) throws Exception {
        // The activity class is loaded by name from the intent's component, so any screen the app
        // starts can be built from its own intent.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }
}
