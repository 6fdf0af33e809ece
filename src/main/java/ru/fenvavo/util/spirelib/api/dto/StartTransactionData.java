/*
 * Immutable set of transaction values made through its Builder. The process type is fixed by the
 * Builder constructor. Date, type, amount and entry mode have defaults that setters can override,
 * and build copies them into a new instance.
 */
package ru.fenvavo.util.spirelib.api.dto;

import java.util.Date;

import ru.fenvavo.util.spirelib.api.enums.SpireTransactionType;
import ru.fenvavo.util.spirelib.enums.SpireProcessType;

/**
 * Values of a transaction that the START_PROCESS message carries and later steps read.
 */
public class StartTransactionData {

	private final SpireProcessType processType;
	/**
	 * java.util.Date is mutable and the reference is kept and returned as is. Changing that Date
	 * object therefore changes the value this instance reports.
	 */
	private final Date transactionDate;
	private final SpireTransactionType transactionType;
	private final long amount;
	private final String entryModeCode;

	private StartTransactionData (Builder builder) {
		processType = builder.processType;
		transactionDate = builder.transactionDate;
		transactionType = builder.transactionType;
		amount = builder.amount;
		entryModeCode = builder.entryModeCode;
	}

	public SpireProcessType getProcessType () {
		return processType;
	}

	public Date getTransactionDate () {
		return transactionDate;
	}

	public SpireTransactionType getTransactionType () {
		return transactionType;
	}

	public long getAmount () {
		return amount;
	}

	public String getEntryModeCode () {
		return entryModeCode;
	}

	public static final class Builder {
		private final SpireProcessType processType;
		private Date transactionDate;
		private SpireTransactionType transactionType;
		private long amount;
		private String entryModeCode;

		private static final String DEFAULT_ENTRY_MODE_CODE = "";

		public Builder (SpireProcessType processType) {
			this.processType = processType;
			// The defaults are the time the Builder was created (not build time), type UNKNOWN,
			// amount 0 and an empty entry mode. A Builder kept around stamps that older time
			// unless transactionDate is called.
			this.transactionDate = new Date(System.currentTimeMillis());
			this.transactionType = SpireTransactionType.UNKNOWN;
			this.amount = 0;
			this.entryModeCode = DEFAULT_ENTRY_MODE_CODE;
		}

		public Builder transactionDate (Date transactionDate) {
			this.transactionDate = transactionDate;
			return this;
		}

		public Builder transactionType (SpireTransactionType transactionType) {
			this.transactionType = transactionType;
			return this;
		}

		public Builder amount (long amount) {
			this.amount = amount;
			return this;
		}

		public Builder entryModeCode (String entryModeCode) {
			this.entryModeCode = entryModeCode;
			return this;
		}

		public StartTransactionData build () {
			return new StartTransactionData(this);
		}
	}
}
