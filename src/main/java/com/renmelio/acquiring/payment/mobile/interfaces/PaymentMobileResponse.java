/*
 * Callbacks to show or hide a cancel button and to receive the RequestMobile handler.
 */
package com.renmelio.acquiring.payment.mobile.interfaces;

public interface PaymentMobileResponse {

    void viewButtonCancel();

    void hideButtonCancel();

    void setRequestMobile(RequestMobile requestMobile);
}
