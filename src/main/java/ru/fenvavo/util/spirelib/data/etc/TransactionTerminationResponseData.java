/*
 * Holds a parsed transaction termination response: a termination reason plus a flag for whether to
 * disconnect at once, both fixed at construction. The three-argument constructor fills the flag in
 * as true, and the nested subclass builds on that path, fixing the reason to UNKNOWN and carrying
 * a report status code instead.
 */
package ru.fenvavo.util.spirelib.data.etc;

import ru.fenvavo.util.spirelib.data.AbstractParsedSpireResponseData;
import ru.fenvavo.util.spirelib.data.enums.SpireReportStatusCode;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.util.spirelib.enums.SpireTransactionTerminationReason;

public class TransactionTerminationResponseData extends AbstractParsedSpireResponseData {

    private final SpireTransactionTerminationReason transactionTerminationReason;
    private final boolean shouldBeDisconnectedRightNow;

    /**
     * Delegates to the full constructor with the disconnect flag set to true, so any caller that
     * omits the flag gets an immediate-disconnect response.
     */
    public TransactionTerminationResponseData(SpireMessageType spireMessageType, int sequenceControlNumber,
                                              SpireTransactionTerminationReason transactionTerminationReason) {
        this(spireMessageType, sequenceControlNumber, transactionTerminationReason, true);
    }

    public TransactionTerminationResponseData(SpireMessageType spireMessageType, int sequenceControlNumber,
                                              SpireTransactionTerminationReason transactionTerminationReason,
                                              boolean shouldBeDisconnectedRightNow) {
        super(spireMessageType, sequenceControlNumber);
        this.transactionTerminationReason = transactionTerminationReason;
        this.shouldBeDisconnectedRightNow = shouldBeDisconnectedRightNow;
    }

    public SpireTransactionTerminationReason getTransactionTerminationReason() {
        return transactionTerminationReason;
    }

    /**
     * Returns the flag as set at construction; it is true unless the four-argument constructor was
     * called with false.
     */
    public boolean isShouldBeDisconnectedRightNow() {
        return shouldBeDisconnectedRightNow;
    }

    /**
     * Goes through the three-argument constructor, so every instance has reason UNKNOWN and a
     * disconnect flag of true; the status code is its only extra data.
     */
    public static final class SpecialTransactionTerminationResponseData extends TransactionTerminationResponseData {

        private final SpireReportStatusCode spireReportStatusCode;

        public SpecialTransactionTerminationResponseData(SpireMessageType spireMessageType,
                                                         int sequenceControlNumber,
                                                         SpireReportStatusCode spireReportStatusCode) {
            super(spireMessageType, sequenceControlNumber, SpireTransactionTerminationReason.UNKNOWN);
            this.spireReportStatusCode = spireReportStatusCode;
        }

        public SpireReportStatusCode getSpireReportStatusCode() {
            return spireReportStatusCode;
        }
    }

}
