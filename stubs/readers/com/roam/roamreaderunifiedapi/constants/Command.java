// Stand-in for the card-reader SDK's Command enum (only the constants the app and the reader stand-in use).
package com.roam.roamreaderunifiedapi.constants;

public enum Command {
    ClearAIDsList, ClearPublicKeys, ConfigureAmountDOLData, ConfigureOnlineDOLData, ConfigureResponseDOLData,
    ConfigureUserInterfaceOptions, ConfigureContactlessOnlineDOLData, ConfigureContactlessResponseDOLData,
    ConfigureContactlessTransaction, SubmitContactlessAIDsList, DisableContactless, EnableContactless,
    DisplayControl, DisplayText, EMVCompleteTransaction, EMVFinalApplicationSelection, EMVStartTransaction,
    EMVTransactionData, EMVTransactionStop, EnableFirmwareUpdateMode, UpdateFirmware, EnergySaverModeTime,
    ShutDownModeTime, GenerateBeep, KeyPadControl, RawCommand, ReadCapabilities, ReadVersion, ResetDevice,
    RetrieveKSN, StopWaitingForMagneticCardSwipe, SubmitAIDsList, SubmitPublicKey, WaitForMagneticCardSwipe
}
