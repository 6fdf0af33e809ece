/*
 * Decodes the transaction-mode initialisation reply by fixed character positions. The single digit
 * at index 3 is the response code. The optional fields after it fill the reader capability and the
 * PIN-block and data encryption schemes. When those fields are absent the result keeps the
 * defaults, chip reader and DUKPT for both schemes.
 */
package ru.fenvavo.util.spirelib.parsing;

import ru.fenvavo.util.spirelib.data.TransactionModeInitializationResponseData;
import ru.fenvavo.util.spirelib.data.enums.SpireCardReaderCapability;
import ru.fenvavo.util.spirelib.data.enums.SpireResponseValue;
import ru.fenvavo.util.spirelib.data.enums.SpireSecureMode;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.util.spirelib.enums.SpireSpecialSymbolCode;

public class TransactionModeInitializationResponseMessageParser implements
        SpireResponseMessageParser<TransactionModeInitializationResponseData> {

    @Override
    public TransactionModeInitializationResponseData parse(final int bytesLength, final String responseString) {

        // A reply shorter than four characters throws here, and so does a non-digit at index 3.
        SpireResponseValue responseValue =
                SpireResponseValue.getByCode(Integer.parseInt(responseString.substring(3, 4)));

        SpireCardReaderCapability cardReaderCapability = SpireCardReaderCapability.CHIP_READER;
        SpireSecureMode pinBlockEncryptionScheme = SpireSecureMode.DUKPT;
        SpireSecureMode dataEncryptionScheme = SpireSecureMode.DUKPT;

        // Without FS at index 4, the capability is read from indexes 4 to 5, index 6 is skipped,
        // and the schemes come from index 7 and then index 8. A 9-character reply fills all three
        // fields. An 8-character reply copies the PIN scheme into the data scheme. A 6- or
        // 7-character reply keeps both DUKPT defaults. A 5-character reply throws in substring.
        if (responseString.length() > 4) {
            // без разделителя FS после кода ответа идёт возможность ридера, затем режимы шифрования
            if (responseString.charAt(4) != SpireSpecialSymbolCode.FS.getCode()) {
                cardReaderCapability = SpireCardReaderCapability.getByCode(responseString.substring(4, 6));
                if (responseString.length() > 7) {
                    pinBlockEncryptionScheme = SpireSecureMode.getByCode(Integer.parseInt(
                            responseString.substring(7, 8)));
                    if (responseString.length() > 8) {
                        dataEncryptionScheme = SpireSecureMode.getByCode(Integer.parseInt(
                                responseString.substring(8, 9)));
                    } else {
                        dataEncryptionScheme = pinBlockEncryptionScheme;
                    }
                }
            } else {
                // With FS at index 4, no capability is given, so the chip-reader default stays.
                // The schemes are read from index 5 and then index 6; a 6-character reply copies
                // the PIN scheme into the data scheme, and a 5-character reply throws.
                pinBlockEncryptionScheme = SpireSecureMode.getByCode(Integer.parseInt(
                        responseString.substring(5, 6)));
                if (responseString.length() > 6) {
                    dataEncryptionScheme = SpireSecureMode.getByCode(Integer.parseInt(
                            responseString.substring(6, 7)));
                } else {
                    dataEncryptionScheme = pinBlockEncryptionScheme;
                }
            }
        }
        return new TransactionModeInitializationResponseData(SpireMessageType.TRANSACTION_MODE_INITIALISATION,
                bytesLength,
                responseValue,
                cardReaderCapability,
                pinBlockEncryptionScheme,
                dataEncryptionScheme);

    }

}
