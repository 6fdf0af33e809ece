/*
 * Loads the base translation dictionary and always tells the waiting caller when it is done. On
 * success the returned translations are saved into the store for the response's language, read
 * back and handed to the dictionary manager with the response's local name and language. On an
 * error response, session timeout or exception it increments the message counter, hands the
 * manager whatever is already stored for the requested language, closes the progress dialog and
 * still calls response(), so the caller's flow goes on either way.
 */
package com.renmelio.acquiring.network.response.callback.handler;

import android.app.Activity;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.dictionary.data.TranslateOrm;
import com.renmelio.acquiring.dictionary.interfaces.GetBaseDictionaryAnswer;
import com.renmelio.acquiring.dictionary.storage.StorageData;
import com.renmelio.acquiring.dictionary.storage.StorageDataLanguage;
import com.renmelio.acquiring.network.response.GetBaseDictionaryResponse;
import com.renmelio.acquiring.network.response.callback.AbstractCallbackReceiver;
import com.renmelio.gui.CustomProgressDialog;

import java.util.List;

import ru.fenvavo.utils.network.util.MappedException;

public class GetBaseDictionaryHandler extends AbstractCallbackReceiver<GetBaseDictionaryResponse>{

    private GetBaseDictionaryAnswer getBaseDictionaryAnswer;
    private String local;
    private String lang;

    public GetBaseDictionaryHandler(Activity context, CustomProgressDialog pd, GetBaseDictionaryAnswer getBaseDictionaryAnswer, String local, String lang) {
        super(context, pd);
        this.getBaseDictionaryAnswer = getBaseDictionaryAnswer;
        this.lang = lang;
        this.local = local;
    }

    @Override
    public void onSuccess(GetBaseDictionaryResponse response) {
        super.onSuccess(response);
        List translateList = response.getTranslates().getTranslateList();
        // These locals hide the fields: success uses the server's language and local name, the
        // fallback uses the values given to the constructor.
        String lang = response.getLang();
        String local = response.getLocal();

        StorageData storageData = new StorageDataLanguage(lang);
        storageData.saveAll(translateList);
        // Reading the table back after saving gives the manager exactly what is now stored for
        // that language.
        AcquiringApplication.app.getDictionaryFullAppCycle().getManagerDictionary().setTranslatesData(storageData.loadOneTable(TranslateOrm.class,"Lang",lang), local, lang);

        // Unlike the failure paths, success does not close the progress dialog.
        getBaseDictionaryAnswer.response();
    }

    @Override
    protected void onErrorResponse(GetBaseDictionaryResponse response) {
        Login.incMsgNum();
        addDataDictionary();
        dialogClose();
        getBaseDictionaryAnswer.response();
    }

    @Override
    protected void onSessionTimeout() {
        Login.incMsgNum();
        addDataDictionary();
        dialogClose();
        getBaseDictionaryAnswer.response();
    }

    @Override
    public void onException(MappedException e) {{
        Login.incMsgNum();
        addDataDictionary();
        dialogClose();
        getBaseDictionaryAnswer.response();
    }}


    /**
     * Fallback for failures: reads the stored rows for the requested language with a plain
     * StorageData, so the manager keeps the last saved translations if any exist.
     */
    public void addDataDictionary() {
        StorageData storageData = new StorageData();
        AcquiringApplication.app.getDictionaryFullAppCycle().getManagerDictionary().setTranslatesData(storageData.loadOneTable(TranslateOrm.class,"Lang",lang), local, lang);
    }

}
