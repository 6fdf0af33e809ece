/*
 * Supplies, as Base64 PNG text, the contactless signature-check message rendered as an image by
 * BitmapUtil.
 */
package com.renmelio.util.verification.client;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.MasterForm;

public class NoVerificationClientVerificationResultReceiver implements ClientVerificationResultReceiver {
    private final MasterForm context;

    public NoVerificationClientVerificationResultReceiver(MasterForm context) {
        this.context = context;
    }

    @Override
    public String receive() {
        // The string is read from resources on the MasterForm each time receive runs, so it
        // follows the current locale.
        return BitmapUtil.convertImageResourceIntoBase64String(context.getString(R.string.check_signature_contactless));
    }
}
