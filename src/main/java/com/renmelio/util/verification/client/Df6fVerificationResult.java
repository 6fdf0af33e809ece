/*
 * Decides from a verification-results hex string whether a signature check is needed. Only the
 * lowest bit of the second byte decides the result.
 */
package com.renmelio.util.verification.client;

public class Df6fVerificationResult {

    public boolean isSignCheck(String deviceDetectedVerificationMethod, String dataNew){
        boolean result = true;

        // dataNew must be non-null with at least four hex characters, or this throws.
        String tagDF6F10_890E = dataNew.substring(0, 2);
        String tagDF6F10_891E = dataNew.substring(2, 4);
        int intSignTagDF6F10_890E = Integer.parseInt(tagDF6F10_890E, 16);
        int intSignTagDF6F10_891E = Integer.parseInt(tagDF6F10_891E, 16);

        if(deviceDetectedVerificationMethod != null && !deviceDetectedVerificationMethod.equals("0000000000000000")) {
            if((intSignTagDF6F10_890E & 0x80) == 0x80) {
                // бит PIN на результат не влияет
            }
        }
        // "0001" keeps true, while "0002" has the low bit clear and returns false.
        if((intSignTagDF6F10_891E & 0x01) != 0x01) {
            result = false; //Sign - не нужен
        }

        return result;
    }
}
