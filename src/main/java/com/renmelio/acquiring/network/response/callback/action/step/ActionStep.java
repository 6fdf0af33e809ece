/*
 * Refreshes the translation dictionary for the current language and then runs a subclass's
 * follow-up action. actionRequestDictionary reads the stored timestamp for the language and sends
 * it to UtilRequest with the login, session, language and local dictionary name, passing this
 * object as the answer callback. When the request answers, response() calls runActionBlock, so
 * subclass work only starts once the dictionary request has finished. The context must be a
 * MasterForm, because the request helper is built from it by a cast.
 */
package com.renmelio.acquiring.network.response.callback.action.step;

import android.app.Activity;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.dictionary.data.TimestampOrm;
import com.renmelio.acquiring.dictionary.interfaces.GetDictionaryAnswer;
import com.renmelio.acquiring.dictionary.storage.StorageDataTimestamp;
import com.renmelio.acquiring.dictionary.util.ReformatData;
import com.renmelio.acquiring.dictionary.util.UtilRequest;
import com.renmelio.acquiring.network.util.LocaleHolder;
import com.renmelio.gui.CustomProgressDialog;

import java.util.Map;

/**
 * Shared state for subclasses: the screen to act on, its progress dialog, and flags for whether to
 * show a result dialog and whether a session is in place.
 */
public abstract class ActionStep implements GetDictionaryAnswer {
    protected Activity context;
    protected CustomProgressDialog pd;
    protected boolean showDialog;
    protected boolean sessionTag;

    public ActionStep(Activity context, CustomProgressDialog pd, boolean showDialog, boolean sessionTag) {
        this.context = context;
        this.pd = pd;
        this.showDialog = showDialog;
        this.sessionTag = sessionTag;
    }

    public void actionRequestDictionary() {
        ReformatData reformatData = new ReformatData();
        // Stored timestamp rows for the current language are reshaped into a map keyed by language
        // code.
        Map<String, String> mapTimestamp = reformatData.fromListToMap(
                new StorageDataTimestamp().loadOneTable(TimestampOrm.class, "Lang", LocaleHolder.getLanguage()));
        // With no stored row the timestamp stays null, which is what a first request for a
        // language sends.
        String timestamp = mapTimestamp != null ? mapTimestamp.get(LocaleHolder.getLanguage()) : null;
        // The cast fails with ClassCastException if the context is not a MasterForm; the local
        // dictionary name is null until dictionary info has been loaded.
        new UtilRequest((MasterForm) context, pd).requestGetDictionary(
                this,
                AcquiringApplication.app.getDictionaryFullAppCycle().getDictionaryInfo() != null ? AcquiringApplication.app.getDictionaryFullAppCycle().getDictionaryInfo().getDicLocalName() : null,
                Login.OpLogin,
                Login.Session,
                LocaleHolder.getLanguage(),
                timestamp
        );
    }

    public abstract void runActionBlock();

    @Override
    public void response() {
        // Any subclass action therefore runs only from the dictionary callback, never directly
        // from actionRequestDictionary.
        runActionBlock();
    }
}
