// Stands in for the Parse cloud SDK's save callback.
package com.parse;

public interface SaveCallback {

    void done(ParseException e);
}
