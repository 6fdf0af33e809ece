/*
 * Wraps a transaction-and-application data response as GET_TRANSACTION_AND_APPLICATION_DATA,
 * keeping everything after the three-character header as one unparsed string together with the
 * trace number.
 */
package ru.fenvavo.util.spirelib.parsing.icc;

import ru.fenvavo.util.spirelib.data.icc.GetTransactionAndApplicationResponseData;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.util.spirelib.parsing.SpireResponseMessageParser;

public class GetTransactionAndApplicationResponseMessageParser implements SpireResponseMessageParser<GetTransactionAndApplicationResponseData> {

    @Override
    public GetTransactionAndApplicationResponseData parse(int traceNumber, String message) {
        // No split happens here, so any delimiters stay inside the string.
        String data = message.substring(3);

        return new GetTransactionAndApplicationResponseData(SpireMessageType.GET_TRANSACTION_AND_APPLICATION_DATA, traceNumber, data);
    }
}
