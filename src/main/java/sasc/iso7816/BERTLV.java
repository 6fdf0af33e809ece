/*
 * One BER-TLV element that keeps its tag and value bytes; the value array is held as given, not
 * copied.
 */
package sasc.iso7816;

import java.io.ByteArrayInputStream;

public class BERTLV {

    private final Tag tag;
    private final byte[] valueBytes;

    public BERTLV(Tag tag, int length, byte[] rawLengthBytes, byte[] valueBytes) {
        this.tag = tag;
        this.valueBytes = valueBytes;
    }

    public Tag getTag() {
        return tag;
    }

    public byte[] getValueBytes() {
        return valueBytes;
    }

    /**
     * Each call gives a fresh stream that starts at the first value byte.
     */
    public ByteArrayInputStream getValueStream() {
        return new ByteArrayInputStream(valueBytes);
    }
}
