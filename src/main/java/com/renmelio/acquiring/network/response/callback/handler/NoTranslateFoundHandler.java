/*
 * Handles a response in the background with no progress dialog. Success only runs the superclass.
 * An error response, a session timeout or any exception only increments the Login message counter,
 * and repeats do nothing, so no error reaches the user.
 */
package com.renmelio.acquiring.network.response.callback.handler;

import android.app.Activity;

import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.dictionary.interfaces.GetDictionaryAnswer;
import com.renmelio.acquiring.dictionary.util.ReformatData;
import com.renmelio.acquiring.network.response.NoTranslateFoundResponse;
import com.renmelio.acquiring.network.response.callback.AbstractCallbackReceiver;

import ru.fenvavo.utils.network.util.MappedException;

public class NoTranslateFoundHandler extends AbstractCallbackReceiver<NoTranslateFoundResponse>{
    private String lang;
    private ReformatData reformatData;
    private String local;
    private GetDictionaryAnswer getDictionaryAnswer;

    public NoTranslateFoundHandler(Activity context){
        super(context,null);
    }

    @Override
    public void onSuccess(NoTranslateFoundResponse response){
        super.onSuccess(response);
    }

    @Override
    protected void onErrorResponse(NoTranslateFoundResponse response){
        Login.incMsgNum();
    }

    @Override
    protected void onSessionTimeout() {
        Login.incMsgNum();
    }

    /**
     * Overrides onException as a whole, replacing the superclass handling of every exception with
     * the counter increment.
     */
    @Override
    public void onException(MappedException me) {
        Login.incMsgNum();
    }

    /**
     * Empty: replaces the superclass repeat handling with nothing.
     */
    @Override
    public void onRepeat(int repeatNumber) {
    }
}
