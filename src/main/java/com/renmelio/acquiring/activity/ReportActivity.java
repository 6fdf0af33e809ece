/*
 * Screen whose onCreate adds nothing to the base MasterForm creation, and getNamePathError returns
 * null. PARAMETER_LOG is the intent extra key declared for it.
 */
package com.renmelio.acquiring.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

public class ReportActivity extends MasterForm {
    public static final String PARAMETER_LOG = "com.renmelio.acquiring.activity.ReportActivity";

    private Button btnNext;
    private TextView lblLog;
    private String log = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getNamePathError() {
        return null;
    }

}
