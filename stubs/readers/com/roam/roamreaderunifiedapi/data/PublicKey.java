// Stand-in for the card-reader SDK's CA public key record.
package com.roam.roamreaderunifiedapi.data;

public class PublicKey {
    private final String rid;
    private final String caPublicKeyIndex;
    private final String modulus;
    private final String exponent;

    public PublicKey(String rid, String caPublicKeyIndex, String modulus, String exponent) {
        this.rid = rid;
        this.caPublicKeyIndex = caPublicKeyIndex;
        this.modulus = modulus;
        this.exponent = exponent;
    }

    public String getRID() {
        return rid;
    }

    public String getCAPublicKeyIndex() {
        return caPublicKeyIndex;
    }

    public String getModulusOfPublicKey() {
        return modulus;
    }

    public String getExponentOfPublicKey() {
        return exponent;
    }
}
