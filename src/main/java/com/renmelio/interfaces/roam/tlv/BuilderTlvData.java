/*
 * Merges terminal configuration values from a TlvDataHolder into a tag-to-value map and encodes
 * the merged map through CustomTlvBuilder. Validation of the same holder is delegated to
 * ExpressionPatternTlvData.
 */
package com.renmelio.interfaces.roam.tlv;

import com.renmelio.interfaces.roam.validating.CustomTlvBuilder;
import com.renmelio.log.error.ErrorLogHandler;

import java.util.Map;

public class BuilderTlvData {

    public String buildTlv(TlvDataHolder tlvObj, Map<String, String> map) {
        String tlv = null;
        // With a null map nothing is built and null is returned. The holder's TAC holder must be
        // non-null, since its getters are called unconditionally.
        if (map != null) {
            // Risk management data, terminal capabilities and the three TAC values overwrite
            // whatever the map already holds for their tags.
            if (tlvObj.getT9f1d() != null) {
                map.put(TagTlvData.TERMINAL_RISK_MANAGEMENT_DATA.getTag(), tlvObj.getT9f1d());
            }

            if (tlvObj.getTc() != null) {
                map.put(TagTlvData.TERMINAL_CAPABILITIES.getTag(), tlvObj.getTc());
            }
            if (tlvObj.getTacHolder().getTacDefault() != null) {
                map.put(TagTlvData.TAC_DEFAULT.getTag(), tlvObj.getTacHolder().getTacDefault());
            }
            if (tlvObj.getTacHolder().getTacDenial() != null) {
                map.put(TagTlvData.TAC_DENIAL.getTag(), tlvObj.getTacHolder().getTacDenial());
            }
            if (tlvObj.getTacHolder().getTacOnline() != null) {
                map.put(TagTlvData.TAC_ONLINE.getTag(), tlvObj.getTacHolder().getTacOnline());
            }

            // DF07, DF08 and DF09 are written only when the map has no value for that tag (absent
            // or mapped to null), so entries supplied by the caller win over the holder's.
            if (tlvObj.getDf07() != null && map.get(TagTlvData.DF07.getTag()) == null) {
                map.put(TagTlvData.DF07.getTag(), tlvObj.getDf07());
            }
            if (tlvObj.getDf08() != null && map.get(TagTlvData.DF08.getTag()) == null) {
                map.put(TagTlvData.DF08.getTag(), tlvObj.getDf08());
            }
            if (tlvObj.getDf09() != null && map.get(TagTlvData.DF09.getTag()) == null) {
                map.put(TagTlvData.DF09.getTag(), tlvObj.getDf09());
            }
            // The map is mutated in place, so the caller also sees the merged entries after this
            // returns.
            tlv = CustomTlvBuilder.build(map);
        }
        return tlv;
    }

    /**
     * Returns true when ExpressionPatternTlvData reported at least one error.
     */
    public boolean gerError(TlvDataHolder tlvObj, ErrorLogHandler errorLogHandler, boolean forceLog) {
        ExpressionPatternTlvData expression = new ExpressionPatternTlvData();
        return expression.getErrorLogHandler(tlvObj, errorLogHandler, forceLog);
    }
}
