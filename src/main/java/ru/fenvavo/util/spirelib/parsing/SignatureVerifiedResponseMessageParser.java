/*
 * Turns a signature-verified reply into a result object holding the numeric verification code.
 */
package ru.fenvavo.util.spirelib.parsing;

import ru.fenvavo.util.spirelib.data.SignatureVerifiedResponseData;
import ru.fenvavo.util.spirelib.data.enums.SpireSignatureVerificationResult;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;

/**
 * Парсер для {@link SpireMessageType#SIGNATURE_VERIFIED}
 */
public class SignatureVerifiedResponseMessageParser implements SpireResponseMessageParser<SignatureVerifiedResponseData> {

    /**
     * Everything after index 3 must parse as an int. A payload of exactly three characters makes
     * parseInt throw NumberFormatException, and a shorter one makes substring throw. The proxy
     * wraps either exception.
     */
    @Override
    public SignatureVerifiedResponseData parse(final int payloadLength, final String payload) {

        // код результата следует сразу за трёхсимвольным заголовком
        return new SignatureVerifiedResponseData(SpireMessageType.SIGNATURE_VERIFIED, payloadLength,
                SpireSignatureVerificationResult.getByCode(Integer.parseInt(payload.substring(3))));

    }

}
