/*
 * Builds TERMINATE_TRANSACTION data from a termination response, decoding a two-character reason
 * code when the message carries one and falling back to UNKNOWN otherwise.
 */
package ru.fenvavo.util.spirelib.parsing.etc;

import ru.fenvavo.util.spirelib.data.etc.TransactionTerminationResponseData;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.util.spirelib.enums.SpireTransactionTerminationReason;
import ru.fenvavo.util.spirelib.parsing.SpireResponseMessageParser;

import timber.log.Timber;

public class TransactionTerminationResponseMessageParser implements SpireResponseMessageParser<TransactionTerminationResponseData> {
    @Override
    public TransactionTerminationResponseData parse(int traceNumber, String message) {
        Timber.d("TransactionTerminationResponseMessageParser + quitTransactionMode");

        // A length above 4 guarantees that offsets 3 and 4 exist for the two-character reason; for
        // example, a five-character message yields its last two characters as the code.
        if (message.length() > 4) {
            return new TransactionTerminationResponseData(SpireMessageType.TERMINATE_TRANSACTION, traceNumber, SpireTransactionTerminationReason.getByCode(message.substring(3, 5)));
        }

        return new TransactionTerminationResponseData(SpireMessageType.TERMINATE_TRANSACTION, traceNumber, SpireTransactionTerminationReason.UNKNOWN);
    }
}
