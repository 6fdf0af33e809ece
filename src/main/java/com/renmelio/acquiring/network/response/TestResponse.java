/*
 * Maps the Test XML reply through Simple XML into text fields and two lists: certificates under
 * SSLCerts, each a Cert entry, and languages under SupportLangs, each a Lang entry. Every element
 * is optional, so any field, the lists included, may be null after parsing. Getters expose the
 * values; setters return the same instance for chaining, and two of them, dicLocalName and
 * supportLangs, are public, so code outside the package can also replace those values.
 */
package com.renmelio.acquiring.network.response;

import com.renmelio.acquiring.network.response.objects.SSLCertificate;
import com.renmelio.acquiring.network.response.objects.SupportLangs;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Test", strict = false)
public class TestResponse extends BaseResponse {

    @Element(name = "Info", required = false)
    private String info;

    /**
     * Kept as a plain pattern string; it is not compiled or validated here.
     */
    @Element(name = "Pwd_complexity_reg", required = false)
    private String passwordRegexp;

    @Element(name = "Pwd_complexity_info", required = false)
    private String passwordHint;

    /**
     * A reply with no SSLCerts element leaves this null rather than an empty list, so callers must
     * check before iterating.
     */
    @ElementList(name = "SSLCerts", entry = "Cert", required = false, empty = false)
    private List<SSLCertificate> sslCertificates;

    @ElementList(name = "SupportLangs", entry = "Lang", required = false, empty = false)
    private List<SupportLangs> supportLangs;

    @Element(name = "DicLocalName", required = false)
    private String dicLocalName;

    public String getInfo() {
        return info;
    }

    public String getPasswordRegexp() {
        return passwordRegexp;
    }

    public String getPasswordHint() {
        return passwordHint;
    }

    public List<SSLCertificate> getSslCertificates() {
        return sslCertificates;
    }

    public List<SupportLangs> getSupportLangs() {
        return supportLangs;
    }

    public String getDicLocalName() {
        return dicLocalName;
    }

    public TestResponse dicLocalName(String dicLocalName) {
        this.dicLocalName = dicLocalName;
        return this;
    }

    TestResponse sslCertificates(List<SSLCertificate> sslCertificates) {
        this.sslCertificates = sslCertificates;
        return this;
    }

    public TestResponse supportLangs(List<SupportLangs> supportLangs) {
        this.supportLangs = supportLangs;
        return this;
    }

    TestResponse info(String info) {
        this.info = info;
        return this;
    }

    TestResponse passwordRegexp(String passwordRegexp) {
        this.passwordRegexp = passwordRegexp;
        return this;
    }

    TestResponse passwordHint(String passwordHint) {
        this.passwordHint = passwordHint;
        return this;
    }

}
