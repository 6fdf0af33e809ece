/*
 * A tag identified only by its bytes, which makes it usable as a map key.
 */
package sasc.iso7816;

import java.util.Arrays;

/**
 * A BER-TLV tag, identified by its tag bytes.
 */
public class Tag {

    private final byte[] tagBytes;

    public Tag(byte[] tagBytes) {
        // The bytes are copied, so later changes to the caller's array cannot change equals or
        // hashCode.
        this.tagBytes = tagBytes.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Tag)) return false;
        return Arrays.equals(tagBytes, ((Tag) o).tagBytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(tagBytes);
    }
}
