/*
 * Works out contactless access for the current reader from the global Config reader list and
 * static Reader.type. getTpclData maps the reader's contactless type code to magnetic and chip
 * enable flags. getTpclType combines those flags, and getTypeSteps crosses the result with the
 * card profile to choose track data, TLV or no access. getApidData looks up per-AID terminal
 * settings for the same reader.
 */
package com.renmelio.util.contactless;

import com.renmelio.acquiring.activity.Reader;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.network.response.objects.AppId;
import com.renmelio.util.Util;

import java.util.List;

public class UtilContactLess {

    /**
     * The profile is parsed from the argument passed as pan, not from appDataTag. For example,
     * with reader type ALL and a CHIP profile the result is TLV. An OTHER profile, or a reader
     * type of UNKNOWN or NOT_ALLOWED, leaves NOT_ALLOWED.
     */
    public static TypeCardAccess getTypeSteps(String profilesSupported, String appDataTag, String pan) {
        TypeCardAccess typeCardAccess = TypeCardAccess.NOT_ALLOWED;
        ContactlessProfile usedTPCLPayProfile;

        TpclType tpclType = getTpclType();
        usedTPCLPayProfile = UtilContactLess.getUsedContactlessProfile(pan);

        if(tpclType == TpclType.MAGNETIC_STRIPE){
            if (usedTPCLPayProfile == ContactlessProfile.MAGNETIC) {
                typeCardAccess = TypeCardAccess.TRACK_DATA;
            }
        }
        else if(tpclType == TpclType.CHIP){
            if (usedTPCLPayProfile == ContactlessProfile.CHIP) {
                typeCardAccess = TypeCardAccess.TLV;
            }
        }
        else if(tpclType == TpclType.ALL){
            if (usedTPCLPayProfile == ContactlessProfile.MAGNETIC) {
                typeCardAccess = TypeCardAccess.TRACK_DATA;
            } else if (usedTPCLPayProfile == ContactlessProfile.CHIP) {
                typeCardAccess = TypeCardAccess.TLV;
            }
        }

        return typeCardAccess;
    }

    /**
     * Reads the first two characters as a hex byte. Input shorter than two characters, or non-hex,
     * throws. The magnetic bits are tested first and win when both are set. Traced: "1C" gives
     * 0x1C & 0x11 = 0x10, so MAGNETIC. "0C" gives 0x0C & 0x11 = 0, then 0x0C & 0x0C is non-zero,
     * so CHIP. "00" gives OTHER.
     */
    public static ContactlessProfile getUsedContactlessProfile(String appDataTag) {
        // Первый байт тега в hex
        int byte45 = Integer.parseInt(appDataTag.substring(0, 2), 16);

        ContactlessProfile usedTPCLPayProfile = ContactlessProfile.OTHER;

        if((byte45 & 0x11) != 0){
            usedTPCLPayProfile = ContactlessProfile.MAGNETIC;
        } else if((byte45 & 0xc) != 0){
            usedTPCLPayProfile = ContactlessProfile.CHIP;
        }

        return usedTPCLPayProfile;
    }

    /**
     * Возвращает, разрешён ли у текущего ридера бесконтактный режим, указанный в param
     *
     * @param param - "EnableMagnetic" или "EnableChip"; для прочих значений возвращается true
     * */
    public static boolean getTpclData(String param){
        boolean result = true;
        boolean enableMagnetic = false;
        boolean enableChip = false;
        String tpclType = null;

        // The index -1 means the current reader number is not in the list. tpclType then stays
        // null and is treated as magnetic only.
        if(Util.getReaderNumberInArray(Config.readerNumber) != -1) {
            int i = Util.getReaderNumberInArray(Config.readerNumber);
            tpclType = Config.readers.get(i).getContactlessType().getCode();
        }

        // A missing code, "MAGNETIC", or any unrecognised code all enable magnetic only. Only
        // "CHIP" turns magnetic off.
        if(tpclType == null || "MAGNETIC".equals(tpclType)) {
            enableMagnetic = true;
            enableChip = false;
        } else if("CHIP".equals(tpclType)) {
            enableMagnetic = false;
            enableChip = true;
        } else if("MAGNETIC/CHIP".equals(tpclType)) {
            enableMagnetic = true;
            enableChip = true;
        } else {
            enableMagnetic = true;
            enableChip = false;
        }


        // When param matches neither name, result keeps its initial true.
        if("EnableMagnetic".equals(param) == true){
            result = enableMagnetic;
        }
        if("EnableChip".equals(param) == true){
            result = enableChip;
        }
        return result;
    }

    /**
     * Возвращает разрешённые бесконтактные режимы текущего ридера
     *
     * */
    public static TpclType getTpclType(){
        // Calls getTpclData twice, and each call repeats the reader lookup. The order of the
        // checks does not matter because the four flag combinations do not overlap.
        TpclType type = TpclType.UNKNOWN;

        boolean isMagneticActive = getTpclData("EnableMagnetic");

        boolean isChipActive = getTpclData("EnableChip");

        if(isMagneticActive && isChipActive) {
            type = TpclType.ALL;
        }
        else if(!isMagneticActive && isChipActive) {
            type = TpclType.CHIP;
        }
        else if(isMagneticActive && !isChipActive) {
            type = TpclType.MAGNETIC_STRIPE;
        }
        else if(!isMagneticActive && !isChipActive) {
            type = TpclType.NOT_ALLOWED;
        }
        return type;
    }

    /**
     * Возвращает для AID из настроек текущего ридера terminal capabilities
     * (для Reader.type == Reader.TYPE_MONEYBACK - terminal capabilities для возврата),
     * либо terminal risk management data, если param == true
     *
     * @param aidhex - aid
     * @return - данные из настроек либо null, если они не найдены.
     * */
    public static String getApidData(String aidhex, boolean param){
        // result1 holds the refund capabilities and result2 holds the risk management data.
        String result = null;
        String regBrbTcr = null;
        String result1 = null;
        String result2 = null;

        // An unknown reader returns null at once, without looking at any AID.
        if(Util.getReaderNumberInArray(Config.readerNumber) != -1) {
            int i = Util.getReaderNumberInArray(Config.readerNumber);
            List<AppId> appIds = Config.readers.get(i).getAppIds();

            if(appIds != null) {
                for (int j = 0; j < appIds.size(); j++) {
                    String regBrb = appIds.get(j).getRegisteredAppProviderId();
                    String ext = appIds.get(j).getProprietaryAppIdExtension();
                    String applType = appIds.get(j).getType().getCode();
                    // An entry matches when provider id plus extension, concatenated, equals
                    // aidhex exactly and its type code is "1". For example "A1" + "B2" matches
                    // "A1B2". The first match wins.
                    if(regBrb != null && ext != null && aidhex != null && (regBrb + ext).equals(aidhex) && "1".equals(applType)) {
                        regBrbTcr = appIds.get(j).getTerminalCapabilities();
                        result1 = appIds.get(j).getTerminalCapabilitiesForRefund();
                        result2 = appIds.get(j).getTerminalRiskManagementData();
                        break;
                    }
                }
            }
            // With param true, the risk management data is returned. Otherwise TYPE_BUY picks the
            // capabilities and TYPE_MONEYBACK the refund capabilities. Any other reader type, or a
            // missing field, leaves null.
            if(Reader.type == Reader.TYPE_BUY && regBrbTcr != null && param != true) { result = regBrbTcr; }
            else if(Reader.type == Reader.TYPE_MONEYBACK && result1 != null && param != true) { result = result1; }
            else if(result2 != null && param == true) { result = result2; }
            return result;
        } else {
            return null;
        }
    }
}
