/*
 * Immutable response holder carrying the terminal's signature verification result, alongside the
 * message type and sequence number passed to AbstractParsedSpireResponseData.
 */
package ru.fenvavo.util.spirelib.data;

import ru.fenvavo.util.spirelib.data.enums.SpireSignatureVerificationResult;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;

public class SignatureVerifiedResponseData extends AbstractParsedSpireResponseData {

    /**
     * Stored without a null check; SpireSignatureVerificationResult.getByCode returns UNKNOWN for
     * unmatched codes, so a value taken from it is never null.
     */
    private final SpireSignatureVerificationResult spireSignatureVerificationResult;

    public SignatureVerifiedResponseData(SpireMessageType spireMessageType, int sequenceNumber, SpireSignatureVerificationResult spireSignatureVerificationResult) {
        super(spireMessageType, sequenceNumber);
        this.spireSignatureVerificationResult = spireSignatureVerificationResult;
    }

    public SpireSignatureVerificationResult getSpireSignatureVerificationResult() {
        return spireSignatureVerificationResult;
    }
}
