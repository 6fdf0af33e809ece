/*
 * Holds the certification authority keys for cakeys.cfg with the chunk size used to split each
 * modulus, created only through its Builder.
 */
package ru.fenvavo.util.spirelib.firmware.data.cakeys;

import java.util.List;

import ru.fenvavo.util.spirelib.firmware.data.BaseDto;

/**
 * Certification authority public keys written to cakeys.cfg, with the modulus chunk size.
 */
public class CakeysDto extends BaseDto {

    /**
     * Kept by reference, not copied, so later changes to the caller's list show through getKeys; a
     * builder never given keys yields null.
     */
    private final List<PublicKey> keys;
    private final int blockSize;

    private CakeysDto(Builder builder) {
        keys = builder.keys;
        blockSize = builder.blockSize;
    }

    public List<PublicKey> getKeys() {
        return keys;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public static final class Builder {
        /**
         * Equals the ModulusChunkSize default of 128 in CakeysVarible.
         */
        private static final int DEFAULT_BLOCK_SIZE = 128;

        private List<PublicKey> keys;
        private int blockSize = DEFAULT_BLOCK_SIZE;

        public Builder keys(List<PublicKey> keys) {
            this.keys = keys;
            return this;
        }

        public CakeysDto build() {
            return new CakeysDto(this);
        }
    }
}
