/*
 * Produces the text of a TRANSACTION_MODE_INITIALISATION message. The Builder fixes the message
 * type, sequence number 1 and a success response, and takes the reader serial number. Each other
 * field can be set on the Builder. build copies the values into an immutable instance, and
 * toString joins them in a fixed order. Fields never set are written as empty strings, except
 * terminal capabilities, which falls back to a default.
 */
package ru.fenvavo.util.spirelib.api.dto;

import ru.fenvavo.util.spirelib.data.enums.SpireResponseValue;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.util.spirelib.enums.SpireSpecialSymbolCode;

/**
 * Data for a TRANSACTION_MODE_INITIALISATION message. toString produces the message text.
 */
public class EnterTransactionModeData {

	private final SpireMessageType messageType;
	private final int sequenceNumber;
	private final SpireResponseValue responseValue;
	private final String readerSerialNumber;
	private final String terminalCurrencyCode;
	private final String terminalCurrencyExponent;
	private final String terminalCountryCode;
	private final String terminalCapabilities;
	private final String encryptedPinKey;
	private final String encryptedDataKey;
	private final String encryptedMacKey;

	/**
	 * Each field is read from the builder once. Changing the builder later only affects instances
	 * built afterwards.
	 */
	private EnterTransactionModeData (Builder builder) {
		messageType = builder.messageType;
		sequenceNumber = builder.sequenceNumber;
		responseValue = builder.responseValue;
		readerSerialNumber = builder.readerSerialNumber;
		terminalCurrencyCode = builder.terminalCurrencyCode;
		terminalCurrencyExponent = builder.terminalCurrencyExponent;
		terminalCountryCode = builder.terminalCountryCode;
		terminalCapabilities = builder.terminalCapabilities;
		encryptedPinKey = builder.encryptedPinKey;
		encryptedDataKey = builder.encryptedDataKey;
		encryptedMacKey = builder.encryptedMacKey;
	}

	@Override
	public String toString () {
		// The message code, sequence number and response code run together with no separator,
		// followed directly by the serial number. After that come seven FS-separated fields:
		// currency code, exponent, country code, capabilities, PIN key, data key and MAC key. An
		// unset field still gets its FS, so positions never shift. For example, a builder given
		// only a serial number writes the header, the serial number, three empty fields, the
		// default capabilities and three more empty fields.
		return new StringBuilder()
				.append(messageType.getCode())
				.append(sequenceNumber)
				.append(responseValue.getCode())
				.append(readerSerialNumber)
				.append(SpireSpecialSymbolCode.FS.getCharCode())
				.append(terminalCurrencyCode)
				.append(SpireSpecialSymbolCode.FS.getCharCode())
				.append(terminalCurrencyExponent)
				.append(SpireSpecialSymbolCode.FS.getCharCode())
				.append(terminalCountryCode)
				.append(SpireSpecialSymbolCode.FS.getCharCode())
				.append(terminalCapabilities)
				.append(SpireSpecialSymbolCode.FS.getCharCode())
				.append(encryptedPinKey)
				.append(SpireSpecialSymbolCode.FS.getCharCode())
				.append(encryptedDataKey)
				.append(SpireSpecialSymbolCode.FS.getCharCode())
				.append(encryptedMacKey)
				.toString();
	}

	/**
	 * The type, sequence number and response value are final and set before any setter can run, so
	 * every built message carries them.
	 */
	public static final class Builder {
		private final SpireMessageType messageType = SpireMessageType.TRANSACTION_MODE_INITIALISATION;
		private final int sequenceNumber;
		private final SpireResponseValue responseValue;
		private final String readerSerialNumber;
		private String terminalCurrencyCode;
		private String terminalCurrencyExponent;
		private String terminalCountryCode;
		private String terminalCapabilities;
		private String encryptedPinKey;
		private String encryptedDataKey;
		private String encryptedMacKey;

		/**
		 * Used when terminalCapabilities is never called.
		 */
		private static final String DEFAULT_TERMINAL_CAPABILITIES = "E0C0F8";

		public Builder (String readerSerialNumber) {
			this.sequenceNumber = 1;
			this.responseValue = SpireResponseValue.REQUEST_SUCCESSFULLY_PROCESSED;
			this.readerSerialNumber = readerSerialNumber;
			this.terminalCurrencyCode = "";
			this.terminalCurrencyExponent = "";
			this.terminalCountryCode = "";
			this.terminalCapabilities = DEFAULT_TERMINAL_CAPABILITIES;
			this.encryptedPinKey = "";
			this.encryptedDataKey = "";
			this.encryptedMacKey = "";
		}

		/**
		 * Each setter replaces one value and returns this for chaining. There is no null check,
		 * and StringBuilder writes a null String as the text null.
		 */
		public Builder terminalCurrencyCode (String terminalCurrencyCode) {
			this.terminalCurrencyCode = terminalCurrencyCode;
			return this;
		}

		public Builder terminalCurrencyExponent (String terminalCurrencyExponent) {
			this.terminalCurrencyExponent = terminalCurrencyExponent;
			return this;
		}

		public Builder terminalCountryCode (String terminalCountryCode) {
			this.terminalCountryCode = terminalCountryCode;
			return this;
		}

		public Builder terminalCapabilities (String terminalCapabilities) {
			this.terminalCapabilities = terminalCapabilities;
			return this;
		}

		public Builder encryptedPinKey (String encryptedPinKey) {
			this.encryptedPinKey = encryptedPinKey;
			return this;
		}

		public Builder encryptedDataKey (String encryptedDataKey) {
			this.encryptedDataKey = encryptedDataKey;
			return this;
		}

		public Builder encryptedMacKey (String encryptedMacKey) {
			this.encryptedMacKey = encryptedMacKey;
			return this;
		}

		public EnterTransactionModeData build () {
			return new EnterTransactionModeData(this);
		}
	}
}
