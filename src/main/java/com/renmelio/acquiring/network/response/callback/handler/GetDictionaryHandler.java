/*
 * Loads the translation dictionary for a language and always lets the waiting caller go on
 * afterwards. On success it saves the returned translations for the response's language, records
 * the response timestamp for that language and gives the reloaded table to the dictionary manager.
 * That stored timestamp is what ActionStep reads and sends with the next request for the same
 * language. Every failure path, whether an error response, session timeout or exception,
 * increments the message counter, falls back to the rows already stored for the requested
 * language, closes the progress dialog and still calls response().
 */
package com.renmelio.acquiring.network.response.callback.handler;

import android.app.Activity;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.dictionary.data.TimestampOrm;
import com.renmelio.acquiring.dictionary.data.TranslateOrm;
import com.renmelio.acquiring.dictionary.interfaces.GetDictionaryAnswer;
import com.renmelio.acquiring.dictionary.storage.StorageData;
import com.renmelio.acquiring.dictionary.storage.StorageDataLanguage;
import com.renmelio.acquiring.dictionary.storage.StorageDataTimestamp;
import com.renmelio.acquiring.dictionary.util.ReformatData;
import com.renmelio.acquiring.network.response.GetDictionaryResponse;
import com.renmelio.acquiring.network.response.callback.AbstractCallbackReceiver;
import com.renmelio.gui.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import ru.fenvavo.utils.network.util.MappedException;

public class GetDictionaryHandler extends AbstractCallbackReceiver<GetDictionaryResponse> {

    private GetDictionaryAnswer getDictionaryAnswer;
    private ReformatData reformatData;
    private String local;
    private String lang;

    public GetDictionaryHandler(Activity context, CustomProgressDialog pd, GetDictionaryAnswer getDictionaryAnswer, String local, String lang) {
        super(context, pd);
        this.getDictionaryAnswer = getDictionaryAnswer;
        this.local = local;
        this.lang = lang;
        // Repeat prompt text shown if the request is offered again.
        this.repeatMessage = context.getString(R.string.repeat_message);
        // Used by no method shown here.
        reformatData = new ReformatData();
    }

    @Override
    public void onSuccess(GetDictionaryResponse response) {
        super.onSuccess(response);
        List translateList = response.getTranslates().getTranslateList();
        // These locals hide the fields, so success keys everything on what the server returned,
        // not on the requested values.
        String lang = response.getLang();
        String local = response.getLocal();
        String timestamp = response.getTranslates().getTimestamp();

        // One row pairing the new timestamp with its language, wrapped in a list because saveAll
        // takes a list.
        TimestampOrm timestampOrm = new TimestampOrm(timestamp, lang);
        List<Object> timestampList = new ArrayList<>();
        timestampList.add(timestampOrm);

        StorageData storageData = new StorageDataLanguage(lang);
        storageData.saveAll(translateList);
        // Saved after the translations, so a timestamp is recorded only when the save above
        // returned normally.
        new StorageDataTimestamp().saveAll(timestampList);

        // The manager receives the table as read back from storage for the response's language.
        AcquiringApplication.app.getDictionaryFullAppCycle().getManagerDictionary().setTranslatesData(storageData.loadOneTable(TranslateOrm.class,"Lang",lang), local, lang);

        getDictionaryAnswer.response();
    }

    @Override
    protected void onErrorResponse(GetDictionaryResponse response) {
        Login.incMsgNum();
        // Falls back to the translations already stored, then releases the dialog and the caller
        // the same way every failure path does.
        addDataDictionary();
        dialogClose();
        getDictionaryAnswer.response();

    }

    @Override
    protected void onSessionTimeout() {
        // A session timeout is treated like an error response: no retry, just the stored fallback.
        Login.incMsgNum();
        addDataDictionary();
        dialogClose();
        getDictionaryAnswer.response();
    }

    @Override
    public void onException(MappedException e) {
        Login.incMsgNum();
        addDataDictionary();
        dialogClose();
        getDictionaryAnswer.response();
    }

    /**
     * Uses a plain StorageData and the constructor's language, so with nothing stored the manager
     * gets whatever an empty lookup returns.
     */
    public void addDataDictionary() {
        StorageData storageData = new StorageData();
        AcquiringApplication.app.getDictionaryFullAppCycle().getManagerDictionary().setTranslatesData(storageData.loadOneTable(TranslateOrm.class,"Lang",lang), local, lang);
    }

}
