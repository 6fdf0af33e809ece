/*
 * Describes one card reader as delivered in an XML response. The Simple XML framework fills its
 * scalar fields from attributes and its three lists from repeated child elements. The ksn field
 * and the three flag strings carry no annotation, so only their Java setters change them. The enum
 * fields start at UNKNOWN, and that value stays when the attribute is absent, while the string and
 * list fields stay null. Chained setters return the same object for building instances in code,
 * and equals and hashCode cover only the annotated fields.
 */
package com.renmelio.acquiring.network.response.objects;

import com.renmelio.acquiring.network.response.enums.ContactlessType;
import com.renmelio.acquiring.network.response.enums.ReaderType;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class Reader implements Serializable {

    @Attribute(name="cc",required=false)
    private String countryCode;

    @Attribute(name="info",required=false)
    private String info;

    @Attribute(name = "rnm", required = false)
    private String readerName;

    @Attribute(name = "rnum", required = false)
    private String readerNumber;

    /**
     * Initialized to UNKNOWN so getReaderType does not return null when the rtp attribute is
     * missing; an explicit readerType(null) call can still store null.
     */
    @Attribute(name = "rtp", required = false)
    private ReaderType readerType = ReaderType.UNKNOWN;

    /**
     * Gets the same UNKNOWN default as readerType, kept when tpcl is absent.
     */
    @Attribute(name = "tpcl", required = false)
    private ContactlessType contactlessType = ContactlessType.UNKNOWN;

    @Attribute(name = "tc", required = false)
    private String terminalCapabilities;

    @Attribute(name="tcr", required=false)
    private String terminalCapabilitiesForRefund;

    @Attribute(name="tpk",required=false)
    private String terminalPinKey;

    @Attribute(name="kcv", required=false)
    private String keyCheckValue;

    /**
     * Has no XML annotation, so parsing never fills it; getKsn and setKsn are the only way in or
     * out.
     */
    private String ksn;

    /**
     * Inline list: each aid element directly under the reader element becomes one PublicKey, with
     * no wrapping element around them; the field starts null and the getter returns it unchanged,
     * so callers must handle null.
     */
    @ElementList(entry = "aid", inline = true, required = false, empty = false)
    private List<PublicKey> publicKeys;

    /**
     * Each APID child element maps to one AppId in the same inline way.
     */
    @ElementList(entry = "APID", inline = true, required = false, empty = false)
    private List<AppId> appIds;

    /**
     * Each CNLS child element maps to one ContactlessLimit, whose attributes are read as that
     * class describes.
     */
    @ElementList(entry = "CNLS", inline = true, required = false, empty = false)
    private List<ContactlessLimit> contactlessLimits;

    // flag keys
    private String tpk_flag = "false";
    /**
     * These flags hold the string "false" until a setter changes them; they are plain strings, not
     * booleans, and take no part in the XML mapping.
     */
    private String aid_flag = "false";
    private String apid_flag = "false";

    /**
     * The XML framework creates readers through this constructor, so the field initializers set
     * the defaults before any attributes are applied.
     */
    public Reader() {

    }


    /**
     * @return the countryCode
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * @return the info
     */
    public String getInfo() {
        return info;
    }

    /**
     * @return the readerName
     */
    public String getReaderName() {
        return readerName;
    }

    /**
     * @return the readerNumber
     */
    public String getReaderNumber() {
        return readerNumber;
    }

    /**
     * @return the readerType
     */
    public ReaderType getReaderType() {
        return readerType;
    }

    /**
     * @return the terminalCapabilities
     */
    public String getTerminalCapabilities() {
        return terminalCapabilities;
    }

    /**
     * @return the terminalCapabilitiesForRefund
     */
    public String getTerminalCapabilitiesForRefund() {
        return terminalCapabilitiesForRefund;
    }

    /**
     * @return the terminalPinKey
     */
    public String getTerminalPinKey() {
        return terminalPinKey;
    }

    /**
     * @return the keyCheckValue
     */
    public String getKeyCheckValue() {
        return keyCheckValue;
    }

    /**
     * @return the contactlessType
     */
    public ContactlessType getContactlessType() {
        return contactlessType;
    }

    /**
     * @return the publicKeys
     */
    public List<PublicKey> getPublicKeys() {
        // Returns the list held by this object itself, so changes a caller makes to it show up in
        // this reader.
        return publicKeys;
    }

    /**
     * @return the appIds
     */
    public List<AppId> getAppIds() {
        return appIds;
    }

    /**
     * @return the contactlessLimits
     */
    public List<ContactlessLimit> getContactlessLimits() {
        return contactlessLimits;
    }

    public Reader countryCode(String countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    public Reader info(String info) {
        this.info = info;
        return this;
    }

    public Reader readerName(String readerName) {
        this.readerName = readerName;
        return this;
    }

    public Reader readerNumber(String readerNumber) {
        this.readerNumber = readerNumber;
        return this;
    }

    public Reader readerType(ReaderType readerType) {
        this.readerType = readerType;
        return this;
    }

    public Reader terminalCapabilities(String terminalCapabilities) {
        this.terminalCapabilities = terminalCapabilities;
        return this;
    }

    public Reader terminalCapabilitiesForRefund(String terminalCapabilitiesForRefund) {
        this.terminalCapabilitiesForRefund = terminalCapabilitiesForRefund;
        return this;
    }

    public Reader terminalPinKey(String terminalPinKey) {
        this.terminalPinKey = terminalPinKey;
        return this;
    }

    public Reader keyCheckValue(String keyCheckValue) {
        this.keyCheckValue = keyCheckValue;
        return this;
    }

    public Reader contactlessType(ContactlessType contactlessType) {
        this.contactlessType = contactlessType;
        return this;
    }

    /**
     * Stores the caller's list without copying it, so later changes to that list show up in this
     * reader.
     */
    public Reader publicKeys(List<PublicKey> publicKeys) {
        this.publicKeys = publicKeys;
        return this;
    }

    public Reader appIds(List<AppId> appIds) {
        this.appIds = appIds;
        return this;
    }

    public Reader contactlessLimits(List<ContactlessLimit> contactlessLimits) {
        this.contactlessLimits = contactlessLimits;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Reader reader = (Reader) o;

        // String fields compare by value, with a null equal only to a null; the two enum fields
        // compare by identity.
        if (countryCode != null ? !countryCode.equals(reader.countryCode) : reader.countryCode != null) return false;
        if (info != null ? !info.equals(reader.info) : reader.info != null) return false;
        if (readerName != null ? !readerName.equals(reader.readerName) : reader.readerName != null) return false;
        if (readerNumber != null ? !readerNumber.equals(reader.readerNumber) : reader.readerNumber != null)
            return false;
        if (readerType != reader.readerType) return false;
        if (terminalCapabilities != null ? !terminalCapabilities.equals(reader.terminalCapabilities) : reader.terminalCapabilities != null)
            return false;
        if (terminalCapabilitiesForRefund != null ? !terminalCapabilitiesForRefund.equals(reader.terminalCapabilitiesForRefund) : reader.terminalCapabilitiesForRefund != null)
            return false;
        if (terminalPinKey != null ? !terminalPinKey.equals(reader.terminalPinKey) : reader.terminalPinKey != null)
            return false;
        if (keyCheckValue != null ? !keyCheckValue.equals(reader.keyCheckValue) : reader.keyCheckValue != null)
            return false;
        if (contactlessType != reader.contactlessType) return false;
        // The list fields use List.equals, which matches elements one by one in order, so the same
        // keys in a different order make two readers unequal.
        if (publicKeys != null ? !publicKeys.equals(reader.publicKeys) : reader.publicKeys != null) return false;
        if (appIds != null ? !appIds.equals(reader.appIds) : reader.appIds != null) return false;
        return contactlessLimits != null ? contactlessLimits.equals(reader.contactlessLimits) : reader.contactlessLimits == null;
    }

    @Override
    public int hashCode() {
        // Runs the same 31 * result + h chain over the same thirteen fields that equals compares,
        // so equal readers get equal hashes; the enum hashes come from object identity and can
        // differ between JVM runs.
        int result = countryCode != null ? countryCode.hashCode() : 0;
        result = 31 * result + (info != null ? info.hashCode() : 0);
        result = 31 * result + (readerName != null ? readerName.hashCode() : 0);
        result = 31 * result + (readerNumber != null ? readerNumber.hashCode() : 0);
        result = 31 * result + (readerType != null ? readerType.hashCode() : 0);
        result = 31 * result + (terminalCapabilities != null ? terminalCapabilities.hashCode() : 0);
        result = 31 * result + (terminalCapabilitiesForRefund != null ? terminalCapabilitiesForRefund.hashCode() : 0);
        result = 31 * result + (terminalPinKey != null ? terminalPinKey.hashCode() : 0);
        result = 31 * result + (keyCheckValue != null ? keyCheckValue.hashCode() : 0);
        result = 31 * result + (contactlessType != null ? contactlessType.hashCode() : 0);
        result = 31 * result + (publicKeys != null ? publicKeys.hashCode() : 0);
        result = 31 * result + (appIds != null ? appIds.hashCode() : 0);
        result = 31 * result + (contactlessLimits != null ? contactlessLimits.hashCode() : 0);
        return result;
    }

    /**
     * The flag accessors and the ksn pair below are ordinary getters and setters rather than
     * chained setters, and none of them affect equals or hashCode.
     */
    public String getTpkFlag() {
        return tpk_flag;
    }

    public void setTpkFlag(String tpk_flag) {
        this.tpk_flag = tpk_flag;
    }

    public String getAidFlag() {
        return aid_flag;
    }

    public void setAidFlag(String aid_flag) {
        this.aid_flag = aid_flag;
    }

    public String getApidFlag() {
        return apid_flag;
    }

    public void setApidFlag(String apid_flag) {
        this.apid_flag = apid_flag;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }
}
