/*
 * Checks amount and phone inputs. An amount needs a nonzero whole part, or, when fraction digits
 * are set, a nonzero part on either side or a full-length fraction. A phone must have exactly the
 * configured length.
 */
package com.renmelio.acquiring.payment.mobile;

public class Validation {

    public boolean validateAmount(String dollars, String cents, Integer fractionDigits) {
        if (null != fractionDigits && fractionDigits > 0) {
            return areBothComponentsValid(dollars, cents, fractionDigits);
        }else {
            return validComponent(dollars);
        }

    }

    public boolean validPhone (String phone, int lengthPhone) {
        boolean ok = false;
        if (lengthPhone > 0) {
            boolean exists = phone != null && !phone.equals("");
            if (exists) {
                ok = phone.length() == lengthPhone;
            }
        }
        return ok;
    }

    private boolean validComponent(String component) {
        boolean result = false;
        boolean exists = component != null && !component.equals("");
        // Spaces are stripped before parsing. A non-numeric value throws NumberFormatException,
        // and zero counts as invalid.
        if (exists && Long.parseLong(component.replace(" ", "")) != 0) {
            result = true;
        }

        return result;
    }

    private boolean areBothComponentsValid(String dollars, String cents, int fractionDigits) {
        boolean ok = false;
        // With 2 digits, "5" with "00" passes on the cents length, "0" with "50" passes on the
        // cents, and "5" with "" fails.
        if (validComponent(dollars) && validComponent(cents)) {
            ok = true;
        } else if (validComponent(dollars) && cents.length() == fractionDigits) {
            ok = true;
        } else if (validComponent(cents) && (dollars.length() == 0 ||
                Long.parseLong(dollars.replace(" ", "")) == 0)) {
            ok = true;
        }

        return ok;
    }

}
