/*
 * Maps a GetReaderKeys reply that carries a PhoneIMEI string and three values from the PK, DK and
 * MK elements. Each element is optional, so any getter may return null. The strings are kept
 * exactly as received, with no decoding here.
 */
package com.renmelio.acquiring.network.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "GetReaderKeys", strict = false)
public class GetReaderKeysResponse extends BaseResponse {

    @Element(name = "PhoneIMEI", required = false)
    private String phoneIMEI;

    /**
     * The PK text is stored in pinEncryptionKey, and DK and MK map in the same way to the next two
     * fields.
     */
    @Element(name = "PK", required = false)
    private String pinEncryptionKey;

    @Element(name = "DK", required = false)
    private String dataEncryptionKey;

    @Element(name = "MK", required = false)
    private String macGenerationKey;

    public String getPhoneIMEI() {
        return phoneIMEI;
    }

    public String getPinEncryptionKey() {
        return pinEncryptionKey;
    }

    public String getDataEncryptionKey() {
        return dataEncryptionKey;
    }

    public String getMacGenerationKey() {
        return macGenerationKey;
    }

    /**
     * The four package-private setters each assign one field and return this for chaining.
     */
    GetReaderKeysResponse phoneIMEI(String phoneIMEI) {
        this.phoneIMEI = phoneIMEI;
        return this;
    }

    GetReaderKeysResponse pinEncryptionKey(String pinEncryptionKey) {
        this.pinEncryptionKey = pinEncryptionKey;
        return this;
    }

    GetReaderKeysResponse dataEncryptionKey(String dataEncryptionKey) {
        this.dataEncryptionKey = dataEncryptionKey;
        return this;
    }

    GetReaderKeysResponse macGenerationKey(String macGenerationKey) {
        this.macGenerationKey = macGenerationKey;
        return this;
    }


}
