/*
 * Subclass of Splash that adds no behavior; onCreate only delegates to Splash.
 */
package com.renmelio.acquiring.activity;

import android.os.Bundle;

public class SplashExtended extends Splash {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
