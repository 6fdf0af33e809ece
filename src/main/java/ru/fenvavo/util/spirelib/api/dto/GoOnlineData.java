/*
 * Produces the text of a GO_ONLINE answer. The Builder starts from sequence number 1, a success
 * response and empty issuer strings, and leaves goOnlineResult and issuerResponse null. build
 * copies the values into an immutable instance, and toString writes them in a fixed layout.
 */
package ru.fenvavo.util.spirelib.api.dto;

import ru.fenvavo.util.spirelib.api.enums.SpireIccGoOnlineResult;
import ru.fenvavo.util.spirelib.api.enums.SpireIccIssuerResponse;
import ru.fenvavo.util.spirelib.data.enums.SpireResponseValue;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.util.spirelib.enums.SpireSpecialSymbolCode;

/**
 * Data for the GO_ONLINE answer carrying the host result. Unset fields are written empty.
 * toString produces the message text.
 */
public class GoOnlineData {

	private final SpireMessageType messageType;
	private final int sequenceNumber;
	private final SpireResponseValue responseValue;
	private final SpireIccGoOnlineResult goOnlineResult;
	private final SpireIccIssuerResponse issuerResponse;
	private final String issuerAuthorizationResponseCode;
	private final String issuerAuthenticationData;
	private final String issuerScript;

	private GoOnlineData (Builder builder) {
		messageType = builder.messageType;
		sequenceNumber = builder.sequenceNumber;
		responseValue = builder.responseValue;
		goOnlineResult = builder.goOnlineResult;
		issuerResponse = builder.issuerResponse;
		issuerAuthorizationResponseCode = builder.issuerAuthorizationResponseCode;
		issuerAuthenticationData = builder.issuerAuthenticationData;
		issuerScript = builder.issuerScript;
	}

	@Override
	public String toString () {
		// The header is the message code, sequence number and response code, followed directly by
		// the go-online result code and the issuer response code. Each of the two codes is written
		// as nothing when null, and three FS-separated fields come after them. For example, with
		// AUTHORIZATION_SUCCESS and APPROVED and nothing else set, the text is the header, then
		// 00, then three FS characters with empty fields.
		return new StringBuilder()
				.append(messageType.getCode())
				.append(sequenceNumber)
				.append(responseValue.getCode())
				.append(goOnlineResult == null ? "" : goOnlineResult.getCode())
				.append(issuerResponse == null ? "" : issuerResponse.getCode())
				.append(SpireSpecialSymbolCode.FS.getCharCode())
				.append(issuerAuthorizationResponseCode)
				.append(SpireSpecialSymbolCode.FS.getCharCode())
				.append(issuerAuthenticationData)
				.append(SpireSpecialSymbolCode.FS.getCharCode())
				.append(issuerScript)
				.toString();
	}

	/**
	 * The response value is settable here, while the type and sequence number stay fixed.
	 */
	public static final class Builder {
		private final SpireMessageType messageType = SpireMessageType.GO_ONLINE;
		private final int sequenceNumber;
		private SpireResponseValue responseValue;
		/**
		 * These two have no default. Left null, they add nothing and no placeholder, so the fields
		 * after them start earlier.
		 */
		private SpireIccGoOnlineResult goOnlineResult;
		private SpireIccIssuerResponse issuerResponse;
		private String issuerAuthorizationResponseCode;
		private String issuerAuthenticationData;
		private String issuerScript;

		public Builder () {
			this.sequenceNumber = 1;
			this.responseValue = SpireResponseValue.REQUEST_SUCCESSFULLY_PROCESSED;
			this.issuerAuthorizationResponseCode = "";
			this.issuerAuthenticationData = "";
			this.issuerScript = "";
		}

		/**
		 * responseValue must not be null, since toString calls getCode on it with no null guard.
		 */
		public Builder responseValue (SpireResponseValue responseValue) {
			this.responseValue = responseValue;
			return this;
		}

		public Builder goOnlineResult (SpireIccGoOnlineResult goOnlineResult) {
			this.goOnlineResult = goOnlineResult;
			return this;
		}

		public Builder issuerResponse (SpireIccIssuerResponse issuerResponse) {
			this.issuerResponse = issuerResponse;
			return this;
		}

		public Builder issuerAuthorizationResponseCode (String issuerAuthorizationResponseCode) {
			this.issuerAuthorizationResponseCode = issuerAuthorizationResponseCode;
			return this;
		}

		public Builder issuerAuthenticationData (String issuerAuthenticationData) {
			this.issuerAuthenticationData = issuerAuthenticationData;
			return this;
		}

		public Builder issuerScript (String issuerScript) {
			this.issuerScript = issuerScript;
			return this;
		}

		public GoOnlineData build () {
			return new GoOnlineData(this);
		}
	}
}
