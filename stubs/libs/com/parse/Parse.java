// Stands in for the Parse cloud SDK: there is no server to set up, so initialising does nothing.
package com.parse;

import android.content.Context;

public class Parse {

    public static void initialize(Context context) {
    }
}
