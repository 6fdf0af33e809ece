/*
 * Stores per-reader contactless limits in a file and answers limit lookups. managerLoadingLimits
 * merges a server list into the stored list by reader name and writes the result back; getLimit
 * rereads the file, matches reader name and currency, and pads the amounts or falls back to
 * defaults. The readersNew and readersOld fields carry state between the merge steps.
 */
package com.renmelio.util;

import android.content.Context;

import com.renmelio.acquiring.enums.StatusLimits;
import com.renmelio.acquiring.network.response.objects.ContactlessLimit;
import com.renmelio.acquiring.network.response.objects.Reader;
import com.renmelio.util.reader.types.ReaderMatchType;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class LimitsUtil {


    /**
     * Default for the transaction and CVM-required limits when none is stored or a field is blank;
     * the floor default is eight zeros.
     */
    public static final String maxLimit = "77359400";
    /**
     * logic class for loading the limits of the contactless payment
     */
    private ArrayList<Reader> readersNew = null;

    private ArrayList<Reader> readersOld = null;

    private String namePrefs = "LimitsDafaultContactless.dat";


    public LimitsUtil() {
        this.readersNew = null;
        this.readersOld = null;
    }

    /**
     * set up a new list of limits taken from the server
     *
     * @param readerList list of limits
     */
    public void newLimitsServer(ArrayList<Reader> readerList) {
        this.readersNew = readerList;
    }

    /**
     * save the updated list of limits into the file archive
     *
     * @param contactlessLimits2 list of limits
     * @param context            application context
     */
    public void saveLimits(ArrayList<Reader> contactlessLimits2, Context context) {
        Util.writeObjectToFile(context, contactlessLimits2, namePrefs);
    }


    /**
     * load currently used limits from a file
     *
     * @param context application context
     * @return current limits
     */
    public ArrayList<Reader> loadLimits(Context context) {
        ArrayList<Reader> readers_old2 = null;
        Object tmp = Util.readObjectFromFile(context, namePrefs);
        // The raw file object goes through ReaderMatchType, and the result is kept in readersOld
        // for reconciliationLimits.
        readers_old2 = new ReaderMatchType().verificationTypesReader(tmp);
        this.readersOld = readers_old2;
        return readers_old2;
    }

    /**
     * matches the list of limits on how to update it either completely or partially
     */
    public void reconciliationLimits() {
        // DEFAULT, meaning no server readers while some are stored, leaves readersOld unchanged.
        StatusLimits statusLimits = getStatusLimit();

        if (statusLimits == StatusLimits.RECONCILIATION) {
            // A stored reader with the same name is replaced in place and unmatched server readers
            // are appended; for example, stored [A, B] with server [B', C] gives [A, B', C].
            for (Reader reader : readersNew) {
                Boolean isReconciliation = false;
                ListIterator<Reader> listIterator = readersOld.listIterator();
                while (listIterator.hasNext()) {
                    Reader myreader = listIterator.next();
                    if (myreader.getReaderName().equals(reader.getReaderName())) {
                        listIterator.set(reader);
                        isReconciliation = true;
                        break;
                    }
                }
                if (!isReconciliation)
                    readersOld.add(reader);

            }
            return;
        }
        if (statusLimits == StatusLimits.SAVE_FULL) {
            // The stored list is replaced by the same server list object, which is then saved.
            readersOld = readersNew;
            return;
        }


    }

    /**
     * Get the status of the limits in the file
     *
     * @return limit status
     */
    public StatusLimits getStatusLimit() {

        // SAVE_FULL is checked last so it wins: new [A] with old [] gives SAVE_FULL, not
        // RECONCILIATION, and an empty old list forces it even when new is empty.
        StatusLimits statusLimits = StatusLimits.DEFAULT;
        if (readersNew != null && readersNew.size() > 0)
            statusLimits = StatusLimits.RECONCILIATION;

        if (readersOld == null || readersOld.size() < 1)
            statusLimits = StatusLimits.SAVE_FULL;

        return statusLimits;
    }

    /**
     * The server list must be set and the stored one loaded before reconciling; the merged
     * readersOld is what gets written.
     */
    public void managerLoadingLimits(Context context, ArrayList<Reader> readers) {
        newLimitsServer(readers);
        loadLimits(context);
        reconciliationLimits();
        saveLimits(readersOld, context);
    }






    public ContactlessLimit getLimit(Context context, Reader reader, String currencyCode) {


        // Rereads the file instead of using the fields, and overwrites readersOld with what it
        // finds.
        readersOld = (ArrayList<Reader>) Util.readObjectFromFile(context, namePrefs);

        List<ContactlessLimit> contactlessLimits = new ArrayList<ContactlessLimit>();
        ContactlessLimit limit = null;
        if (readersOld != null) {
            for (Reader myreader : readersOld) {

                // Only the first reader with a matching name is searched; if it lacks the
                // currency, the limit stays null and defaults apply.
                if (myreader.getReaderName().equals(reader.getReaderName())) {
                    contactlessLimits = myreader.getContactlessLimits();
                    limit = searchLimit(contactlessLimits, currencyCode);
                    if (limit != null)
                        limit = addZeroLimit(limit);
                    break;

                }
            }

        }
        if (limit == null) {
            limit = new ContactlessLimit();
            limit.contactlessFloorLimit("00000000")
                    .contactlessTransactionLimit(maxLimit)
                    .cvmRequiredLimit(maxLimit);

        }else {
            // A found limit may still have blank fields, because addZeroLimit stops at the first
            // blank one; those fields are filled here.
            limit = isNullLimit(limit, "00000000", maxLimit);
        }
        return limit;
    }

    /**
     * Проверка всех полей лимита на налл
     *
     * */
    private ContactlessLimit isNullLimit(ContactlessLimit inputLimit, String floor, String cvm) {

    // Null and empty both count as missing; the floor takes its own default, while the other two
    // share the second one.
    if (inputLimit.getContactlessFloorLimit() == null || inputLimit.getContactlessFloorLimit().equals("")) {
        inputLimit.contactlessFloorLimit(floor);
    }
    if (inputLimit.getContactlessTransactionLimit() == null || inputLimit.getContactlessTransactionLimit().equals("")) {
        inputLimit.contactlessTransactionLimit(cvm);
    }
    if (inputLimit.getCvmRequiredLimit() == null || inputLimit.getCvmRequiredLimit().equals("")) {
        inputLimit.cvmRequiredLimit(cvm);
    }
        return inputLimit;
    }
    /**
     * search contactless limit
     *
     * @param contactlessLimits limits of the reader
     * @param currencyCode      current currency code
     * @return limit for the currency or null
     */
    private static ContactlessLimit searchLimit(List<ContactlessLimit> contactlessLimits, String currencyCode) {

        if (contactlessLimits != null) {
            for (int i = 0; i < contactlessLimits.size(); i++) {
                // Stored codes get a "0" prefix before comparison, so stored "840" matches
                // requested "0840"; the first match wins.
                if (("0"+ contactlessLimits.get(i).getCurrencyCode()).equals(currencyCode)) {
                    return contactlessLimits.get(i);
                }
            }
        }
        return null;
    }

    private ContactlessLimit addZeroLimit(ContactlessLimit limit) {
        // Amounts go through Util.addZero with length 8 in the order floor, transaction, CVM; a
        // blank one stops the later ones from being padded.
        int length = 8;
        String tmp = limit.getContactlessFloorLimit();
        if (tmp != null && !"".equals(tmp)) {
            tmp = Util.addZero(tmp, length);
            limit.contactlessFloorLimit(tmp);
            tmp = limit.getContactlessTransactionLimit();
            if (tmp != null && !"".equals(tmp)) {
                tmp = Util.addZero(tmp, length);
                limit.contactlessTransactionLimit(tmp);
                tmp = limit.getCvmRequiredLimit();
                if (tmp != null && !"".equals(tmp)) {
                    tmp = Util.addZero(tmp, length);
                    limit.cvmRequiredLimit(tmp);
                }
            }
        }
        return limit;
    }
}
