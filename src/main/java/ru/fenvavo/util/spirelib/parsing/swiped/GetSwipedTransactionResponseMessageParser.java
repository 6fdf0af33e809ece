/*
 * Parses a swiped-transaction response into GetSwipedTransactionResponseData by splitting on the
 * protocol delimiters. The first segment after its three-character header is the response value,
 * followed by optional service code and converted expiration date segments.
 */
package ru.fenvavo.util.spirelib.parsing.swiped;

import ru.fenvavo.util.spirelib.data.swiped.GetSwipedTransactionResponseData;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.util.spirelib.enums.SpireSpecialSymbolCode;
import ru.fenvavo.util.spirelib.parsing.SpireResponseMessageParser;

public class GetSwipedTransactionResponseMessageParser implements SpireResponseMessageParser<GetSwipedTransactionResponseData> {
    @Override
    public GetSwipedTransactionResponseData parse(int traceNumber, String message) {
        String[] splittedMessage = message.split(SpireSpecialSymbolCode.DELIMITERS_REGEXP);

        String responseValue = splittedMessage[0].substring(3);
        // Missing segments become null, and because split drops trailing empty strings, an empty
        // trailing field also ends up null rather than empty.
        String serviceCode = splittedMessage.length > 1 ? splittedMessage[1] : null;
        String convertedExpirationDate = splittedMessage.length > 2 ? splittedMessage[2] : null;

        return new GetSwipedTransactionResponseData(SpireMessageType.GET_SWIPED_TRANSACTION_DATA, traceNumber,
                responseValue,
                serviceCode,
                convertedExpirationDate
        );
    }
}
