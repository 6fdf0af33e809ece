/*
 * Keeps a list of readers in "KeysAid.dat", each with its public keys and a "true"/"false" string
 * flag. Each call reads the stored list and finds the entry for readerName. It replaces that
 * entry's keys and resets the flag when they differ from the configured reader. It adds the entry
 * if missing, writes the list back, and reports whether the reader's keys are still unflagged. The
 * flag becomes "true" only through the "SubmitPublicKey" action.
 */
package com.renmelio.util;

import android.content.Context;

import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.network.response.objects.Reader;
import com.renmelio.util.reader.types.ReaderMatchType;

import java.util.ArrayList;
import java.util.List;

public class AidKeyUtil {
    /**
     * Returns true for a new entry, for changed keys, or for an entry whose flag is not "true".
     * Returns false only after the "SubmitPublicKey" action sets the flag.
     */
    public static boolean ReconciliationKeyAid(String readerName, Context context, String action) {

        Object storedKeys = Util.readObjectFromFile(context, "KeysAid.dat");
        ReaderMatchType readerMatchType = new ReaderMatchType();
        // A null result means there is no usable stored list, and a fresh one-entry list is
        // written.
        List<Reader> readers = readerMatchType.verificationTypesReader(storedKeys);

        if (readers == null){
            Reader readerF = new Reader();
            List<Reader> readersS = new ArrayList<>();
            for (int i = 0; i <Config.readers.size() ; i++) {
                // The match is a substring test: the first configured reader whose name is
                // contained in readerName supplies the keys. With no match, the new entry gets no
                // keys set here.
                if (readerName != null && readerName.contains( Config.readers.get(i).getReaderName())){
                    readerF.publicKeys( Config.readers.get(i).getPublicKeys());
                    break;
                }
            }
            readerF.setAidFlag("false");
            readerF.readerName(readerName);
            readersS.add(readerF);
            Util.writeObjectToFile(context,readersS,"KeysAid.dat");
            return true;
        } else {
            for (int i = 0; i < readers.size(); i++) {
                if (readers.get(i).getReaderName().equals(readerName)) {

                    // Fresh keys come from the reader at Config.readerNumber, not from a lookup by
                    // readerName.
                    Reader readerNew = Util.getReaderFromConfig(Config.readerNumber);
                    // The loop runs to the larger list size. The size comparison comes first and
                    // short-circuits, so get(j) is only reached when both lists have the same
                    // length. If both lists are empty, the loop is skipped.
                    for (int j = 0; j < Math.max(readers.get(i).getPublicKeys().size(), readerNew.getPublicKeys().size()); j++) {
                        if (readers.get(i).getPublicKeys().size() != readerNew.getPublicKeys().size()
                        || !readers.get(i).getPublicKeys().get(j).getKey().equals(readerNew.getPublicKeys().get(j).getKey())) {
                            readers.get(i).publicKeys(readerNew.getPublicKeys());
                            readers.get(i).setAidFlag("false");
                            Util.writeObjectToFile(context, readers, "KeysAid.dat");
                            return true;
                        }
                    }
                    // A missing flag is treated as "false" so the equals call at the end has a
                    // value to compare.
                    if (readers.get(i).getAidFlag() == null){
                        readers.get(i).setAidFlag("false");
                    }

                    if (action.equals("SubmitPublicKey")){
                        readers.get(i).setAidFlag("true");
                        Util.writeObjectToFile(context, readers, "KeysAid.dat");
                        return false;
                    }

                    return !readers.get(i).getAidFlag().equals("true");
                }
            }
        }

        // Reached only when the file holds readers but none is named readerName. A new entry is
        // appended with the same substring key lookup.
        Reader readerS = new Reader();
        for (int i = 0; i <Config.readers.size() ; i++) {
            if (readerName != null && readerName.contains( Config.readers.get(i).getReaderName())){
                readerS.publicKeys( Config.readers.get(i).getPublicKeys());
                break;
            }
        }
        readerS.setAidFlag("false");
        readerS.readerName(readerName);
        readers.add(readerS);
        Util.writeObjectToFile(context,readers,"KeysAid.dat");
        return true;
    }

    /**
     * Accepts only a RID of exactly 10 characters.
     */
    public static boolean getLengthPublicKeyRid(com.roam.roamreaderunifiedapi.data.PublicKey publicKey) {
        return publicKey.getRID().length() == 10;
    }

}
