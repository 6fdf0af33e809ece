/*
 * Turns a reader-keys response into a card read. Whether the server answers with keys or with an
 * error, the shared Config.controller is asked to read card data for the stored amount. On
 * success, the three keys are first wrapped in a TransactionData and set on the controller. On
 * error, the transaction data is set to null, so the read still starts but without keys.
 */
package com.renmelio.acquiring.network.response.callback.handler;

import android.app.Activity;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.data.TransactionData;
import com.renmelio.acquiring.network.response.GetReaderKeysResponse;
import com.renmelio.acquiring.network.response.callback.AbstractCallbackReceiver;
import com.renmelio.gui.CustomProgressDialog;

public class GetReaderKeysResponseHandler extends AbstractCallbackReceiver<GetReaderKeysResponse> {
    /**
     * The amount passed unchanged to getCardData in both outcomes.
     */
    private long amount;

    public GetReaderKeysResponseHandler(Activity context, CustomProgressDialog dialog, long amount) {
        super(context, dialog);
        repeatMessage = context.getString(R.string.get_reader_request) + context.getString(R.string.repeat_message);
        this.amount = amount;
    }

    @Override
    public void onSuccess(GetReaderKeysResponse response) {
        super.onSuccess(response);

        String pinEncryptionKey = response.getPinEncryptionKey();
        String dataEncryptionKey = response.getDataEncryptionKey();
        String macGenerationKey = response.getMacGenerationKey();

        TransactionData tdata = new TransactionData(pinEncryptionKey, dataEncryptionKey,
                macGenerationKey);
        Config.controller.setTransactionData(tdata);
        Config.controller.getCardData(0, amount);
    }

    @Override
    protected void onErrorResponse(GetReaderKeysResponse response) {
        Login.incMsgNum();
        dialogClose();
        // The read is still started on error, with null in place of the keys.
        Config.controller.setTransactionData(null);
        Config.controller.getCardData(0, amount);
    }
}
