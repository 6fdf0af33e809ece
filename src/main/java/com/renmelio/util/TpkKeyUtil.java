/*
 * Tracks, per KSN, the terminal PIN key and check value from Config in a file list of Reader
 * objects, and returns whether the key still needs handling. A new KSN or a changed key is stored
 * with flag "false" and returns true; "RawCommand" on a matching key sets the flag to "true" and
 * returns false; otherwise the stored flag decides.
 */
package com.renmelio.util;

import android.content.Context;

import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.network.response.objects.Reader;

import java.util.ArrayList;
import java.util.List;

public class TpkKeyUtil {
    /**
     * matching keys with a KSN value
     */
    public static boolean ReconciliationKeyTpkKcv(String ksnEmv, Context context, String flag){
        String nameDat = "KeysTpkKcv.dat";
        boolean status = true;
        // A null read means no file yet, so a one-entry list for this KSN is created and written.
        List<Reader> last_keyKcv_files = (List<Reader>) Util.readObjectFromFile(context, nameDat);

        if (last_keyKcv_files == null) {
            List<Reader> new_keyKcv_files = new ArrayList<Reader>();
            Reader newReader = new Reader();
            newReader.terminalPinKey(Config.keyTpk);
            newReader.keyCheckValue(Config.keyKcv);
            newReader.setTpkFlag("false");
            newReader.setKsn(ksnEmv);
            new_keyKcv_files.add(newReader);
            Util.writeObjectToFile(context, new_keyKcv_files, nameDat);
        }
        else
            {
            boolean isReader = false;
            Reader rd = null;
            for (int i = 0; i < last_keyKcv_files.size(); i++) {
                // Only the first entry with this KSN is handled, because every branch inside
                // breaks out of the loop.
                if (last_keyKcv_files.get(i).getKsn().equals(ksnEmv)) {
                    isReader = true;
                    if (last_keyKcv_files.get(i).getTerminalPinKey().equals(Config.keyTpk)) {
                        // RawCommand sets the flag to "true" and saves it, so later calls with
                        // another flag for the same KSN and key return false.
                        if (flag.equals("RawCommand")) {
                            last_keyKcv_files.get(i).setTpkFlag("true");
                            Util.writeObjectToFile(context, last_keyKcv_files, nameDat);
                            status= false;
                            break;
                        } else
                            rd = last_keyKcv_files.get(i);
                        // For other flags the result is the negation of the stored flag: "true"
                        // gives false, anything else gives true.
                        if (rd.getTpkFlag().equals("true")) {
                            status = false;
                            break;

                        } else {
                            status= true;
                            break;
                        }
                    } else {
                        // A new key for a known KSN overwrites the entry and resets its flag, so
                        // calls return true until a RawCommand call sets the flag again.
                        last_keyKcv_files.get(i).terminalPinKey(Config.keyTpk);
                        last_keyKcv_files.get(i).keyCheckValue(Config.keyKcv);
                        last_keyKcv_files.get(i).setTpkFlag("false");
                        Util.writeObjectToFile(context, last_keyKcv_files, nameDat);
                        status= true;
                        break;
                    }
                }
            }
            if (!isReader) {
                Reader newReader = new Reader();
                newReader.terminalPinKey(Config.keyTpk)
                        .keyCheckValue(Config.keyKcv)
                        .setTpkFlag("false");
                newReader.setKsn(ksnEmv);
                last_keyKcv_files.add(newReader);
                Util.writeObjectToFile(context, last_keyKcv_files, nameDat);
                status= true;
            }
        }
        return status;
    }
}
