// Stand-in for the card-reader SDK's ResponseType enum (only the constants the app and the reader stand-in use).
package com.roam.roamreaderunifiedapi.constants;

public enum ResponseType {
    LIST_OF_AIDS
}
