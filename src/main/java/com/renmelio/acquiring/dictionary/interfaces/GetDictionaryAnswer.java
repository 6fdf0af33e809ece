/*
 * Same shape as GetBaseDictionaryAnswer: one response method with no arguments.
 */
package com.renmelio.acquiring.dictionary.interfaces;

public interface GetDictionaryAnswer {

    void response();
}
