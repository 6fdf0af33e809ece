// Stands in for the Parse cloud SDK's file: holds the name and bytes; nothing is uploaded.
package com.parse;

public class ParseFile {

    private final String name;
    private final byte[] data;

    public ParseFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }
}
