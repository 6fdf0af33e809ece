/*
 * Parses a go-online response into BeforeGoOnlineResponseData by splitting on the protocol
 * delimiters. The first segment after its three-character header is the transaction result, the
 * second is a numeric advice code, and later segments are optional.
 */
package ru.fenvavo.util.spirelib.parsing.icc;

import ru.fenvavo.util.spirelib.data.icc.BeforeGoOnlineResponseData;
import ru.fenvavo.util.spirelib.data.icc.enums.SpireAdviceRequired;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.util.spirelib.enums.SpireSpecialSymbolCode;
import ru.fenvavo.util.spirelib.parsing.SpireResponseMessageParser;

public class BeforeGoOnlineResponseMessageParser implements SpireResponseMessageParser<BeforeGoOnlineResponseData> {
    @Override
    public BeforeGoOnlineResponseData parse(int traceNumber, String message) {
        String[] splittedMessage = message.split(SpireSpecialSymbolCode.DELIMITERS_REGEXP);

        String transactionResult = splittedMessage[0].substring(3);
        // A second segment is required: without it the array access throws, and a non-numeric
        // value makes parseInt fail.
        SpireAdviceRequired adviceRequired = SpireAdviceRequired.getByCode(Integer.parseInt(splittedMessage[1]));
        long tmpTransactionID = 0;
        String track2Data = null;
        String track1Data = null;
        // Segments are taken by position: index 2 is the transaction ID, 3 is track 2 and 4 is
        // track 1, and higher indices are ignored.
        for (int i = 2; i < splittedMessage.length; i++) {
            switch (i) {
                case 2:
                    String splittedPart = splittedMessage[i];
                    // An empty ID segment leaves the ID at 0, so 0 marks an absent ID.
                    if (splittedPart.length() > 0) {
                        tmpTransactionID = Long.parseLong(splittedPart);
                    }
                    break;
                case 3:
                    track2Data = splittedMessage[i];
                    break;
                case 4:
                    track1Data = splittedMessage[i];
                    break;
            }
        }
        long transactionID = tmpTransactionID;
        return new BeforeGoOnlineResponseData(SpireMessageType.GO_ONLINE, traceNumber, transactionResult, adviceRequired, transactionID, track2Data, track1Data);
    }
}
