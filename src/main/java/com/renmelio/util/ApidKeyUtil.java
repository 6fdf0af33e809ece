/*
 * Manages application identifier settings for the configured reader. ReconciliationKeyApid keeps
 * "KeysApid.dat" in step with Config.readers using a "true"/"false" flag per reader, through
 * static fields shared with its helpers. Calls must therefore run one at a time, with
 * getReaderPrefs running before addReaderSave. getKeyApidFromPrefs turns the configured AppIds of
 * one interface into ApplicationIdentifier objects; for contactless, getInstallApidList adds
 * limits, capabilities, TAC values and TLV data. Other methods look up contactless limits, compare
 * amounts with CVM limits, and check the built identifiers against regular expressions.
 */
package com.renmelio.util;

import android.content.Context;

import com.renmelio.acquiring.controlpass.ControlRegularExpressions;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.enums.TypeTransaction;
import com.renmelio.acquiring.network.response.objects.AppId;
import com.renmelio.acquiring.network.response.objects.ContactlessLimit;
import com.renmelio.acquiring.network.response.objects.Reader;
import com.renmelio.interfaces.roam.tlv.BuilderTlvData;
import com.renmelio.interfaces.roam.tlv.InitializationDefaultValue;
import com.renmelio.interfaces.roam.tlv.TacHolder;
import com.renmelio.interfaces.roam.tlv.TlvDataHolder;
import com.renmelio.interfaces.roam.validating.ValidatingTlvData;
import com.renmelio.log.error.ErrorLogHandler;
import com.renmelio.util.reader.types.ReaderMatchType;
import com.roam.roamreaderunifiedapi.data.ApplicationIdentifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApidKeyUtil {

    /**
     * Holds the reader list read from the file; it is changed in place and written back.
     */
    private static ArrayList<Reader> readersTemp = null;
    /**
     * Holds the entry most recently created by addReaderSave.
     */
    private static Reader readerTemp = null;
    /**
     * Holds the configured reader at Config.readerNumber, or null when it is not found.
     */
    private static Reader readerPrefs = null;
    /**
     * Holds the index of readerPrefs in Config.readers, or -1.
     */
    private static int nReaderPrefs = -1;

    /**
     * Resets the shared static state. An instance is only needed for managerRegularExpr.
     */
    public ApidKeyUtil(){
        readersTemp = null;
        readerTemp = null;
        readerPrefs = null;
        nReaderPrefs = -1;
    }

    /**
     * Returns true when the reader's entry was added, or when its app id list changed. Also
     * returns true while the flag is not "true". The "Submit" action sets the flag and returns
     * false.
     */
    public static boolean ReconciliationKeyApid(String readerName, Context context, String action) {

        Object storedKeys = Util.readObjectFromFile(context, "KeysApid.dat");
        ReaderMatchType readerMatchType = new ReaderMatchType();
        readersTemp = readerMatchType.verificationTypesReader(storedKeys);
        readerTemp = null;

        // This runs before either branch because both addReaderSave and the comparison read
        // readerPrefs. When the configured reader is not found, readerPrefs is null.
        getReaderPrefs();

        // With no stored list, a new one is started holding only this reader.
        if (readersTemp == null) {
            //create new file and save
            readersTemp = new ArrayList<>();
            addReaderSave(readerName, context);
        } else {
            for (int i = 0; i < readersTemp.size(); i++) {
                if (readersTemp.get(i).getReaderName().equals(readerName)) {
                    //FIND OBJECT READERS and reconciliation if diff
                    for (int j = 0; readerPrefs != null && j < Math.max(readersTemp.get(i).getAppIds().size(), readerPrefs.getAppIds().size()); j++) {
                        List<AppId> appIds = readersTemp.get(i).getAppIds();
                        // Because the size check short-circuits, get(j) runs only on lists of
                        // equal length.
                        List<AppId> appIdsPref = readerPrefs.getAppIds();
                        // This replaces the list on a count change or when the RID or the
                        // extension differs at position j.
                        if (appIds.size() != appIdsPref.size() || !appIds.get(j).getRegisteredAppProviderId().equals(appIdsPref.get(j).getRegisteredAppProviderId()) ||
                                !appIds.get(j).getProprietaryAppIdExtension().equals(appIdsPref.get(j).getProprietaryAppIdExtension())) {
                            // Stores the configured list, clears the flag, and saves before
                            // returning.
                            readersTemp.get(i).appIds(readerPrefs.getAppIds());
                            readersTemp.get(i).setApidFlag("false");
                            Util.writeObjectToFile(context, readersTemp, "KeysApid.dat");
                            return true;
                        }
                    }

                    // Only the "Submit" action sets the flag, and it applies only when no
                    // difference was found above.
                    if (action.equals("Submit")){
                        readersTemp.get(i).setApidFlag("true");
                        Util.writeObjectToFile(context, readersTemp, "KeysApid.dat");
                        return false;
                    }

                    // True means the stored entry has not yet been flagged "true".
                    return !readersTemp.get(i).getApidFlag().equals("true");
                }
            }
            //the reader is not in the saved file yet, add it and save
            addReaderSave(readerName, context);
        }
        // Returns true after either path that added a new entry.
        return true;
    }

    /**
     * Needs readersTemp to be non-null and readerPrefs to be loaded first. With no configured
     * reader, the entry gets no app ids assigned here.
     */
    private static void addReaderSave(String readerName, Context context) {
        readerTemp = new Reader();
        if(readerPrefs != null){
            List<AppId> appIds =  readerPrefs.getAppIds();
            readerTemp.appIds(appIds);
        }
        readerTemp.setApidFlag("false");
        readerTemp.readerName(readerName);
        readersTemp.add(readerTemp);
        Util.writeObjectToFile(context, readersTemp, "KeysApid.dat");
    }

    private static void getReaderPrefs() {
        // A result of -1 means Config.readerNumber matched no configured reader.
        nReaderPrefs = Util.getReaderNumberInArray(Config.readerNumber);
        readerPrefs = (nReaderPrefs != -1) ? Config.readers.get(nReaderPrefs) : null;
    }

    /**
     * Contact cards get a six-field identifier. Contactless cards also get floor, CVM and
     * transaction limits, terminal capabilities and built TLV data. Returns null when the TLV
     * builder reports an error.
     */
    public static ApplicationIdentifier getInstallApidList(AppId appId, List<ContactlessLimit> limits, boolean isL2card, boolean isCapabilitiesSale,
                                                           TypeTransaction typeCurrentTransaction, ErrorLogHandler errorLogHandler, String entryMode) {
        java.lang.String aRot, aExt, tVesApp, lVesApp, pInx, appSelFlg;
        java.lang.String fLim, dLimV, tLim, tlv;

        aRot = appId.getRegisteredAppProviderId();
        aExt = appId.getProprietaryAppIdExtension();
        tVesApp = appId.getTerminalAppVersion();
        lVesApp = appId.getLowestSupportedICCAppVersion();
        pInx = appId.getPriorityIndex();
        appSelFlg = appId.getAppSelectionFlags();

        if (!isL2card) {

            return new ApplicationIdentifier(aRot,aExt,tVesApp,lVesApp,pInx,appSelFlg);

        } else {

            // The app's own limits are searched first, then the reader-wide list, then an empty
            // ContactlessLimit. An empty ContactlessLimit makes every limit fall back to the
            // defaults below.
            ContactlessLimit contactlessLimitClass = searchLimit(appId.getContactlessLimits(), null);
            if (contactlessLimitClass == null && limits != null){ //Search global contactless limit of the reader
                contactlessLimitClass = searchLimit(limits, null);
            }
            if (contactlessLimitClass == null) { contactlessLimitClass = new ContactlessLimit(); }

            String contactlessFloorLimit = contactlessLimitClass.getContactlessFloorLimit() ;
            String cvmRequiredLimit = contactlessLimitClass.getCvmRequiredLimit();
            String contactlessTransactionLimit = contactlessLimitClass.getContactlessTransactionLimit();

            if (contactlessFloorLimit == null || "".equals(contactlessFloorLimit)) {
                contactlessFloorLimit = "00000000";
            }
            if (cvmRequiredLimit == null || "".equals(cvmRequiredLimit)) {
                cvmRequiredLimit = "77359400";
            }
            if (contactlessTransactionLimit == null || "".equals(contactlessTransactionLimit)) {
                contactlessTransactionLimit = "77359400";
            }

            // Limits for return
            if (typeCurrentTransaction == TypeTransaction.RETURN) {
                cvmRequiredLimit = "77359400";
                contactlessTransactionLimit = "77359400";
            }

            fLim = Util.addZero(contactlessFloorLimit, 8);
            dLimV = Util.addZero(cvmRequiredLimit, 8);
            tLim = Util.addZero(contactlessTransactionLimit, 8);

            // isCapabilitiesSale selects sale or refund capabilities. If the chosen value is null,
            // the default for entryMode is used.
            String capabilities = isCapabilitiesSale ? appId.getTerminalCapabilities() : appId.getTerminalCapabilitiesForRefund();
            String tCap = capabilities == null ? InitializationDefaultValue.getDefaultTerminalCapabilities(entryMode) : capabilities;
            tlv = appId.getTlv();

            BuilderTlvData builderTlvData = new BuilderTlvData();
            // The validation result of the app's raw TLV is passed to the error check below.
            boolean isMap = ValidatingTlvData.validateTlv(tlv);

            // The three TACs come from InitializationDefaultValue given the app's own values.
            // df07, df08 and df09 take fixed defaults.
            String tacDef = InitializationDefaultValue.getDefaultTacDefault(appId.getTacDefault());
            String tacDen = InitializationDefaultValue.getDefaultTacDenial(appId.getTacDenial());
            String tacOnl = InitializationDefaultValue.getDefaultTacOnline(appId.getTacOnline());
            String df07 = InitializationDefaultValue.getDefaultDf07();
            String df08 = InitializationDefaultValue.getDefaultDf08();
            String df09 = InitializationDefaultValue.getDefaultDf09();

            TlvDataHolder tlvDataHolder = new TlvDataHolder(
                    aRot + aExt,
                    pInx,
                    new TacHolder(tacDef, tacDen, tacOnl),
                    appId.getTerminalRiskManagementData(),
                    tCap,
                    df07,
                    df08,
                    df09
            );

            // On error, null is returned, and getKeyApidFromPrefs skips null results.
            boolean isError = builderTlvData.gerError(tlvDataHolder, errorLogHandler, isMap);

            if (isError) { return null; }
            // The final TLV merges the holder's values with the parsed map of the app's original
            // TLV.
            tlv = builderTlvData.buildTlv(tlvDataHolder, ValidatingTlvData.parseMap(tlv));

            return new ApplicationIdentifier(aRot,aExt,tVesApp,lVesApp,pInx,appSelFlg,
                    fLim,
                    dLimV,
                    tLim,
                    tCap,tlv);
        }
    }

    /**
     * The file is read only to test whether it exists; the identifiers come from Config.readers.
     * Returns null when the file is missing, when the reader is not found, or when no app id has
     * the requested type. Otherwise returns a set of the identifiers built without error.
     */
    public static HashSet<ApplicationIdentifier> getKeyApidFromPrefs(Context context, boolean isL2card, boolean isCapabilitiesSale,
                                                                     TypeTransaction typeCurrentTransaction, ErrorLogHandler errorLogHandler, String entryMode) {
        String typeApid = "0"; //contact
        if(isL2card){ //L2card
            typeApid = "1"; //contactless
        }
        Reader reader;
        HashSet<ApplicationIdentifier> applicationIdentifiers = null;

        ArrayList<Reader> storedKeys = (ArrayList<Reader>) Util.readObjectFromFile(context, "KeysApid.dat");
        if (storedKeys != null) {
            int readerNumber = Util.getReaderNumberInArray(Config.readerNumber);
            if (readerNumber == -1) return null;
            reader = Config.readers.get(readerNumber);

            //สร้าง hashset appIds
            if (reader.getAppIds() != null) {
                int size = reader.getAppIds().size();
                for (int j = 0; j < size; j++) {
                    if (reader.getAppIds().get(j).getType().getCode().equals(typeApid)){
                        if (applicationIdentifiers == null) {
                            applicationIdentifiers = new HashSet<>();
                        }
                        ApplicationIdentifier applicationIdentifier =
                                getInstallApidList(reader.getAppIds().get(j),
                                        (typeApid.equals("0") ? null : reader.getContactlessLimits()),
                                        isL2card,
                                        isCapabilitiesSale,
                                        typeCurrentTransaction,
                                        errorLogHandler,
                                        entryMode);
                        if (applicationIdentifier != null) {
                            applicationIdentifiers.add(applicationIdentifier);
                        }
                    }
                }
            }
        }
        return applicationIdentifiers;
    }

    /**
     * Finds the first contactless app id whose RID plus extension equals AID. Returns its limit
     * for the current currency and tagT9F5A. The search stops at that app id even when it has no
     * matching limit, and reader-wide limits are not consulted.
     */
    public static ContactlessLimit getLimitApidFromPrefs(Context context, String AID, String tagT9F5A) {

        ArrayList<Reader> readersFile = (ArrayList<Reader>) Util.readObjectFromFile(context, "KeysApid.dat");

        if (readersFile != null) {
            int readerNumber = Util.getReaderNumberInArray(Config.readerNumber);
            if (readerNumber == -1) return null;
            List<AppId> appIds = Config.readers.get(readerNumber).getAppIds();
            if (appIds != null) {
                for (int j = 0; j < appIds.size(); j++) {
                    if (appIds.get(j).getType().getCode().equals("1")) {
                        if ((appIds.get(j).getRegisteredAppProviderId()
                                + appIds.get(j).getProprietaryAppIdExtension()).equals(AID)
                        ) {
                            ContactlessLimit limitClass = searchLimit(appIds.get(j).getContactlessLimits(), tagT9F5A);
                            if (limitClass != null) {
                                return limitClass;
                            }else{
                                return null;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The stored currency code gets a leading "0" before comparing, so "123" is compared as
     * "0123". A non-null tag must equal the limit's tag, and a null tag matches only limits
     * without a tag. The first match wins.
     */
    private static ContactlessLimit searchLimit(List<ContactlessLimit> limits, String tag){
        if (limits != null){
            for (int k = 0; k < limits.size(); k++) {
                String currencyCodeLimit = "0" + limits.get(k).getCurrencyCode();
                if ((currencyCodeLimit).equals(Config.currency.getCode())){
                    String tagLimit = limits.get(k).getTagT9F5A();
                    if (( tag != null && tag.equals(tagLimit)) || ( tag == null && tagLimit == null)){
                        return limits.get(k);
                    }
                }
            }
        }
        return null;
    }

    /**
     * True when an identifier with the same AID has a CVM limit, read as hex, above the decimal
     * amount. With limit "00001388" (5000), amount "4999" gives true and "5000" gives false. A hex
     * limit above 7FFFFFFF throws NumberFormatException here.
     */
    public static boolean noSignAndPin(Set<ApplicationIdentifier> appIds, String amount, String AID) {
        if ( (amount == null || "".equals(amount)) ) { return false; }
        boolean check = false;
        if (appIds == null || appIds.size() <= 0) { return check; }
        for (ApplicationIdentifier appId : appIds) {
            if (appId.getAID().equals(AID)) {
                int tLim = Integer.parseInt(appId.getCVMLimit(),16);
                if (Integer.parseInt(amount) < tLim ) {
                    check = true;
                    break;
                }
            }
        }
        return check;
    }

    /**
     * True only when the AID contains "A000000004" and the decimal amount is strictly above the
     * hex CVM limit. With limit 5000, amount 5001 gives true and 5000 gives false. The limit is
     * parsed as a long, but the amount is still parsed as an int.
     */
    public static Boolean isSignMagneticModen(Set<ApplicationIdentifier> appIds, String amount, String AID) {
        if ((amount == null || "".equals(amount))) { return false; }
        Boolean isContactless = false;
        if (appIds == null || appIds.size() <= 0) { return isContactless; }
        for (ApplicationIdentifier appId : appIds) {
            String aid = appId.getAID();
            if (aid.equals(AID)) {
                long tLim = Long.parseLong(appId.getCVMLimit(),16);
                if (Integer.parseInt(amount) >= tLim) {
                    if (aid.contains("A000000004")) {
                        if (Integer.parseInt(amount) > tLim) {
                            isContactless = true;
                            break;
                        }
                    }
                }
            }

        }
        return isContactless;
    }

    /**
     * Uses the TLV pattern when tlv is non-null and the plain AID pattern otherwise. Null fields
     * are skipped, and any failing or odd-length field returns false. If every field is null or
     * none are given, the result is false.
     */
    private static boolean getRegularExpr(String tlv, String... fields) {
        boolean correct = false;
        String regExp;
        ControlRegularExpressions controlRegularExpressions = new ControlRegularExpressions();

        regExp = (tlv != null) ? controlRegularExpressions.regAidTlv : controlRegularExpressions.regAid;

        if (fields == null || fields.length <= 0) { return correct; }
        for (int i = 0; i < fields.length; i++) { if (fields[i] == null) { continue; }
            correct = controlRegularExpressions.getRegularExpressions(regExp, fields[i]);
            if (!correct || (fields[i].length() % 2) == 1) { return false; }
        }
        return correct;
    }

    /**
     * Stops at the first identifier that fails and returns false. An empty set also returns false.
     */
    public boolean managerRegularExpr(Set<ApplicationIdentifier> appIds, boolean isL2card) {
        boolean correct = false;

        for (ApplicationIdentifier appId : appIds){
            String aRot = appId.getRID();
            String aExt = appId.getPIX();
            String tVesApp = appId.getTerminalApplicationVersion();
            String lVesApp = appId.getLowestSupportedICCApplicationVersion();
            String pInx = appId.getPriorityIndex();
            String appSelFlg = appId.getApplicationSelectionFlags();

            String fLim = appId.getFloorLimit();
            String dLimV = appId.getCVMLimit();
            String tLim = appId.getTxnLimit();
            String tCaps = appId.getTermCaps();

            String tlv = appId.getTLVData();

            // Contactless identifiers must pass ten fields and then their TLV. A null TLV makes
            // that second check false, since its only field is skipped.
            if (isL2card) {
                correct = getRegularExpr(null, aRot, aExt, tVesApp, lVesApp, pInx, appSelFlg, fLim, dLimV, tLim, tCaps);

                if (correct) {
                    correct = getRegularExpr(tlv, tlv);
                }
            } else {
                correct = getRegularExpr(null, aRot, aExt, tVesApp, lVesApp, pInx, appSelFlg);
            }
            if (!correct) { break; }
        }
        return correct;
    }

}
