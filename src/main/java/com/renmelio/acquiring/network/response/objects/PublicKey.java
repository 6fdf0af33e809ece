/*
 * Holds one public key entry: application id, key index, key, exponent and hash, all read from
 * optional attributes. Values can also be set in code by chaining the fluent methods, each of
 * which returns this, as in new PublicKey().applicationId(a).keyIndex(i).key(k).
 */
package com.renmelio.acquiring.network.response.objects;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;

/**
 * Certification authority public key of a card scheme, one aid element of a Reader. Serializable
 * because readers travel in intents.
 */
public class PublicKey implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    @Attribute(name = "id", required = false)
    private String applicationId;
    @Attribute(name = "capki", required = false)
    private String keyIndex;
    @Attribute(name = "pk", required = false)
    private String key;
    @Attribute(name = "expn", required = false)
    private String keyExponent;
    /**
     * Hash has no fluent setter, so a key built in code keeps a null hash; only a key read from
     * XML can have one.
     */
    @Attribute(name = "hash", required = false)
    private String hash;

    public String getApplicationId() {
        return applicationId;
    }

    public String getKeyIndex() {
        return keyIndex;
    }

    public String getKey() {
        return key;
    }

    public String getKeyExponent() {
        return keyExponent;
    }

    public String getHash() {
        return hash;
    }

    public PublicKey applicationId(String applicationId) {
        this.applicationId = applicationId;
        return this;
    }

    public PublicKey keyIndex(String keyIndex) {
        this.keyIndex = keyIndex;
        return this;
    }

    public PublicKey key(String key) {
        this.key = key;
        return this;
    }

    public PublicKey keyExponent(String keyExponent) {
        this.keyExponent = keyExponent;
        return this;
    }
}
