/*
 * Maps an XML AppId element for Simple XML into a serializable bean of optional attributes plus an
 * inline list of LIMIT entries. Values are set through chaining setters that return this and read
 * through plain getters. TP is held as AppIdType and the limits as a list; every other attribute
 * stays as its text. equals and hashCode cover all 19 fields, so two instances are equal only when
 * every attribute and the whole limit list match.
 */
package com.renmelio.acquiring.network.response.objects;

import com.renmelio.acquiring.network.response.enums.AppIdType;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class AppId implements Serializable {

    /**
     * Fixed so that earlier serialized forms stay readable; changing it makes them fail with
     * InvalidClassException. Serializing also needs every ContactlessLimit in the list to be
     * serializable, since that field is not transient.
     */
    private static final long serialVersionUID = 9094722989633375463L;

    /**
     * Every attribute is optional, so an absent one leaves its field null; the XML names such as
     * RID and PIX come from the annotations, not from the field names.
     */
    @Attribute(name = "RID", required = false)
    private String registeredAppProviderId;
    @Attribute(name = "PIX", required = false)
    private String proprietaryAppIdExtension;
    @Attribute(name = "TAV", required = false)
    private String terminalAppVersion;
    /**
     * TAV and LAV are kept as text, so this class does no version ordering.
     */
    @Attribute(name = "LAV", required = false)
    private String lowestSupportedICCAppVersion;
    @Attribute(name = "PIDX", required = false)
    private String priorityIndex;
    @Attribute(name = "ASF", required = false)
    private String appSelectionFlags;
    /**
     * Unlike the other attributes, TP is held as an AppIdType, which equals compares by identity.
     */
    @Attribute(name = "TP", required = false)
    private AppIdType type;
    @Attribute(name = "TC", required = false)
    private String terminalCapabilities;
    @Attribute(name = "TCR", required = false)
    private String terminalCapabilitiesForRefund;
    @Attribute(name = "T9F1D", required = false)
    private String terminalRiskManagementData;
    @Attribute(name = "TLV", required = false)
    private String tlv;
    @Attribute(name = "TACDF", required = false)
    private String tacDefault;
    @Attribute(name = "TACDN", required = false)
    private String tacDenial;
    @Attribute(name = "TACO", required = false)
    private String tacOnline;
    /**
     * LIMIT entries sit directly inside the AppId element with no wrapper, and the list is
     * optional.
     */
    @ElementList(entry = "LIMIT", inline = true, required = false, empty = false)
    private List<ContactlessLimit> contactlessLimits;
    @Attribute(name = "TTQ", required = false)
    private String terminalTransactionQualifier;
    @Attribute(name = "TTQCB", required = false)
    private String terminalTransactionQualifierCashback;
    @Attribute(name = "TTQC", required = false)
    private String terminalTransactionQualifierCash;
    @Attribute(name = "TTQR", required = false)
    private String terminalTransactionQualifierRefund;

    /**
     * Each setter stores the value and returns this, so a full AppId can be built in one chained
     * expression.
     */
    public AppId registeredAppProviderId(String registeredAppProviderId) {
        this.registeredAppProviderId = registeredAppProviderId;
        return this;
    }

    public AppId proprietaryAppIdExtension(String proprietaryAppIdExtension) {
        this.proprietaryAppIdExtension = proprietaryAppIdExtension;
        return this;
    }

    public AppId terminalAppVersion(String terminalAppVersion) {
        this.terminalAppVersion = terminalAppVersion;
        return this;
    }

    public AppId lowestSupportedICCAppVersion(String lowestSupportedICCAppVersion) {
        this.lowestSupportedICCAppVersion = lowestSupportedICCAppVersion;
        return this;
    }

    public AppId priorityIndex(String priorityIndex) {
        this.priorityIndex = priorityIndex;
        return this;
    }

    public AppId appSelectionFlags(String appSelectionFlags) {
        this.appSelectionFlags = appSelectionFlags;
        return this;
    }

    public AppId type(AppIdType type) {
        this.type = type;
        return this;
    }

    public AppId terminalCapabilities(String terminalCapabilities) {
        this.terminalCapabilities = terminalCapabilities;
        return this;
    }

    public AppId terminalCapabilitiesForRefund(String terminalCapabilitiesForRefund) {
        this.terminalCapabilitiesForRefund = terminalCapabilitiesForRefund;
        return this;
    }

    public AppId terminalRiskManagementData(String terminalRiskManagementData) {
        this.terminalRiskManagementData = terminalRiskManagementData;
        return this;
    }

    public AppId tlv(String tlv) {
        this.tlv = tlv;
        return this;
    }

    public AppId tacDefault(String tacDefault) {
        this.tacDefault = tacDefault;
        return this;
    }

    public AppId tacDenial(String tacDenial) {
        this.tacDenial = tacDenial;
        return this;
    }

    public AppId tacOnline(String tacOnline) {
        this.tacOnline = tacOnline;
        return this;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through this
     * object.
     */
    public AppId contactlessLimits(List<ContactlessLimit> contactlessLimits) {
        this.contactlessLimits = contactlessLimits;
        return this;
    }

    /**
     * The four TTQ setters carry a set prefix but, like the others, return this for chaining.
     */
    public AppId setTerminalTransactionQualifier(String terminalTransactionQualifier) {
        this.terminalTransactionQualifier = terminalTransactionQualifier;
        return this;
    }

    public AppId setTerminalTransactionQualifierCashback(String terminalTransactionQualifierCashback) {
        this.terminalTransactionQualifierCashback = terminalTransactionQualifierCashback;
        return this;
    }

    public AppId setTerminalTransactionQualifierCash(String terminalTransactionQualifierCash) {
        this.terminalTransactionQualifierCash = terminalTransactionQualifierCash;
        return this;
    }

    public AppId setTerminalTransactionQualifierRefund(String terminalTransactionQualifierRefund) {
        this.terminalTransactionQualifierRefund = terminalTransactionQualifierRefund;
        return this;
    }

    //getters

    public String getRegisteredAppProviderId() {
        return registeredAppProviderId;
    }

    public String getProprietaryAppIdExtension() {
        return proprietaryAppIdExtension;
    }

    public String getTerminalAppVersion() {
        return terminalAppVersion;
    }

    public String getLowestSupportedICCAppVersion() {
        return lowestSupportedICCAppVersion;
    }

    public String getPriorityIndex() {
        return priorityIndex;
    }

    public String getAppSelectionFlags() {
        return appSelectionFlags;
    }

    /**
     * Null when the TP attribute was absent or never set.
     */
    public AppIdType getType() {
        return type;
    }

    public String getTerminalCapabilities() {
        return terminalCapabilities;
    }

    public String getTerminalCapabilitiesForRefund() {
        return terminalCapabilitiesForRefund;
    }

    public String getTerminalRiskManagementData() {
        return terminalRiskManagementData;
    }

    public String getTlv() {
        return tlv;
    }

    public String getTacDefault() {
        return tacDefault;
    }

    public String getTacDenial() {
        return tacDenial;
    }

    public String getTacOnline() {
        return tacOnline;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it also change this object's equals
     * and hashCode results.
     */
    public List<ContactlessLimit> getContactlessLimits() {
        return contactlessLimits;
    }

    public String getTerminalTransactionQualifier() {
        return terminalTransactionQualifier;
    }

    public String getTerminalTransactionQualifierCashback() {
        return terminalTransactionQualifierCashback;
    }

    public String getTerminalTransactionQualifierCash() {
        return terminalTransactionQualifierCash;
    }

    public String getTerminalTransactionQualifierRefund() {
        return terminalTransactionQualifierRefund;
    }

    /**
     * Compares field by field in declaration order and returns at the first difference; two null
     * fields count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means an instance of a subclass is never
        // equal to an AppId.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AppId appId = (AppId) o;

        // Each check is null-safe: the field's equals is called only when it is non-null,
        // otherwise the other side must also be null.
        if (registeredAppProviderId != null ? !registeredAppProviderId.equals(appId.registeredAppProviderId) : appId.registeredAppProviderId != null) {
            return false;
        }
        if (proprietaryAppIdExtension != null ? !proprietaryAppIdExtension.equals(appId.proprietaryAppIdExtension) : appId.proprietaryAppIdExtension != null) {
            return false;
        }
        if (terminalAppVersion != null ? !terminalAppVersion.equals(appId.terminalAppVersion) : appId.terminalAppVersion != null) {
            return false;
        }
        if (lowestSupportedICCAppVersion != null ? !lowestSupportedICCAppVersion.equals(appId.lowestSupportedICCAppVersion) : appId.lowestSupportedICCAppVersion != null) {
            return false;
        }
        if (priorityIndex != null ? !priorityIndex.equals(appId.priorityIndex) : appId.priorityIndex != null) {
            return false;
        }
        if (appSelectionFlags != null ? !appSelectionFlags.equals(appId.appSelectionFlags) : appId.appSelectionFlags != null) {
            return false;
        }
        // Enum constants are single instances, so != is a complete comparison here, including when
        // both are null.
        if (type != appId.type) {
            return false;
        }
        if (terminalCapabilities != null ? !terminalCapabilities.equals(appId.terminalCapabilities) : appId.terminalCapabilities != null) {
            return false;
        }
        if (terminalCapabilitiesForRefund != null ? !terminalCapabilitiesForRefund.equals(appId.terminalCapabilitiesForRefund) : appId.terminalCapabilitiesForRefund != null) {
            return false;
        }
        if (terminalRiskManagementData != null ? !terminalRiskManagementData.equals(appId.terminalRiskManagementData) : appId.terminalRiskManagementData != null) {
            return false;
        }
        if (tlv != null ? !tlv.equals(appId.tlv) : appId.tlv != null) {
            return false;
        }
        if (tacDefault != null ? !tacDefault.equals(appId.tacDefault) : appId.tacDefault != null) {
            return false;
        }
        if (tacDenial != null ? !tacDenial.equals(appId.tacDenial) : appId.tacDenial != null) {
            return false;
        }
        if (tacOnline != null ? !tacOnline.equals(appId.tacOnline) : appId.tacOnline != null) {
            return false;
        }
        // List equality compares size and elements in order, so the same limits in a different
        // order are not equal.
        if (contactlessLimits != null ? !contactlessLimits.equals(appId.contactlessLimits) : appId.contactlessLimits != null) {
            return false;
        }
        if (terminalTransactionQualifier != null ? !terminalTransactionQualifier.equals(appId.terminalTransactionQualifier) : appId.terminalTransactionQualifier != null) {
            return false;
        }
        if (terminalTransactionQualifierCashback != null ? !terminalTransactionQualifierCashback.equals(appId.terminalTransactionQualifierCashback) : appId.terminalTransactionQualifierCashback != null) {
            return false;
        }
        if (terminalTransactionQualifierCash != null ? !terminalTransactionQualifierCash.equals(appId.terminalTransactionQualifierCash) : appId.terminalTransactionQualifierCash != null) {
            return false;
        }
        // The last field returns its comparison directly instead of testing it and falling
        // through.
        return terminalTransactionQualifierRefund != null ? terminalTransactionQualifierRefund.equals(appId.terminalTransactionQualifierRefund) : appId.terminalTransactionQualifierRefund == null;

    }

    /**
     * Folds the same 19 fields as equals with the multiplier 31, a null field adding 0. If only
     * terminalTransactionQualifierRefund is set to "A", every earlier step yields 0 and the result
     * is 65.
     */
    @Override
    public int hashCode() {
        int result = registeredAppProviderId != null ? registeredAppProviderId.hashCode() : 0;
        result = 31 * result + (proprietaryAppIdExtension != null ? proprietaryAppIdExtension.hashCode() : 0);
        result = 31 * result + (terminalAppVersion != null ? terminalAppVersion.hashCode() : 0);
        result = 31 * result + (lowestSupportedICCAppVersion != null ? lowestSupportedICCAppVersion.hashCode() : 0);
        result = 31 * result + (priorityIndex != null ? priorityIndex.hashCode() : 0);
        result = 31 * result + (appSelectionFlags != null ? appSelectionFlags.hashCode() : 0);
        // Enum hashCode is identity-based, so this hash can differ between processes and should
        // not be stored or sent.
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (terminalCapabilities != null ? terminalCapabilities.hashCode() : 0);
        result = 31 * result + (terminalCapabilitiesForRefund != null ? terminalCapabilitiesForRefund.hashCode() : 0);
        result = 31 * result + (terminalRiskManagementData != null ? terminalRiskManagementData.hashCode() : 0);
        result = 31 * result + (tlv != null ? tlv.hashCode() : 0);
        result = 31 * result + (tacDefault != null ? tacDefault.hashCode() : 0);
        result = 31 * result + (tacDenial != null ? tacDenial.hashCode() : 0);
        result = 31 * result + (tacOnline != null ? tacOnline.hashCode() : 0);
        // Int arithmetic wraps on overflow here; that only spreads the hash and does not affect
        // equality.
        result = 31 * result + (contactlessLimits != null ? contactlessLimits.hashCode() : 0);
        result = 31 * result + (terminalTransactionQualifier != null ? terminalTransactionQualifier.hashCode() : 0);
        result = 31 * result + (terminalTransactionQualifierCashback != null ? terminalTransactionQualifierCashback.hashCode() : 0);
        result = 31 * result + (terminalTransactionQualifierCash != null ? terminalTransactionQualifierCash.hashCode() : 0);
        result = 31 * result + (terminalTransactionQualifierRefund != null ? terminalTransactionQualifierRefund.hashCode() : 0);
        // Every field is mutable, so changing one after the object is placed in a HashSet or used
        // as a HashMap key leaves it under the wrong bucket.
        return result;
    }
}
