/*
 * Produces the control-initialisation message text from settings gathered by a Builder. The
 * Builder starts with sequence number 1, auto-connect frequency 0, empty duration and LED text,
 * and profile OFF; its setters replace these before build() copies them into an immutable
 * instance. toString() writes the message type code, the sequence number and the frequency with no
 * FS between them. It then writes the duration, the profile code and the LED text, each after an
 * FS symbol.
 */
package ru.fenvavo.util.spirelib.api.dto;

import ru.fenvavo.util.spirelib.api.enums.SpireBluetoothProfileType;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.util.spirelib.enums.SpireSpecialSymbolCode;

public class ControlData {

	private final SpireMessageType messageType;
	private final int sequenceNumber;
	private final short autoConnectFrequency;
	private final String autoConnectDuration;
	private final SpireBluetoothProfileType autoConnectProfile;
	private final String ledControl;

	private ControlData (Builder builder) {
		messageType = builder.messageType;
		sequenceNumber = builder.sequenceNumber;
		autoConnectFrequency = builder.autoConnectFrequency;
		autoConnectDuration = builder.autoConnectDuration;
		autoConnectProfile = builder.autoConnectProfile;
		ledControl = builder.ledControl;
	}

	@Override
	public String toString () {
		// With every default in place, the duration, the OFF profile code and the LED text are all
		// empty, so the text ends with three FS symbols and nothing between them.
		return messageType.getCode() +
				sequenceNumber +
				autoConnectFrequency +
				SpireSpecialSymbolCode.FS.getCharCode() +
				autoConnectDuration +
				SpireSpecialSymbolCode.FS.getCharCode() +
				autoConnectProfile.getCode() +
				SpireSpecialSymbolCode.FS.getCharCode() +
				ledControl;
	}

	/**
	 * Only the frequency, duration, profile and LED values have setters; the message type and
	 * sequence number are fixed.
	 */
	public static final class Builder {
		// ~ Variables ---------------------------------------------------------------------------------------------
		private final SpireMessageType messageType = SpireMessageType.CONTROL_INITIALISATION;
		private final int sequenceNumber;
		private short autoConnectFrequency;
		private String autoConnectDuration;
		private SpireBluetoothProfileType autoConnectProfile;
		private String ledControl;

		private static final short DEFAULT_AUTOCONNECT_FREQUENCY = 0;
		private static final String DEFAULT_AUTOCONNECT_DURATION = "";
		private static final SpireBluetoothProfileType DEFAULT_AUTOCONNECT_PROFILE = SpireBluetoothProfileType.OFF;
		private static final String DEFAULT_LED_CONTROL = "";

		// ~ Constructor -------------------------------------------------------------------------------------------
		public Builder () {
			this.sequenceNumber = 1;
			this.autoConnectFrequency = DEFAULT_AUTOCONNECT_FREQUENCY;
			this.autoConnectDuration = DEFAULT_AUTOCONNECT_DURATION;
			this.autoConnectProfile = DEFAULT_AUTOCONNECT_PROFILE;
			this.ledControl = DEFAULT_LED_CONTROL;
		}

		// ~ Methods -----------------------------------------------------------------------------------------------
		public Builder setAutoConnectFrequency (short autoConnectFrequency) {
			this.autoConnectFrequency = autoConnectFrequency;
			return this;
		}

		public Builder setAutoConnectDuration (String autoConnectDuration) {
			this.autoConnectDuration = autoConnectDuration;
			return this;
		}

		/**
		 * A null profile is accepted here but makes toString() throw when it calls getCode().
		 */
		public Builder setAutoConnectProfile (SpireBluetoothProfileType autoConnectProfile) {
			this.autoConnectProfile = autoConnectProfile;
			return this;
		}

		public Builder setLedControl (String ledControl) {
			this.ledControl = ledControl;
			return this;
		}

		public ControlData build () {
			return new ControlData(this);
		}
	}
}
