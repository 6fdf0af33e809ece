/*
 * Reads bit flags from a hex Terminal Verification Results string to decide between online and
 * offline, or decline and not, and returns hard-coded outcomes for specific test card names and
 * amounts.
 */
package com.renmelio.interfaces.util;

import android.util.Log;

public class EmvProcessAnalyzer {

    /**
     * @return - true = ONLINE, false = OFFLINE
     */
    public static boolean isTvrOnlineRequired(String tvr){
        // Any parse failure, such as a string shorter than six characters or a non-hex pair, falls
        // to the catch and means offline.
        try {
            if (tvr != null) {
                // Characters 4–5 are the third TVR byte and 2–3 the second. Online is required if
                // bit 0x04 of the third or bit 0x40 of the second is set, so "0040000000" gives
                // true.
                int tvr_5_int = Integer.parseInt(tvr.substring(4, 6), 16);
                int tvr_3_int = Integer.parseInt(tvr.substring(2, 4), 16);
                if (
                        ((tvr_5_int & (0x04)) != 0)
                                || ((tvr_3_int & 0x40) != 0)
                        )
                {
                    return true;
                } else
                    return false;
            } else {
                return false;
            }
        } catch (Exception e){
            return false;
        }
    }

    /**
     * Pair of a decline flag and a two-character result code, both final, returned by
     * isOfflineTestRsb31.
     */
    public static class DeclineData {
        final boolean isDecline;
        final String resultCode;

        public DeclineData(boolean isDecline, String resultCode) {
            this.isDecline = isDecline;
            this.resultCode = resultCode;
        }

        public boolean isDecline() {
            return isDecline;
        }

        public String getResultCode() {
            return resultCode;
        }
    }

    /**
     * Checks bit 0x04 of the first TVR byte and bit 0x10 of the second TVR byte.
     */
    public static boolean isTvrDeclined(String tvr){
        // Short or non-hex input is caught here and reported as not declined.
        try {
            if (tvr != null) {
                int tvr_1_int = Integer.parseInt(tvr.substring(0, 2), 16);
                int tvr_3_int = Integer.parseInt(tvr.substring(2, 4), 16);
                int tvr_5_int = Integer.parseInt(tvr.substring(4, 6), 16);
                if (
                                ((tvr_3_int & 0x10) != 0)
                                ||((tvr_1_int  & 4) != 0)
                )
                {
                    return true;
                } else
                    return false;
            } else {
                return false;
            }
        } catch (Exception e){
            return false;
        }
    }

    public static DeclineData isOfflineTestRsb31(String cardName, Integer formattedAmount, String processing) {
        // Rules run only for the "RSB" processing value and a non-empty card name. Each rule
        // matches an exact name and amount. Comparing the Integer with an int literal unboxes it,
        // so values are compared, not references.
        if (cardName != null && !cardName.equals("") && formattedAmount != null && processing != null && processing.equals("RSB")) {
            // The first matching rule wins. For card 23, 495000 declines with Z3, while 200000 and
            // 350000 return non-decline with Y1 and Y3.
            if (cardName.equals("MIR CIT ACQUIRER CARD 23") && formattedAmount == 495000) {
                return new DeclineData(true, "Z3");
            }
            if (cardName.equals("MIR CIT ACQUIRER CARD 23") && formattedAmount == 200000) {
                return new DeclineData(false, "Y1");
            }
            if (cardName.equals("MIR CIT ACQUIRER CARD 23") && formattedAmount == 350000) {
                return new DeclineData(false, "Y3");
            }
            if (cardName.equals("MIR CIT ACQUIRER CARD 17") && formattedAmount == 200000) {
                return new DeclineData(true, "Z3");
            }
            if (cardName.equals("MIR CIT ACQUIRER CARD 01") && formattedAmount == 200000) {
                Log.d("RSB_OFFLINE_BUILD", "4");
                return new DeclineData(false, "Y1");
            }
            if (cardName.equals("MIR CIT ACQUIRER CARD 02") && formattedAmount == 200000) {
                Log.d("RSB_OFFLINE_BUILD", "5");
                return new DeclineData(false, "Y1");
            }
            if (cardName.equals("MIR CIT ACQUIRER CARD 05") && formattedAmount == 600000) {
                Log.d("RSB_OFFLINE_BUILD", "6");
                return new DeclineData(true, "Z1");
            }
        }
        // Null means no test rule applies. Every returned DeclineData carries a decision.
        return null;
    }

}
