// Stand-in for the card-reader SDK's LanguageCode enum (only the constants the app and the reader stand-in use).
package com.roam.roamreaderunifiedapi.constants;

public enum LanguageCode {
    ENGLISH
}
