/*
 * Immutable value for one key entry, filled through its Builder. Each build call reads the
 * builder's current values, so one builder can produce several keys, and keys already built are
 * unaffected by later builder calls.
 */
package ru.fenvavo.util.spirelib.firmware.data.cakeys;

/**
 * One certification authority public key: RID, key index, checksum, exponent and modulus (hex).
 */
public class PublicKey {

    private final String rid;
    private final String index;
    private final String checkSum;
    /**
     * A primitive int, so an exponent never set through the builder reads as 0 rather than null.
     */
    private final int exponent;
    private final String key;

    private PublicKey(Builder builder) {
        rid = builder.rid;
        index = builder.index;
        checkSum = builder.checkSum;
        exponent = builder.exponent;
        key = builder.key;
    }

    public String getRid() {
        return rid;
    }

    public String getIndex() {
        return index;
    }

    public String getCheckSum() {
        return checkSum;
    }

    public int getExponent() {
        return exponent;
    }

    public String getKey() {
        return key;
    }

    /**
     * Unset fields stay null for the strings and 0 for the exponent; build makes no checks, so a
     * missing RID, index or modulus is carried into the key as null.
     */
    public static final class Builder {
        private String rid;
        private String index;
        private String checkSum;
        private int exponent;
        private String key;

        public Builder rid(String rid) {
            this.rid = rid;
            return this;
        }

        public Builder index(String index) {
            this.index = index;
            return this;
        }

        public Builder checkSum(String checkSum) {
            this.checkSum = checkSum;
            return this;
        }

        public Builder exponent(int exponent) {
            this.exponent = exponent;
            return this;
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public PublicKey build() {
            return new PublicKey(this);
        }
    }
}
