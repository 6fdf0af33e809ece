/*
 * Holds a parsed complete-transaction response: application id, transaction result, completion
 * action, card checks and a gratuity amount. The three enum fields come from types whose getByCode
 * falls back to UNKNOWN, and everything is fixed at construction and read through getters.
 */
package ru.fenvavo.util.spirelib.data.icc;

import ru.fenvavo.util.spirelib.data.AbstractParsedSpireResponseData;
import ru.fenvavo.util.spirelib.data.icc.enums.SpireCardChecks;
import ru.fenvavo.util.spirelib.data.icc.enums.SpireCompletionAction;
import ru.fenvavo.util.spirelib.data.icc.enums.SpireTransactionResult;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;

public class CompleteTransactionResponseData extends AbstractParsedSpireResponseData {

    private final String applicationId;
    /**
     * If these were built with their enums' getByCode, a code with no matching constant shows up
     * here as UNKNOWN rather than null, so callers should handle UNKNOWN.
     */
    private final SpireTransactionResult transactionResult;
    private final SpireCompletionAction completionAction;
    private final SpireCardChecks cardChecks;
    /**
     * Stored as the long passed in, with no scaling or range check.
     */
    private final long gratuityAmount;

    public CompleteTransactionResponseData(SpireMessageType spireMessageType, int sequenceControlNumber, String applicationId,
                                           SpireTransactionResult transactionResult, SpireCompletionAction completionAction,
                                           SpireCardChecks cardChecks, long gratuityAmount) {
        super(spireMessageType, sequenceControlNumber);
        this.applicationId = applicationId;
        this.transactionResult = transactionResult;
        this.completionAction = completionAction;
        this.cardChecks = cardChecks;
        this.gratuityAmount = gratuityAmount;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public SpireTransactionResult getTransactionResult() {
        return transactionResult;
    }

    public SpireCompletionAction getCompletionAction() {
        return completionAction;
    }

    public SpireCardChecks getCardChecks() {
        return cardChecks;
    }

    public long getGratuityAmount() {
        return gratuityAmount;
    }

}
