package ru.fenvavo.util.spirelib.api.dto;

import ru.fenvavo.util.spirelib.data.enums.SpireResponseValue;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;

/**
 * Data for a COMPLETE_TRANSACTION answer. The sequence number is 1 after a direct completion and
 * 2 after a tag exchange. toString produces the message text.
 */
public class CompleteTransactionData {

	private final SpireMessageType messageType = SpireMessageType.COMPLETE_TRANSACTION;
	private final int sequenceNumber;
	private SpireResponseValue responseValue = SpireResponseValue.REQUEST_SUCCESSFULLY_PROCESSED;

	public CompleteTransactionData (int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public CompleteTransactionData setResponseValue (SpireResponseValue responseValue) {
		this.responseValue = responseValue;
		return this;
	}

	@Override
	public String toString () {
		return messageType.getCode() +
				sequenceNumber +
				responseValue.getCode();
	}
}
