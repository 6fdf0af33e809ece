/*
 * Mutable container pairing a ManagerDictionary with a DictionaryInfo. Both start null, so each
 * getter returns null until the matching setter has run.
 */
package com.renmelio.acquiring.dictionary;

import com.renmelio.acquiring.dictionary.data.DictionaryInfo;

public class DictionaryFullAppCycle {

    private ManagerDictionary managerDictionary;
    private DictionaryInfo dictionaryInfo;

    public ManagerDictionary getManagerDictionary() {
        return managerDictionary;
    }

    public void setManagerDictionary(ManagerDictionary managerDictionary) {
        this.managerDictionary = managerDictionary;
    }

    public DictionaryInfo getDictionaryInfo() {
        return dictionaryInfo;
    }

    public void setDictionaryInfo(DictionaryInfo dictionaryInfo) {
        this.dictionaryInfo = dictionaryInfo;
    }
}
