/*
 * Pairs the old and new password values of a password change as optional elements. The
 * constructor's two String parameters are easy to swap, so their order matters.
 */
package com.renmelio.acquiring.network.request.collectors;

import org.simpleframework.xml.Element;

/**
 * Old and new operator password hashes.
 */
public final class PasswordChangeRequestDataCollector {

    @Element(name = "OldPwd", required = false)
    protected String previousPassword;
    @Element(name = "NewPwd", required = false)
    protected String newPassword;

    public PasswordChangeRequestDataCollector(String previousPassword, String newPassword) {
        this.previousPassword = previousPassword;
        this.newPassword = newPassword;
    }

}
