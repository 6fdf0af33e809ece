// Stand-in for the card-reader SDK's ErrorCode enum (only the constants the app and the reader stand-in use).
package com.roam.roamreaderunifiedapi.constants;

public enum ErrorCode {
    BatteryTooLowError, CardExpired, CardReaderNotConnected, CommandCancelledUponReceiptOfACancelWaitCommand,
    CommandNotValidAtThisPointE2E, InvalidCommandResponse, MasterOrSessionKeyNotFound,
    NonCertifiedEMVKernelConfiguration, NonEMVCardOrCardError, PIN_ENTRY_ABORTED, ReaderTimeout, RSAKeyNotFound,
    TimeoutExpired
}
