/*
 * Writes an AmountLimit into the builder as one line per set field, each made of the field's
 * AmountLimitVarible header, the value's string form and the END_OF_THE_LINE service value.
 * ContaclessInstruction calls add right after writing a block header line, so these lines form
 * that block's body. Fields go out in a fixed order, the allow flags first and then the limit
 * amounts. A null field is left out rather than written empty.
 */
package ru.fenvavo.util.spirelib.firmware.contactless.appender;

import ru.fenvavo.util.spirelib.firmware.ServiceVarible;
import ru.fenvavo.util.spirelib.firmware.contactless.AmountLimitVarible;
import ru.fenvavo.util.spirelib.firmware.data.contactless.AmountLimit;

/**
 * Класс формирования {@link AmountLimit} для спецификации
 * <p>
 * {@link ContactlessAppender}
 *
 * @param <T> {@link AmountLimit}
 */
public class AmountLimitAppender<T extends AmountLimit>
        implements ContactlessAppender<T> {

    /**
     * Appends to the very builder passed in and returns it, so the caller's reassignment still
     * points at the same object. With a null builder or a null amount limit nothing is written and
     * the argument comes back unchanged, null included.
     */
    @Override
    public StringBuilder add(final T t, StringBuilder builder) {
        // Both checks are required: a null builder would fail on the first append, and a null t
        // would fail on the first getter.
        if (builder != null && t != null) {
            if (t.getAllowMobileDevices() != null) {
                builder.append(AmountLimitVarible.ALLOW_MOBILE_DEVICES.getHeader())
                        .append(t.getAllowMobileDevices())
                        .append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
            }
            // Each field follows the same pattern: e.g. a non-null allowCards gives the
            // ALLOW_CARDS header, its value, then END_OF_THE_LINE, while a null one gives nothing.
            // An AmountLimit with every field null therefore yields an empty body.
            if (t.getAllowCards() != null) {
                builder.append(AmountLimitVarible.ALLOW_CARDS.getHeader())
                        .append(t.getAllowCards())
                        .append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
            }
            if (t.getAllowSale() != null) {
                builder.append(AmountLimitVarible.ALLOW_SALE.getHeader())
                        .append(t.getAllowSale())
                        .append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
            }
            if (t.getAllowCash() != null) {
                builder.append(AmountLimitVarible.ALLOW_CASH.getHeader())
                        .append(t.getAllowCash())
                        .append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
            }
            if (t.getAllowCashback() != null) {
                builder.append(AmountLimitVarible.ALLOW_CASH_BACK.getHeader())
                        .append(t.getAllowCashback())
                        .append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
            }
            if (t.getAllowRefund() != null) {
                builder.append(AmountLimitVarible.ALLOW_REFUND.getHeader())
                        .append(t.getAllowRefund())
                        .append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
            }
            // The limit amounts start here. They are appended through StringBuilder.append, so the
            // text is whatever the overload for the value's type produces, with no added
            // formatting or padding.
            if (t.getFloorLimit() != null) {
                builder.append(AmountLimitVarible.FLOOR_LIMIT.getHeader())
                        .append(t.getFloorLimit())
                        .append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
            }
            if (t.getTransactionLimit() != null) {
                builder.append(AmountLimitVarible.TRANSACTION_LIMIT.getHeader())
                        .append(t.getTransactionLimit())
                        .append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
            }
            if (t.getCvmRequiredLimit() != null) {
                builder.append(AmountLimitVarible.CVM_REQUIRED_LIMIT.getHeader())
                        .append(t.getCvmRequiredLimit())
                        .append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
            }
            if (t.getOnDeviceCvmTransactionLimit() != null) {
                builder.append(AmountLimitVarible.ON_DEVICE_CVM_TRANSACTION_LIMIT.getHeader())
                        .append(t.getOnDeviceCvmTransactionLimit())
                        .append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
            }
            if (t.getTerminalFloorLimit() != null) {
                builder.append(AmountLimitVarible.TERMINAL_FLOOR_LIMIT.getHeader())
                        .append(t.getTerminalFloorLimit())
                        .append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
            }
        }
        // The builder passed in is returned, or null when null was passed.
        return builder;
    }
}
