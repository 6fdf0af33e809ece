/*
 * Holds one set of contactless limits that the Simple XML framework reads from the attributes of
 * an XML element. Each value is kept as the raw attribute string, with no parsing or range check.
 * Every attribute is optional, so any getter may return null when the element leaves that
 * attribute out. Instances can also be built in code through the chained setters, each of which
 * assigns one field and returns the same object. equals and hashCode cover all five fields, so a
 * parsed copy and a hand-built copy holding the same strings compare equal.
 */
package com.renmelio.acquiring.network.response.objects;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;

public class ContactlessLimit implements Serializable {

    /**
     * Pins the Java serialization version; without it the JVM derives one from the class shape,
     * and any member change would make older serialized copies unreadable.
     */
    private static final long serialVersionUID = 9094222689133373463L;
    @Attribute(name = "T9F5A", required = false)
    private String tagT9F5A;
    //contactless transaction limit
    @Attribute(name = "CTL", required = false)
    private String contactlessTransactionLimit;
    //CVM required limit
    @Attribute(name = "CVMRL", required = false)
    private String cvmRequiredLimit;
    //contactless floor limit
    @Attribute(name = "CFL", required = false)
    private String contactlessFloorLimit;
    //currency code
    @Attribute(name = "CD3", required = false)
    private String currencyCode;

    /**
     * The XML framework creates the object through this no-argument constructor before it fills
     * fields from attributes.
     */
    public ContactlessLimit(){

    }


    /**
     * Each chained setter returns this, so new ContactlessLimit().tagT9F5A(a).currencyCode(b)
     * builds and fills one object in a single expression.
     */
    public ContactlessLimit tagT9F5A(String tagT9F5A) {
        this.tagT9F5A = tagT9F5A;
        return this;
    }

    public ContactlessLimit contactlessTransactionLimit(String contactlessTransactionLimit) {
        this.contactlessTransactionLimit = contactlessTransactionLimit;
        return this;
    }

    public ContactlessLimit cvmRequiredLimit(String cvmRequiredLimit) {
        this.cvmRequiredLimit = cvmRequiredLimit;
        return this;
    }

    public ContactlessLimit contactlessFloorLimit(String contactlessFloorLimit) {
        this.contactlessFloorLimit = contactlessFloorLimit;
        return this;
    }

    public ContactlessLimit currencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    /**
     * @return the tagT9F5A
     */
    public String getTagT9F5A() {
        return tagT9F5A;
    }

    /**
     * @return the contactlessTransactionLimit
     */
    public String getContactlessTransactionLimit() {
        return contactlessTransactionLimit;
    }

    /**
     * @return the cvmRequiredLimit
     */
    public String getCvmRequiredLimit() {
        return cvmRequiredLimit;
    }

    /**
     * @return the contactlessFloorLimit
     */
    public String getContactlessFloorLimit() {
        return contactlessFloorLimit;
    }

    /**
     * @return the currencyCode
     */
    public String getCurrencyCode() {
        return currencyCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContactlessLimit that = (ContactlessLimit) o;

        // Each field test treats two nulls as equal and a null against a non-null as different,
        // and uses String.equals otherwise; the first mismatch returns false.
        if (tagT9F5A != null ? !tagT9F5A.equals(that.tagT9F5A) : that.tagT9F5A != null) return false;
        if (contactlessTransactionLimit != null ? !contactlessTransactionLimit.equals(that.contactlessTransactionLimit) : that.contactlessTransactionLimit != null)
            return false;
        if (cvmRequiredLimit != null ? !cvmRequiredLimit.equals(that.cvmRequiredLimit) : that.cvmRequiredLimit != null)
            return false;
        if (contactlessFloorLimit != null ? !contactlessFloorLimit.equals(that.contactlessFloorLimit) : that.contactlessFloorLimit != null)
            return false;
        return currencyCode != null ? currencyCode.equals(that.currencyCode) : that.currencyCode == null;
    }

    @Override
    public int hashCode() {
        // Folds the five field hashes as result = 31 * result + h, with 0 for a null field, so an
        // object with all fields null hashes to 0; int overflow wraps silently.
        int result = tagT9F5A != null ? tagT9F5A.hashCode() : 0;
        result = 31 * result + (contactlessTransactionLimit != null ? contactlessTransactionLimit.hashCode() : 0);
        result = 31 * result + (cvmRequiredLimit != null ? cvmRequiredLimit.hashCode() : 0);
        result = 31 * result + (contactlessFloorLimit != null ? contactlessFloorLimit.hashCode() : 0);
        result = 31 * result + (currencyCode != null ? currencyCode.hashCode() : 0);
        return result;
    }
}
