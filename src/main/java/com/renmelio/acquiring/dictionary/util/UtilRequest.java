/*
 * Sends the login, dictionary and missing-translation requests through the owning MasterForm's
 * executePostRequest, pairing each request with the response class and handler that process its
 * answer. The activity and progress dialog are given once at construction and shared by every
 * call. The login and dictionary calls show that dialog before posting and pass it on to their
 * handlers. A SerializationException while posting is only printed, so the caller gets no signal
 * that nothing was sent.
 */
package com.renmelio.acquiring.dictionary.util;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.dictionary.interfaces.GetBaseDictionaryAnswer;
import com.renmelio.acquiring.dictionary.interfaces.GetDictionaryAnswer;
import com.renmelio.acquiring.network.request.GetBaseDictionaryRequest;
import com.renmelio.acquiring.network.request.GetDictionaryRequest;
import com.renmelio.acquiring.network.request.NoTranslateFoundRequest;
import com.renmelio.acquiring.network.request.OpenSessionRequest;
import com.renmelio.acquiring.network.request.objects.StatementTranslate;
import com.renmelio.acquiring.network.response.GetBaseDictionaryResponse;
import com.renmelio.acquiring.network.response.GetDictionaryResponse;
import com.renmelio.acquiring.network.response.NoTranslateFoundResponse;
import com.renmelio.acquiring.network.response.OpenSessionResponse;
import com.renmelio.acquiring.network.response.callback.handler.GetBaseDictionaryHandler;
import com.renmelio.acquiring.network.response.callback.handler.GetDictionaryHandler;
import com.renmelio.acquiring.network.response.callback.handler.NoTranslateFoundHandler;
import com.renmelio.acquiring.network.response.callback.handler.OpenSessionResponseHandler;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.util.ClungeBankUtils;
import com.renmelio.util.EncryptUtil;

import java.util.List;

import ru.fenvavo.utils.network.serialization.SerializationException;

public class UtilRequest {
    private MasterForm activity;
    private CustomProgressDialog pd;

    public UtilRequest(MasterForm activity, CustomProgressDialog pd) {
        this.activity = activity;
        this.pd = pd;

    }

    public void requestLogin() {
        pd.setMessage("");
        pd.show();
        // Reopens a session with the operator login and password held statically in Login, with
        // the password encoded by EncryptUtil; the third argument is null.
        final OpenSessionRequest openSessionRequest = new OpenSessionRequest(Login.OpLogin, EncryptUtil.encodeOperatorPassword(Login.encodedPass), null);
        try {
            // Only the login post passes an HTTP configuration, the open-session one; the other
            // calls here pass null.
            activity.executePostRequest(openSessionRequest, OpenSessionResponse.class, new OpenSessionResponseHandler(activity, pd, true), ClungeBankUtils.getOpenSessionHttpConfiguration(activity));
        } catch (SerializationException e) {
            e.printStackTrace();
        }
    }
    public void requestGetBaseDictionary(GetBaseDictionaryAnswer itemClickListener, String lang, String timestamp) {
        pd.setMessage(activity.getString(R.string.waiting_response_server));
        pd.show();
        final GetBaseDictionaryRequest getBaseDictionaryRequest = new GetBaseDictionaryRequest(lang);
        try {
            // Besides the dialog, the handler gets the listener, language and timestamp, while the
            // request itself carries only the language.
            activity.executePostRequest(getBaseDictionaryRequest, GetBaseDictionaryResponse.class, new GetBaseDictionaryHandler(activity, pd, itemClickListener, lang, timestamp), null);
        } catch (SerializationException e) {
            e.printStackTrace();
        }
    }
    public void requestGetDictionary(GetDictionaryAnswer internationalAnswer, String newLang, String timestamp, String mcc, String curLang, String id) {
        pd.setMessage(activity.getString(R.string.waiting_response_server));
        // The dialog is shown only while the activity is not finishing, since Android rejects
        // showing a dialog on a finishing activity.
        if (!activity.isFinishing()) {
            if (pd != null) pd.show();
        }
        // The request carries the new language, timestamp, mcc and id, while the handler gets both
        // the new and the current language.
        final GetDictionaryRequest getDictionaryRequest = new GetDictionaryRequest(newLang,timestamp,mcc, id);
        try {
            activity.executePostRequest(getDictionaryRequest, GetDictionaryResponse.class, new GetDictionaryHandler(activity, pd, internationalAnswer, newLang, curLang), null);
        } catch (SerializationException e) {
            e.printStackTrace();
        }
    }

    public void requestErrorTranslate(String text, List<StatementTranslate> data) {
        // Reports text that has no translation, together with its statements. No progress dialog
        // is shown for this call, and the handler receives only the activity.
        final NoTranslateFoundRequest noTranslateFoundRequest = new NoTranslateFoundRequest(text, data);
        try {
            activity.executePostRequest(noTranslateFoundRequest, NoTranslateFoundResponse.class, new NoTranslateFoundHandler(activity), null);
        } catch (SerializationException e) {
            e.printStackTrace();
        }
    }
}
