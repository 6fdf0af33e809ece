/*
 * Serializable holder for three key strings (PIN encryption, data encryption and MAC generation)
 * that are compared by value. equals and hashCode both use all three fields and treat two nulls as
 * equal. This keeps the pair consistent for use in hash-based collections.
 */
package com.renmelio.acquiring.data;

import java.io.Serializable;

public class TransactionData implements Serializable{
	private static final long serialVersionUID = 9094362689139373863L;

    private String pinEncryptionKey = null;
    private String dataEncryptionKey = null;
    private String macGenerationKey = null;
	
    /**
     * All three keys start null, and these assignments repeat the field initialisers.
     */
    public TransactionData() {
    	this.pinEncryptionKey = null;
    	this.dataEncryptionKey = null;
    	this.macGenerationKey = null;
	}
    
	/**
	 * The arguments map in order to the PIN, data and MAC key fields.
	 */
	public TransactionData (String visaPinKey, String visaDataKey, String visaMacKey) {
		this.pinEncryptionKey = visaPinKey;
		this.dataEncryptionKey = visaDataKey;
		this.macGenerationKey = visaMacKey;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Using getClass instead of instanceof means a subclass instance never equals a
		// TransactionData.
		if (o == null || getClass() != o.getClass()) return false;

		TransactionData that = (TransactionData) o;

		if (pinEncryptionKey != null ? !pinEncryptionKey.equals(that.pinEncryptionKey) : that.pinEncryptionKey != null)
			return false;
		if (dataEncryptionKey != null ? !dataEncryptionKey.equals(that.dataEncryptionKey) : that.dataEncryptionKey != null)
			return false;
		if (macGenerationKey != null ? !macGenerationKey.equals(that.macGenerationKey) : that.macGenerationKey != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Uses the standard 31-multiplier combination, where a null field contributes 0, matching
		// equals, which treats null as equal only to null.
		int result = pinEncryptionKey != null ? pinEncryptionKey.hashCode() : 0;
		result = 31 * result + (dataEncryptionKey != null ? dataEncryptionKey.hashCode() : 0);
		result = 31 * result + (macGenerationKey != null ? macGenerationKey.hashCode() : 0);
		return result;
	}

	public String getPinEncryptionKey() {
		return pinEncryptionKey;
	}

	public void setPinEncryptionKey(String pinEncryptionKey) {
		this.pinEncryptionKey = pinEncryptionKey;
	}

	public String getDataEncryptionKey() {
		return dataEncryptionKey;
	}

	public void setDataEncryptionKey(String dataEncryptionKey) {
		this.dataEncryptionKey = dataEncryptionKey;
	}

	public String getMacGenerationKey() {
		return macGenerationKey;
	}

	public void setMacGenerationKey(String macGenerationKey) {
		this.macGenerationKey = macGenerationKey;
	}

	/**
	 * Exposes the serialization version constant to callers. Changing that constant breaks reading
	 * of earlier serialized instances.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
