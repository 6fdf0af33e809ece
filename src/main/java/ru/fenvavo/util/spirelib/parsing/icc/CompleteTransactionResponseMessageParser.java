/*
 * Parses a complete-transaction response into CompleteTransactionResponseData. The first
 * delimiter-separated segment holds the response value after a three-character header, the second
 * packs single-digit codes, and an optional third holds a transaction type ID.
 */
package ru.fenvavo.util.spirelib.parsing.icc;

import ru.fenvavo.util.spirelib.data.icc.CompleteTransactionResponseData;
import ru.fenvavo.util.spirelib.data.icc.enums.SpireCardChecks;
import ru.fenvavo.util.spirelib.data.icc.enums.SpireCompletionAction;
import ru.fenvavo.util.spirelib.data.icc.enums.SpireTransactionResult;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.util.spirelib.enums.SpireSpecialSymbolCode;
import ru.fenvavo.util.spirelib.parsing.SpireResponseMessageParser;

public class CompleteTransactionResponseMessageParser implements SpireResponseMessageParser<CompleteTransactionResponseData> {
    @Override
    public CompleteTransactionResponseData parse(int traceNumber, String message) {
        String[] splittedMessage = message.split(SpireSpecialSymbolCode.DELIMITERS_REGEXP);

        String responseValue = splittedMessage[0].substring(3);
        String thirdPartWithoutSeparator = splittedMessage[1];

        // The second segment is read digit by digit: position 0 is the transaction result,
        // position 1 the completion action and an optional position 2 the card check; for example,
        // "102" yields codes 1, 0 and 2.
        SpireTransactionResult transactionResult = SpireTransactionResult.getByCode(Integer.parseInt(thirdPartWithoutSeparator.substring(0, 1)));
        SpireCompletionAction completionRequired = SpireCompletionAction.getByCode(Integer.parseInt(thirdPartWithoutSeparator.substring(1, 2)));

        // Card checks default to NO_CHECKS_REQUIRED unless the segment is exactly three characters
        // long.
        SpireCardChecks cardCheck = SpireCardChecks.NO_CHECKS_REQUIRED;
        if (thirdPartWithoutSeparator.length() == 3)
            cardCheck = SpireCardChecks.getByCode(Integer.parseInt(thirdPartWithoutSeparator.substring(2)));

        // The type ID is parsed only when exactly three segments exist; otherwise it stays 0.
        long transactionTypeID = 0;
        if (splittedMessage.length == 3)
            transactionTypeID = Long.parseLong(splittedMessage[2]);

        return new CompleteTransactionResponseData(SpireMessageType.COMPLETE_TRANSACTION, traceNumber, responseValue,
                transactionResult, completionRequired, cardCheck, transactionTypeID);
    }
}
