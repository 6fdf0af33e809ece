// Stand-in for the card-reader SDK's ProgressMessage enum (only the constants the app and the reader stand-in use).
package com.roam.roamreaderunifiedapi.constants;

public enum ProgressMessage {
    PleaseInsertCard, CardInserted, PleaseRemoveCard, ICCErrorSwipeCard, CardHolderPressedCancelKey,
    FirstPinEntryPrompt
}
