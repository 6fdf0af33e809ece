/*
 * Returns a new parser instance for a response type, so no parser state is shared between parses.
 * The usingEmvTags flag is tested first and overrides the type completely. Otherwise a switch maps
 * each of thirteen message types to its own parser class. Any other type raises
 * ParserNotFoundException, which carries the type's code. The return type is the raw parser
 * interface, so callers get results as the untyped base.
 */
package ru.fenvavo.util.spirelib.parsing;

import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.util.spirelib.parsing.etc.FileUploadResponseMessageParser;
import ru.fenvavo.util.spirelib.parsing.etc.GetDeviceInformationResponseMessageParser;
import ru.fenvavo.util.spirelib.parsing.etc.StandByModeInitializationResponseMessageParser;
import ru.fenvavo.util.spirelib.parsing.etc.StatusReportResponseMessageParser;
import ru.fenvavo.util.spirelib.parsing.etc.TransactionTerminationResponseMessageParser;
import ru.fenvavo.util.spirelib.parsing.icc.BeforeGoOnlineResponseMessageParser;
import ru.fenvavo.util.spirelib.parsing.icc.CompleteTransactionResponseMessageParser;
import ru.fenvavo.util.spirelib.parsing.icc.GetEmvTagsResponseMessageParser;
import ru.fenvavo.util.spirelib.parsing.icc.GetTransactionAndApplicationResponseMessageParser;
import ru.fenvavo.util.spirelib.parsing.swiped.GetSwipedTransactionResponseMessageParser;
import ru.fenvavo.util.spirelib.parsing.swiped.ProcessSwipedCardResponseMessageParser;

import timber.log.Timber;

/**
 * Фактори, возвращает правильный инстанс парсера для правильного ответа.
 */
public class SpireResponseMessageParserFactory {

    /**
     * @param messageType  Код входящей команды
     * @param usingEmvTags Если {@code true}, возвращается парсер EMV-тегов независимо от кода команды
     * @return SpireResponseMessageParser по переданному коду команды
     * @throws ParserNotFoundException Если не смогли найти парсер
     */
    public static SpireResponseMessageParser getParser(SpireMessageType messageType,
                                                       final boolean usingEmvTags) throws ParserNotFoundException {
        // Because of this early return, messageType is never inspected when the flag is true, even
        // if it is null.
        if (usingEmvTags)
            return new GetEmvTagsResponseMessageParser();
        // When the flag is false, a null messageType makes this enum switch throw
        // NullPointerException rather than ParserNotFoundException.
        switch (messageType) {
            case TRANSACTION_MODE_INITIALISATION: {
                return new TransactionModeInitializationResponseMessageParser();
            }
            case STATUS_MESSAGE: {
                return new StatusReportResponseMessageParser();
            }
            case GET_SWIPED_TRANSACTION_DATA: {
                return new GetSwipedTransactionResponseMessageParser();
            }
            case PROCESS_SWIPED_CARD: {
                return new ProcessSwipedCardResponseMessageParser();
            }
            case SIGNATURE_VERIFIED: {
                return new SignatureVerifiedResponseMessageParser();
            }
            case STAND_BY: {
                return new StandByModeInitializationResponseMessageParser();
            }
            case GET_INFORMATION: {
                return new GetDeviceInformationResponseMessageParser();
            }
            case TERMINATE_TRANSACTION: {
                // This line goes directly to Timber with Timber's own tag. It is therefore not
                // gated by SpireLogger's enabled flag.
                Timber.d("SpireResponseMessageParserFactory + TERMINATE_TRANSACTION + quitTransactionMode");
                return new TransactionTerminationResponseMessageParser();
            }
            case GET_TRANSACTION_AND_APPLICATION_DATA: {
                return new GetTransactionAndApplicationResponseMessageParser();
            }
            case GO_ONLINE: {
                return new BeforeGoOnlineResponseMessageParser();
            }
            case COMPLETE_TRANSACTION: {
                return new CompleteTransactionResponseMessageParser();
            }
            case LOAD_FILE: {
                return new FileUploadResponseMessageParser();
            }
            case CONTROL_INITIALISATION: {
                return new ControlResponseMessageParser();
            }
            // A message type without its own case lands here. Supporting a new response therefore
            // needs both a parser and a case above, otherwise reading that message fails with this
            // exception.
            default:
                throw new ParserNotFoundException("Can not find message parser for message of type " + messageType.getCode());
        }
    }

}
