/*
 * Single no-argument callback, response, that passes no result.
 */
package com.renmelio.acquiring.dictionary.interfaces;

public interface GetBaseDictionaryAnswer {

    void response();
}
