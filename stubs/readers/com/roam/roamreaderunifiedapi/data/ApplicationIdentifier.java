// Stand-in for the card-reader SDK's application identifier record (terminal AID configuration, or an
// application offered by a card).
package com.roam.roamreaderunifiedapi.data;

/**
 * Holds an AID's terminal settings as strings; the six-argument constructor leaves the limits,
 * terminal capabilities and TLV data null, and getAID joins RID and PIX, treating a null part as
 * empty. Only the application label can change after construction.
 */
public class ApplicationIdentifier {
    private final String rid;
    private final String pix;
    private final String terminalApplicationVersion;
    private final String lowestSupportedICCApplicationVersion;
    private final String priorityIndex;
    private final String applicationSelectionFlags;
    private final String floorLimit;
    private final String cvmLimit;
    private final String txnLimit;
    private final String termCaps;
    private final String tlvData;
    private String applicationLabel;

    public ApplicationIdentifier(String rid, String pix, String terminalApplicationVersion,
                                 String lowestSupportedICCApplicationVersion, String priorityIndex,
                                 String applicationSelectionFlags) {
        this(rid, pix, terminalApplicationVersion, lowestSupportedICCApplicationVersion, priorityIndex,
                applicationSelectionFlags, null, null, null, null, null);
    }

    public ApplicationIdentifier(String rid, String pix, String terminalApplicationVersion,
                                 String lowestSupportedICCApplicationVersion, String priorityIndex,
                                 String applicationSelectionFlags, String floorLimit, String cvmLimit,
                                 String txnLimit, String termCaps, String tlvData) {
        this.rid = rid;
        this.pix = pix;
        this.terminalApplicationVersion = terminalApplicationVersion;
        this.lowestSupportedICCApplicationVersion = lowestSupportedICCApplicationVersion;
        this.priorityIndex = priorityIndex;
        this.applicationSelectionFlags = applicationSelectionFlags;
        this.floorLimit = floorLimit;
        this.cvmLimit = cvmLimit;
        this.txnLimit = txnLimit;
        this.termCaps = termCaps;
        this.tlvData = tlvData;
    }

    public String getAID() {
        return (rid == null ? "" : rid) + (pix == null ? "" : pix);
    }

    public String getApplicationLabel() {
        return applicationLabel;
    }

    public void setApplicationLabel(String applicationLabel) {
        this.applicationLabel = applicationLabel;
    }

    public String getRID() {
        return rid;
    }

    public String getPIX() {
        return pix;
    }

    public String getTerminalApplicationVersion() {
        return terminalApplicationVersion;
    }

    public String getLowestSupportedICCApplicationVersion() {
        return lowestSupportedICCApplicationVersion;
    }

    public String getPriorityIndex() {
        return priorityIndex;
    }

    public String getApplicationSelectionFlags() {
        return applicationSelectionFlags;
    }

    public String getFloorLimit() {
        return floorLimit;
    }

    public String getCVMLimit() {
        return cvmLimit;
    }

    public String getTxnLimit() {
        return txnLimit;
    }

    public String getTermCaps() {
        return termCaps;
    }

    public String getTLVData() {
        return tlvData;
    }
}
