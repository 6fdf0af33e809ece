/*
 * Requests EMV tag values before a contact payment completes, sending the "4712" prefix followed
 * by the tag list from MainTagsToGet converted to text.
 */
package ru.fenvavo.util.spirelib.command.transaction.icc;

import java.io.IOException;

import ru.fenvavo.util.spirelib.command.AbstractCommand;
import ru.fenvavo.util.spirelib.util.tags.MainTagsToGet;
import ru.fenvavo.util.spirelib.util.tags.SpireEmvTagsToStringConverter;

public class GetEmvTagsBeforeCompleteContactPaymentCommand extends AbstractCommand {

    /**
     * Built once when the class loads, so any later change to the tag list is not reflected in
     * this string.
     */
    private static final String GET_EMV_TAGS_BEFORE_COMPLETE_CONTACT_PAYMENT_COMMAND =
            "4712" + SpireEmvTagsToStringConverter.convert(MainTagsToGet.getTags());


    @Override
    public void execute() throws IOException {
        writeData(GET_EMV_TAGS_BEFORE_COMPLETE_CONTACT_PAYMENT_COMMAND);
    }
}
