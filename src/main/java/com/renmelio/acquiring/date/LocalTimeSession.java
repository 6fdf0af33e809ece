/*
 * Chronometer view that begins counting as soon as it is constructed, without a separate start
 * call.
 */
package com.renmelio.acquiring.date;

import android.content.Context;
import android.widget.Chronometer;

public class LocalTimeSession extends Chronometer {

    public LocalTimeSession(Context context) {
        super(context);
        start();
    }
}
