package sasc.emv;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import ru.fenvavo.utils.emv.taglib.utils.StringUtils;

import sasc.iso7816.BERTLV;
import sasc.iso7816.SmartCardException;
import sasc.iso7816.Tag;
import sasc.util.Util;

/**
 * Utility class used to manipulate data byte arrays in EMV communication.
 */
public class EMVUtil {

    public static final String TAG = "emv";


    /**
     * Parses and returns TLV, starting at current position in the stream.
     * 
     * Throws SmartCardException if fewer than 2 bytes are available.
     * 
     * Will consume sequences of 0x00 or 0xFF bytes before and after the TLV, since they have no meaning in EMV.
     */
    public static BERTLV getNextTLV(ByteArrayInputStream tlvStream) {
        if (tlvStream.available() < 2) {
            throw new SmartCardException("Error parsing data. Available bytes < 2 . Length=" + tlvStream.available());
        }
        // possibly ignore 0x00 or 0xFF
        tlvStream.mark(0);
        int i = tlvStream.read();
        byte b = (byte) i;
        while (i != -1 && (b == (byte) 0xFF || b == (byte) 0x00)) {
            tlvStream.mark(0);
            i = tlvStream.read(); /// read next byte
            b = (byte) i;
        }
        tlvStream.reset(); // handle if we accidentially consume too many 0xFF or 0x00

        if (tlvStream.available() < 2) {
            throw new SmartCardException("Error parsing data. Available bytes < 2 . Length=" + tlvStream.available());
        }
        // read tag
        byte[] tagIdBytes = readTagIdBytes(tlvStream);
        // read length
        tlvStream.mark(0);
        int tagLenBefore = tlvStream.available();
        int tlvLen = readTagLength(tlvStream);
        int tagLenAfter = tlvStream.available();
        // rewind to read the length field bytes again
        tlvStream.reset();
        // read bytes, containing length field
        byte[] tlvLengthBytes = new byte[
                (tagLenBefore) - tagLenAfter
                ];
        tlvStream.read(tlvLengthBytes, 0, tlvLengthBytes.length);
        // convert all bytes containing length field to an integer
        int tlv = Util.byteArrayToInt(tlvLengthBytes);
        Tag tag = EMVTags.getNotNull(tagIdBytes);
        byte[] tlvVBytes = null;

        // special case - undetermined length
        if (tlv == 0x80) {
            tlvStream.mark(0);
            // count length, handle EOC (0x0000)
            boolean EOCfound = false;
            boolean lastByteZero = false;
            int len = 0;
            while (!EOCfound) {
                len++;
                int intB = tlvStream.read();
                if (intB < 0) {
                    throw new SmartCardException("Error parsing data. TLV length byte indicated indefinite length, but EOS was reached before 0x0000 was found" + tlvStream.available());
                }
                if (lastByteZero && intB == (byte) 0x00) {
                    EOCfound = true;
                    len -= 2;
                }
                lastByteZero = (intB == (byte) 0x00);
            }
            tlvLen = len;
            // read tlv bytes, except EOC
            tlvVBytes = new byte[len];
            tlvStream.reset();
            tlvStream.read(tlvVBytes, 0, tlvVBytes.length);

        } else { //standard length
            // read TLV bytes now that we know the correct length
            if (tlvLen < 0 || tlvLen > tlvStream.available()) {
                throw new SmartCardException("Error parsing data. TLV length " + tlvLen + " does not fit available bytes. Length=" + tlvStream.available());
            }
            tlvVBytes = new byte[tlvLen];
            tlvStream.read(tlvVBytes, 0, tlvVBytes.length);
        }

        // possibly ignore 0x00 or 0xFF
        tlvStream.mark(0);
        i = tlvStream.read();
        b = (byte) i;
        while (i != -1 && (b == (byte) 0xFF || b == (byte) 0x00)) {
            tlvStream.mark(0);
            i = tlvStream.read(); /// read next byte
            b = (byte) i;
        }
        tlvStream.reset(); // handle if we accidentially consumed bytes that should not be ignored (but too late)

        return new BERTLV(tag, tlvLen, tlvLengthBytes, tlvVBytes);
    }

    /**
     * Reads 1 or more bytes from stream, if tag is comprised of multiple bytes.
     */
    public static byte[] readTagIdBytes(ByteArrayInputStream tlvStream) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // read tag
        byte b = (byte) tlvStream.read();
        baos.write(b);

        if ((b & 0x1F) == 0x1F) {
            // multibyte tag
            do {
                int i = tlvStream.read();
                if (i < 0) { // error
                    break;
                }
                b = (byte) i;
                baos.write(b);
            } while (Util.isBitSet(b, 8)); // read 0 or more bytes until bit 8 is unset
        }
        return baos.toByteArray();
    }

    /**
     * Reads 1 or more bytes from stream to determine the tag length.
     */
    public static int readTagLength(ByteArrayInputStream tlvStream) {
        // read length
        int b = tlvStream.read();
        int len;
        if (b <= 0x7F || b == 0x80) {
            len = b;
        } else {
            int numberOfLengthBytes = b & 0x7F; // the low 7 bits give the number of bytes used for encoding the length
            len = 0;
            for (int j = 0; j < numberOfLengthBytes; j++) {
                int nextByteOfLength = tlvStream.read();
                len = (len << 8) | nextByteOfLength;
            }
        }
        return len;
    }

    public static HashMap<String, String> parseCardDataResult(Map<String, String> cctags) {
        HashMap<String, String> tags = null;

        if(cctags == null) return tags;

        for (Map.Entry<String, String> entry : cctags.entrySet()) {
            String key = entry.getKey();
            if (key == null) continue;

            if (key.equalsIgnoreCase("5f20")) {//GET Owner Name
                byte[] bytes = Util.fromHexString(entry.getValue().trim());
                String chars = Util.getSafePrintChars(bytes);
                if (chars != null){
                    if ( tags == null) tags = new HashMap<String, String>();
                    tags.put("Owner",chars);
                }
            } else if (key.equalsIgnoreCase("5f24")) { //GetExpDate
                if ( tags == null) tags = new HashMap<String, String>();

                String sEXD = entry.getValue().trim();
                String sMonth = "00";
                String sYear = "00";
                if(sEXD.length() > 4){
                    sMonth = sEXD.substring(2,4);
                    sYear = sEXD.substring(0, 2);
                }
                tags.put("Month", sMonth);
                tags.put("Year", sYear);
                tags.put("EXD", sYear+sMonth);
            } else if (key.equalsIgnoreCase("c4")) { // GetPAN
                if ( tags == null) tags = new HashMap<String, String>();
                tags.put("CardNumber", com.renmelio.util.Util.getCardMask(entry.getValue().trim(),true));
            }  else if (key.equalsIgnoreCase("c0") || key.equalsIgnoreCase("c3")) { // KSN
                if ( tags == null) tags = new HashMap<String, String>();
                tags.put("KSN", entry.getValue().trim());
            } else if (key.equalsIgnoreCase("c5")) {
                if ( tags == null) tags = new HashMap<String, String>();
                tags.put("Data", entry.getValue().trim());
            }

        }
        return tags;
    }

    /**
     * Parses an EMV application record into card data fields.
     */
    public static HashMap<String, String> parseAppRecord(byte[] btRec) {
        HashMap<String,String>  appInfo       = null;
        ByteArrayInputStream    readerStream   = new ByteArrayInputStream(btRec);
        while (readerStream.available() >= 2) {
            BERTLV tlv = getNextTLV(readerStream);
            if (tlv.getTag().equals(EMVTags.CARDHOLDER_NAME)) {
                if (appInfo == null) appInfo = new HashMap<String,String>();
                String chars = Util.getSafePrintChars(tlv.getValueBytes());
                if (chars != null) {
                    String sCardName = null;
                    try{
                        sCardName = chars.trim();
                        int firstSlash = sCardName.indexOf('/');
                        if (firstSlash > -1) {
                            sCardName = sCardName.substring(firstSlash + 1, sCardName.length()) + " " + sCardName.substring(0, firstSlash);
                        }
                        if(sCardName.length() > 1){
                            appInfo.put("Owner", sCardName);
                        } else {
                            appInfo.put("Owner", chars.trim());
                        }
                    }catch (Exception ex){}
                }
            }
            else if (tlv.getTag().equals(EMVTags.APP_EXPIRATION_DATE)) {
                //GetExpdate
                if (appInfo == null) appInfo = new HashMap<String, String>();

                String sEXD = StringUtils.hexInputStreamToString(tlv.getValueStream());
                String sMonth = "00";
                String sYear = "00";
                if(sEXD.length() > 4){
                    sMonth = sEXD.substring(2,4);
                    sYear = sEXD.substring(0, 2);
                }
                appInfo.put("Month", sMonth);
                appInfo.put("Year", sYear);
                appInfo.put("EXD", sYear+sMonth);
            }
            else if (tlv.getTag().equals(EMVTags.APP_EFFECTIVE_DATE)) {
                // effective date, stored under the same keys as the expiration date unless that is already set
                if (appInfo == null) appInfo = new HashMap<String, String>();

                String sEXD = StringUtils.hexInputStreamToString(tlv.getValueStream());
                String sMonth = "00";
                String sYear = "00";
                if(sEXD.length() > 4){
                    sMonth = sEXD.substring(2,4);
                    sYear = sEXD.substring(0, 2);
                }
                if (!appInfo.containsKey("EXD")) {
                    appInfo.put("Month", sMonth);
                    appInfo.put("Year", sYear);
                    appInfo.put("EXD", sYear+sMonth);
                }
            }
            else if (tlv.getTag().equals(EMVTags.CUSTOM_PAN)) {// GetPAN
                String sPAN = StringUtils.hexInputStreamToString(tlv.getValueStream());
                if (appInfo == null) appInfo = new HashMap<String, String>();
                appInfo.put("CardNumber", com.renmelio.util.Util.getCardMask(sPAN,true));
            }
            else if (tlv.getTag().equals(EMVTags.CUSTOM_KSN_ONLINE_)) { // KSN
                String sKSN = StringUtils.hexInputStreamToString(tlv.getValueStream());
                if (appInfo == null) appInfo = new HashMap<String, String>();
                appInfo.put("KSN", sKSN);
            }else if(tlv.getTag().equals(EMVTags.CUSTOM_KSN_BATCH_DATA)){
                String sKSN = StringUtils.hexInputStreamToString(tlv.getValueStream());
                if (appInfo == null) appInfo = new HashMap<String, String>();
                appInfo.put("KSN", sKSN);
            }
        }
        return appInfo;
    }

}
