/*
 * Builds and sends the amount message for a swiped-card transaction. It is the "5310" prefix, the
 * amount in decimal, an FS separator, and a constraint-check value derived from the PIN flags.
 */
package ru.fenvavo.util.spirelib.command.transaction.swiped;

import java.io.IOException;

import ru.fenvavo.util.spirelib.command.AbstractCommand;
import ru.fenvavo.util.spirelib.enums.SpireSpecialSymbolCode;
import ru.fenvavo.utils.emv.taglib.utils.IntegerUtils;

public class SendSwipedTransactionAmountCommand extends AbstractCommand {

    private static final String SEND_SWIPED_TRANSACTION_AMOUNT_COMMAND = "5310";

    private final long amount;
    private final String constraintChecks;


    public SendSwipedTransactionAmountCommand(long amount,
                                              boolean onlinePinByteEnabled,
                                              boolean sixDigitsPinByteEnabled) {
        // Starting from zero, each XOR just sets a bit: online PIN alone gives 4, online plus
        // six-digit PIN gives 12. The six-digit flag is ignored when online PIN is off, which
        // gives 0.
        int intConstraintChecks = 0;
        if (onlinePinByteEnabled) {
            intConstraintChecks = intConstraintChecks ^ 4;

            if (sixDigitsPinByteEnabled) {
                intConstraintChecks = intConstraintChecks ^ 8;
            }
        }

        constraintChecks = IntegerUtils.int2Hex(intConstraintChecks);
        this.amount = amount;
    }

    String createCommand() {
        // amount uses Java's unpadded decimal long formatting, e.g. 1500 becomes "1500", and the
        // first character of the int2Hex result is dropped.
        return SEND_SWIPED_TRANSACTION_AMOUNT_COMMAND +
                amount +
                SpireSpecialSymbolCode.FS.getCharCode() +
                constraintChecks.substring(1);
    }


    @Override
    public void execute() throws IOException {
        writeData(createCommand());
    }


}
