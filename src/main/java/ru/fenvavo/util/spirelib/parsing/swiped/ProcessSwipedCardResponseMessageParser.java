/*
 * Parses a processed swiped-card response into ProcessSwipedCardResponseData. It reads a one-digit
 * fallback mark at offset 3, takes the card data from the rest of the first delimiter-separated
 * segment, and reads up to five optional positional segments for the logged PAN, cardholder,
 * transaction ID, expiration date and service code.
 */
package ru.fenvavo.util.spirelib.parsing.swiped;

import ru.fenvavo.util.spirelib.data.swiped.ProcessSwipedCardResponseData;
import ru.fenvavo.util.spirelib.data.swiped.enums.SpireICCFallbackMark;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.util.spirelib.enums.SpireSpecialSymbolCode;
import ru.fenvavo.util.spirelib.parsing.SpireResponseMessageParser;

public class ProcessSwipedCardResponseMessageParser implements SpireResponseMessageParser<ProcessSwipedCardResponseData> {
    @Override
    public ProcessSwipedCardResponseData parse(int traceNumber, String message) {
        // The mark is read before splitting, so the card data below starts at offset 4 of the
        // first segment, just after it.
        SpireICCFallbackMark fallbackMark = SpireICCFallbackMark.getByCode(Integer.parseInt(message.substring(3, 4)));

        String[] splittedMessage = message.split(SpireSpecialSymbolCode.DELIMITERS_REGEXP);

        String cardData = splittedMessage[0].substring(4);
        String panLogged = null;
        String cardHolderLogged = null;
        String expirationDateLogged = null;
        String serviceCodeLogged = null;
        long tmpTransactionID = 0;

        // Fields are identified only by position, from index 1 (the PAN) to index 5 (the service
        // code). An empty segment leaves its field null, or the ID at 0, and indices past 5 are
        // ignored.
        for (int i = 1; i < splittedMessage.length; i++) {
            String splittedPart = splittedMessage[i];
            switch (i) {
                case 1:
                    if (splittedPart.length() > 0)
                        panLogged = splittedPart;
                    break;
                case 2:
                    if (splittedPart.length() > 0)
                        cardHolderLogged = splittedPart;
                    break;
                case 3:
                    if (splittedPart.length() > 0)
                        tmpTransactionID = Long.parseLong(splittedPart);
                    break;
                case 4:
                    if (splittedPart.length() > 0)
                        expirationDateLogged = splittedPart;
                    break;
                case 5:
                    if (splittedPart.length() > 0)
                        serviceCodeLogged = splittedPart;
                    break;
            }
        }

        long transactionID = tmpTransactionID;
        return new ProcessSwipedCardResponseData(SpireMessageType.PROCESS_SWIPED_CARD, traceNumber,
                fallbackMark, cardData, panLogged, cardHolderLogged, transactionID,
                expirationDateLogged, serviceCodeLogged
        );
    }
}
