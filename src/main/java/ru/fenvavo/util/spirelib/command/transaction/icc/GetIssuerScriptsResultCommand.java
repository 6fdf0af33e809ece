package ru.fenvavo.util.spirelib.command.transaction.icc;

import java.io.IOException;

import ru.fenvavo.util.spirelib.command.AbstractCommand;
import ru.fenvavo.util.spirelib.util.tags.SpireEmvTagsToStringConverter;
import ru.fenvavo.utils.emv.taglib.BaseEmvTag;

/**
 * Asks only for the issuer script results after an approval that requires advice.
 */
public class GetIssuerScriptsResultCommand extends AbstractCommand {

    private static final String GET_ISSUER_SCRIPTS_RESULT_COMMAND =
            "4712" + SpireEmvTagsToStringConverter.convert(BaseEmvTag.IssuerScriptResults);


    @Override
    public void execute() throws IOException {
        writeData(GET_ISSUER_SCRIPTS_RESULT_COMMAND);
    }
}
