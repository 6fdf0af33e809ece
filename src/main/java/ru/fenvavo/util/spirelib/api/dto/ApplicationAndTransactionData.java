/*
 * Assembles the transaction-and-application-data message as one line of text. A Builder fills
 * terminal, risk and data-object-list settings, most from built-in defaults, and build() copies
 * them into an instance whose transaction type starts as UNKNOWN and amount as 0. The caller sets
 * those two with setTransactionType and setAmount; calling toString() before that writes the
 * UNKNOWN code and an amount of 0. toString() writes every value in a fixed order, with an FS
 * symbol between some groups and none inside others.
 */
package ru.fenvavo.util.spirelib.api.dto;

import java.util.Date;

import ru.fenvavo.util.spirelib.api.enums.SpireTransactionType;
import ru.fenvavo.util.spirelib.data.enums.SpireResponseValue;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.util.spirelib.enums.SpireSpecialSymbolCode;
import ru.fenvavo.util.spirelib.util.DateTimeFormatter;

public class ApplicationAndTransactionData {
	private final SpireMessageType messageType;
	private final int sequenceNumber;
	private final SpireResponseValue responseValue;
	private final Date transactionDateAndTime;
	private final String acquirerIdentifier;
	private final String terminalIdentifier;
	private final String merchantIdentifier;
	private final String applicationVersionNumber;
	private final String tacDefault;
	private final String tacDenial;
	private final String tacOnline;
	private final String terminalRiskManagementData;
	private final boolean forceOnline;
	private final String targetPercentageUsedInRandomSelection;
	private final String maxTargetPercentageUsedinRandomSelection;
	private final int thresholdValueUsedInRandomSelection;
	private final String floorLimit;
	private final String tdol;
	private final String ddol;
	private final char constraintChecks;
	private final char additionalConstraintChecks;
	/**
	 * These three are not final: transactionType and amount are set after build(), while
	 * otherAmount comes from the Builder, which leaves it at 0.
	 */
	private SpireTransactionType transactionType;
	private long amount;
	private long otherAmount;

	private ApplicationAndTransactionData (Builder builder) {
		messageType = builder.messageType;
		sequenceNumber = builder.sequenceNumber;
		responseValue = builder.responseValue;
		transactionDateAndTime = builder.transactionDateAndTime;
		acquirerIdentifier = builder.acquirerIdentifier;
		terminalIdentifier = builder.terminalIdentifier;
		merchantIdentifier = builder.merchantIdentifier;
		applicationVersionNumber = builder.applicationVersionNumber;
		tacDefault = builder.tacDefault;
		tacDenial = builder.tacDenial;
		tacOnline = builder.tacOnline;
		terminalRiskManagementData = builder.terminalRiskManagementData;
		forceOnline = builder.forceOnline;
		targetPercentageUsedInRandomSelection = builder.targetPercentageUsedInRandomSelection;
		maxTargetPercentageUsedinRandomSelection = builder.maxTargetPercentageUsedinRandomSelection;
		thresholdValueUsedInRandomSelection = builder.thresholdValueUsedInRandomSelection;
		floorLimit = builder.floorLimit;
		tdol = builder.tdol;
		ddol = builder.ddol;
		constraintChecks = builder.constraintChecks;
		additionalConstraintChecks = builder.additionalConstraintChecks;
		// These values stay until setTransactionType and setAmount are called, because the Builder
		// has no field for either.
		transactionType = SpireTransactionType.UNKNOWN;
		amount = 0;
		otherAmount = builder.otherAmount;
	}

	/**
	 * There is no null check; a null type makes toString() throw NullPointerException when it
	 * calls getCode().
	 */
	public void setTransactionType (SpireTransactionType transactionType) {
		this.transactionType = transactionType;
	}

	/**
	 * The amount is stored with no range check, and toString() writes it as a plain decimal, so a
	 * negative amount appears with a leading minus sign.
	 */
	public void setAmount (long amount) {
		this.amount = amount;
	}

	/**
	 * The text is rebuilt on every call, so two calls a second apart can differ in the time field.
	 */
	@Override
	public String toString () {
		// Several values run together with no separator: the first six, from message type code to
		// amount; the terminal and merchant identifiers; and the five from application version to
		// risk management data. Changing the length of any of these shifts where the next one
		// starts. For example, with the defaults the identifier part reads 200000016815355, which
		// is 20000001 followed by 6815355. A null floorLimit throws here, because equals is called
		// on it.
		return new StringBuilder()
				.append(messageType.getCode())
				.append(sequenceNumber)
				.append(responseValue.getCode())
				.append(DateTimeFormatter.format(new Date(System.currentTimeMillis())))
				.append(transactionType.getCode())
				.append(amount)
				.append(SpireSpecialSymbolCode.FS.getCharCode())
				.append(otherAmount)
				.append(SpireSpecialSymbolCode.FS.getCharCode())
				.append(acquirerIdentifier)
				.append(SpireSpecialSymbolCode.FS.getCharCode())
				.append(terminalIdentifier)
				.append(merchantIdentifier)
				.append(SpireSpecialSymbolCode.FS.getCharCode())
				.append(applicationVersionNumber)
				.append(tacDefault)
				.append(tacDenial)
				.append(tacOnline)
				.append(terminalRiskManagementData)
				.append(SpireSpecialSymbolCode.FS.getCharCode())
				.append(forceOnline ? "1" : "0")
				.append(SpireSpecialSymbolCode.FS.getCharCode())
				.append(targetPercentageUsedInRandomSelection)
				.append(SpireSpecialSymbolCode.FS.getCharCode())
				.append(maxTargetPercentageUsedinRandomSelection)
				.append(SpireSpecialSymbolCode.FS.getCharCode())
				.append(thresholdValueUsedInRandomSelection)
				.append(SpireSpecialSymbolCode.FS.getCharCode())
				.append(floorLimit.equals("0") ? "0" : floorLimit)
				.append(SpireSpecialSymbolCode.FS.getCharCode())
				.append(tdol)
				.append(SpireSpecialSymbolCode.FS.getCharCode())
				.append(ddol)
				.append(SpireSpecialSymbolCode.FS.getCharCode())
				.append(constraintChecks)
				.append(SpireSpecialSymbolCode.FS.getCharCode())
				.append(additionalConstraintChecks)
				.toString();
	}

	/**
	 * The constructor fills every field, and only the fields that have a method below can be
	 * changed before build().
	 */
	public static final class Builder {
		// ~ Variables ---------------------------------------------------------------------------------------------
		private final SpireMessageType messageType = SpireMessageType.GET_TRANSACTION_AND_APPLICATION_DATA;
		/**
		 * The sequence number, response value and acquirer identifier are set once in the
		 * constructor. The random-selection percentages and threshold also have no method, so they
		 * always keep their defaults.
		 */
		private final int sequenceNumber;
		private final SpireResponseValue responseValue;
		private final Date transactionDateAndTime;
		private final String tacDefault;
		private final String tacDenial;
		private final String tacOnline;
		private final String acquirerIdentifier;
		private String terminalIdentifier;
		private String merchantIdentifier;
		private String applicationVersionNumber;
		private String terminalRiskManagementData;
		private boolean forceOnline;
		private String targetPercentageUsedInRandomSelection;
		private String maxTargetPercentageUsedinRandomSelection;
		private int thresholdValueUsedInRandomSelection;
		/**
		 * This must not be null by the time toString() runs, because toString() calls equals on
		 * it.
		 */
		private String floorLimit;
		private String tdol;
		private String ddol;
		private char constraintChecks;
		private char additionalConstraintChecks;
		private long otherAmount;

		/**
		 * The constructor copies these defaults in, and toString() writes them unchanged unless a
		 * method below replaces them.
		 */
		private static final String DEFAULT_ACQUIRER_ID = "10003";
		private static final String DEFAULT_TERMINAL_ID = "20000001";
		private static final String DEFAULT_MERCHANT_ID = "6815355";
		private static final String DEFAULT_APPLICATION_VERSION_NUMBER = "0000";
		private static final String DEFAULT_TERMINAL_RISK_MANAGEMENT_DATA = "00";
		private static final boolean DEFAULT_FORCE_ONLINE = false;
		private static final String DEFAULT_TARGET_PERCENTAGE_USED_IN_RANDOM_SELECTION = "0";
		private static final String DEFAULT_MAX_TARGET_PERCENTAGE_USED_IN_RANDOM_SELECTION = "0";
		private static final int DEFAULT_THRES_HOLD_VALUE_USED_IN_RANDOM_SELECTION = 0;
		private static final String DEFAULT_FLOOR_LIMIT = "0";
		private static final String DEFAULT_TDOL = "9F02069F0306";
		private static final String DEFAULT_DDOL = "9F37049F1C089F1A029A03";
		private static final char DEFAULT_CONSTRAINT_CHECKS = '0';
		private static final char DEFAULT_ADDITIONAL_CONSTRAINT_CHECKS = '0';

		// ~ Constructor -------------------------------------------------------------------------------------------
		public Builder (String tacDefault,
		                String tacDenial,
		                String tacOnline,
		                boolean isTestMode) {
			this.sequenceNumber = 1;
			this.responseValue = SpireResponseValue.REQUEST_SUCCESSFULLY_PROCESSED;
			// The timestamp is taken when the Builder is created. toString() writes the time at
			// which it is called, so each message carries its own transaction time.
			this.transactionDateAndTime = new Date(System.currentTimeMillis());
			// The three TAC strings are stored as given, with no length check, and are later
			// written back to back between the application version and the risk data.
			this.tacDefault = tacDefault;
			this.tacDenial = tacDenial;
			this.tacOnline = tacOnline;
			this.acquirerIdentifier = DEFAULT_ACQUIRER_ID;
			this.terminalIdentifier = DEFAULT_TERMINAL_ID;
			this.merchantIdentifier = DEFAULT_MERCHANT_ID;
			this.applicationVersionNumber = DEFAULT_APPLICATION_VERSION_NUMBER;
			this.terminalRiskManagementData = DEFAULT_TERMINAL_RISK_MANAGEMENT_DATA;
			this.forceOnline = DEFAULT_FORCE_ONLINE;
			this.targetPercentageUsedInRandomSelection = DEFAULT_TARGET_PERCENTAGE_USED_IN_RANDOM_SELECTION;
			this.maxTargetPercentageUsedinRandomSelection = DEFAULT_MAX_TARGET_PERCENTAGE_USED_IN_RANDOM_SELECTION;
			this.thresholdValueUsedInRandomSelection = DEFAULT_THRES_HOLD_VALUE_USED_IN_RANDOM_SELECTION;
			this.floorLimit = DEFAULT_FLOOR_LIMIT;
			this.tdol = DEFAULT_TDOL;
			this.ddol = DEFAULT_DDOL;
			this.constraintChecks = DEFAULT_CONSTRAINT_CHECKS;
			this.additionalConstraintChecks = DEFAULT_ADDITIONAL_CONSTRAINT_CHECKS;
			// No method sets otherAmount, so every built object writes 0 for it.
			this.otherAmount = 0;
		}

		// ~ Methods -----------------------------------------------------------------------------------------------
		public Builder terminalIdentifier (String terminalIdentifier) {
			// The terminal id is written directly before the merchant id with no separator, so its
			// length decides where the merchant id starts.
			this.terminalIdentifier = terminalIdentifier;
			return this;
		}

		public Builder merchantIdentifier (String merchantIdentifier) {
			this.merchantIdentifier = merchantIdentifier;
			return this;
		}

		public Builder applicationVersionNumber (String applicationVersionNumber) {
			this.applicationVersionNumber = applicationVersionNumber;
			return this;
		}

		public Builder terminalRiskManagementData (String terminalRiskManagementData) {
			this.terminalRiskManagementData = terminalRiskManagementData;
			return this;
		}

		/**
		 * toString() writes true as 1 and false as 0.
		 */
		public Builder forceOnline (boolean forceOnline) {
			this.forceOnline = forceOnline;
			return this;
		}

		/**
		 * The value is stored unchanged; passing null makes a later toString() call throw.
		 */
		public Builder floorLimit (String floorLimit) {
			this.floorLimit = floorLimit;
			return this;
		}

		public Builder tdol (String tdol) {
			this.tdol = tdol;
			return this;
		}

		public Builder ddol (String ddol) {
			this.ddol = ddol;
			return this;
		}

		/**
		 * Each check char is written as a single character after its own FS symbol.
		 */
		public Builder constraintChecks (char constraintChecks) {
			this.constraintChecks = constraintChecks;
			return this;
		}

		public Builder additionalConstraintChecks (char additionalConstraintChecks) {
			this.additionalConstraintChecks = additionalConstraintChecks;
			return this;
		}

		/**
		 * Each call creates a new object from the Builder's current values, so one Builder can
		 * produce several messages.
		 */
		public ApplicationAndTransactionData build () {
			return new ApplicationAndTransactionData(this);
		}
	}
}
