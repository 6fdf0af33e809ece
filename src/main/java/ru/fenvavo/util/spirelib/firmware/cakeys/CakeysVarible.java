/*
 * Pairs each cakeys.cfg entry name with a default value: the format header entries carry fixed
 * defaults, while the section marker, key prefix and per-key entries carry an empty string.
 */
package ru.fenvavo.util.spirelib.firmware.cakeys;

/**
 * Entry names of cakeys.cfg, with the default value of the header entries.
 */
public enum CakeysVarible {
    CAK_INDEX("[CAKEYS]", ""),
    CAK_DEFAULT_KEY_ALGORITHM("KeyAlgorithm", "RSA"),
    CAK_DEFAULT_CHECK_SUM_ALGORITHM("ChecksumAlgorithm", "SHA1"),
    /**
     * The 128 here equals the default block size in CakeysDto.Builder, so keep the two in step
     * when changing either.
     */
    CAK_MODULUS_CHUNK_SIZE("ModulusChunkSize", "128"),
    CAK_CRL_SERIALS_PER_BLOCK("CrlSerialsPerBlock", "10"),
    CAK_HEADER("CAK_", ""),
    CAK_CHECKSUM("Checksum", ""),
    CAK_EXPONENT("Exponent", ""),
    CAK_MODULUS_CHUNKS("ModulusChunks", ""),
    CAK_MODULUS_CHUNK("ModulusChunk", "");

    private final String header;
    private final String varible;

    CakeysVarible(String header, String varible) {
        this.header = header;
        this.varible = varible;
    }

    public String getHeader() {
        return header;
    }

    public String getVarible() {
        return varible;
    }
}
