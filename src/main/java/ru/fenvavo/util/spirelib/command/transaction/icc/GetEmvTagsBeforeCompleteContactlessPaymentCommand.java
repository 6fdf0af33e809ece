/*
 * Sends a fixed request: the prefix 4712 followed by the converted main tag list. The string is
 * built once when the class loads and reused on every execute.
 */
package ru.fenvavo.util.spirelib.command.transaction.icc;

import java.io.IOException;

import ru.fenvavo.util.spirelib.command.AbstractCommand;
import ru.fenvavo.util.spirelib.util.tags.MainTagsToGet;
import ru.fenvavo.util.spirelib.util.tags.SpireEmvTagsToStringConverter;

/**
 * Asks for the main EMV tags of an approved contactless payment.
 */
public class GetEmvTagsBeforeCompleteContactlessPaymentCommand extends AbstractCommand {

    /**
     * This text matches the contactless refund request exactly; only the class differs.
     */
    private static final String GET_EMV_TAGS_BEFORE_COMPLETE_CONTACTLESS_PAYMENT_COMMAND =
            "4712" + SpireEmvTagsToStringConverter.convert(MainTagsToGet.getTags());


    @Override
    public void execute() throws IOException {
        writeData(GET_EMV_TAGS_BEFORE_COMPLETE_CONTACTLESS_PAYMENT_COMMAND);
    }
}
