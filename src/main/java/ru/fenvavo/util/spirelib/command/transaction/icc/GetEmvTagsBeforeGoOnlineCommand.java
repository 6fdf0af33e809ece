/*
 * Sends the prefix 4612 followed by the converted main tag list. The string is fixed once at class
 * load. The tag list matches the completion requests, but the prefix differs from their 4712.
 */
package ru.fenvavo.util.spirelib.command.transaction.icc;

import java.io.IOException;

import ru.fenvavo.util.spirelib.command.AbstractCommand;
import ru.fenvavo.util.spirelib.util.tags.MainTagsToGet;
import ru.fenvavo.util.spirelib.util.tags.SpireEmvTagsToStringConverter;

/**
 * Asks for the main EMV tags before the online authorisation.
 */
public class GetEmvTagsBeforeGoOnlineCommand extends AbstractCommand {

    private static final String GET_EMV_TAGS_BEFORE_GO_ONLINE_COMMAND =
            "4612" + SpireEmvTagsToStringConverter.convert(MainTagsToGet.getTags());


    @Override
    public void execute() throws IOException {
        writeData(GET_EMV_TAGS_BEFORE_GO_ONLINE_COMMAND);
    }
}
