/*
 * Checks with Robolectric that the package declares exactly one launcher activity, SplashExtended.
 * Once that activity is set up, it must hide the caption layout and show the version label text.
 */
package com.renmelio.acquiring.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.renmelio.acquiring.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashLaunchTest {

    @Test
    public void launcherOpensSplashWithVersion() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The intent is limited to the app's own package, so only this package's launcher entries
        // are counted; none, or a second one, fails the size check.
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, launchers.size());
        assertEquals(SplashExtended.class.getName(), launchers.get(0).activityInfo.name);

        // setup() takes the activity through create, start and resume, so the views read below are
        // the ones it has inflated and filled in.
        SplashExtended splash = Robolectric.buildActivity(SplashExtended.class).setup().get();

        assertEquals(View.GONE, splash.findViewById(R.id.layCaption).getVisibility());
        TextView lblVer = (TextView) splash.findViewById(R.id.lblVer);
        assertEquals("Version 2.2.13.353", lblVer.getText().toString());
    }
}
