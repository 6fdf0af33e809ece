/*
 * Holds one catalog entry as three XML attributes, nm, version and pkgSize, with plain getters.
 */
package com.renmelio.acquiring.network.request.objects;

import org.simpleframework.xml.Attribute;

public class Catalog {
    @Attribute(name = "nm")
    private String name;

    @Attribute(name = "version")
    private String version;

    @Attribute(name = "pkgSize")
    private Integer packageSize;

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public Integer getPackageSize() {
        return packageSize;
    }

    /**
     * Each setter returns this, so a Catalog can be built in one chain, such as new
     * Catalog().setName(n).setVersion(v).setPackageSize(1).
     */
    public Catalog setName(String name) {
        this.name = name;
        return this;
    }

    public Catalog setVersion(String version) {
        this.version = version;
        return this;
    }

    public Catalog setPackageSize(Integer packageSize) {
        this.packageSize = packageSize;
        return this;
    }
}
