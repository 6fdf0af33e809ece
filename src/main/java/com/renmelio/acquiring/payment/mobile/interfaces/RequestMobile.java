/*
 * One method that requests a mobile reversal, with a boolean userTapButton flag.
 */
package com.renmelio.acquiring.payment.mobile.interfaces;

public interface RequestMobile {

    void requestReversalMobile(boolean userTapButton);
}
