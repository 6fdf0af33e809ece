/*
 * Builds the contactless.cfg content from a list of contactless entries by walking the list six
 * times, each pass writing one kind of output for every qualifying entry. The first three passes
 * write numbered blocks (dynamic limit, amount limit, kernel configuration). Each block starts
 * with CTL_ plus a section header plus the entry's 1-based list position, and a
 * ContactlessAppender fills in the body. Each written block also stores that position as the id of
 * its DTO. The last three passes write one reference line per entry, keyed by rid+index and
 * pointing at the block position, and they fire only when that stored id is above zero, so the
 * block passes must run first. All output goes into the inherited builder, which create resets
 * before the passes.
 */
package ru.fenvavo.util.spirelib.firmware.contactless;

import ru.fenvavo.util.spirelib.enums.FirmwareKernelConfigurationType;
import ru.fenvavo.util.spirelib.firmware.Instruction;
import ru.fenvavo.util.spirelib.firmware.ServiceVarible;
import ru.fenvavo.util.spirelib.firmware.contactless.appender.AmountLimitAppender;
import ru.fenvavo.util.spirelib.firmware.contactless.appender.ContactlessAppender;
import ru.fenvavo.util.spirelib.firmware.contactless.appender.DynamicLimitAppender;
import ru.fenvavo.util.spirelib.firmware.contactless.appender.KernelConfigurationAppender;
import ru.fenvavo.util.spirelib.firmware.data.contactless.AmountLimit;
import ru.fenvavo.util.spirelib.firmware.data.contactless.ContactLessArrayDto;
import ru.fenvavo.util.spirelib.firmware.data.contactless.ContactLessDto;
import ru.fenvavo.util.spirelib.firmware.data.contactless.ContactlessIdPaymentSystem;
import ru.fenvavo.util.spirelib.firmware.data.contactless.DynamicLimit;
import ru.fenvavo.util.spirelib.firmware.data.contactless.KernelConfiguration;

/**
 * Инструкция для обработки спецификации contactless.cfg
 *
 * @param <T> {@link ContactLessArrayDto} контейнер данных
 */
public class ContaclessInstruction<T extends ContactLessArrayDto>
        extends Instruction<T> {

    /**
     * appender
     */
    private ContactlessAppender contactlessAppender;

    {
        // The file name is set in an instance initializer, so it is in place on every instance
        // before create is ever called.
        fileName = "contactless.cfg";
    }

    /**
     * Starts a fresh builder on every call so text from an earlier call is not carried over. A
     * null dto, a null array or an empty array skips all six passes, and the result is built from
     * the empty builder.
     */
    @Override
    public byte[] create(T dto) {
        builder = new StringBuilder();
        if (dto != null
                && dto.getArray() != null
                && !dto.getArray().isEmpty()
                && dto.getArray().size() > 0) {
            addBodySpireStructure(dto);
        }
        return getResultData();
    }

    /**
     * Добавление параметров процесса
     *
     * @param dynamicLimit          {@link DynamicLimit}
     * @param position              {@link Integer}
     * @param isKernelConfiguration {@link Boolean}
     * @return {@link Boolean}
     */
    private boolean addDynamicLimit(final DynamicLimit dynamicLimit,
                                    final Integer position,
                                    final boolean isKernelConfiguration) {
        final boolean result;
        // The block is written only when the entry has both a dynamic limit and a kernel
        // configuration (the flag is computed in selectAbstractStrategy). The return value tells
        // whether a block was written.
        if (dynamicLimit != null && isKernelConfiguration) {
            // Header line of the block, e.g. for the entry at list position 3: the CTL_ header,
            // the CTL_DYNAMIC_LIMIT header, 3, then END_OF_THE_LINE.
            builder.append(ContactlessVarible.CTL_.getHeader())
                    .append(ContactlessVarible.CTL_DYNAMIC_LIMIT.getHeader())
                    .append(position)
                    .append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
            contactlessAppender = new DynamicLimitAppender();
            // The appender writes the body right after the header line and returns the same
            // builder. DynamicLimitAppender returns it without appending, so this block consists
            // of the header line alone.
            builder = contactlessAppender.add(dynamicLimit, builder);
            addEnter();
            result = true;
            // Storing the position as the id is what later lets the DYNAMIC_LIMIT_TYPE_ID pass
            // emit the reference line, since it requires getId() > 0. Positions start at 1, so
            // every written block passes that test.
            dynamicLimit.setId(position);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Добавление параметров процесса
     *
     * @param amountLimit           {@link AmountLimit}
     * @param position              {@link Integer}
     * @param isKernelConfiguration {@link Boolean}
     * @return {@link Boolean}
     */
    private boolean addAmountLimit(final AmountLimit amountLimit,
                                   final Integer position,
                                   final boolean isKernelConfiguration) {
        final boolean result;
        // The gating is the same as for dynamic limits: a missing kernel configuration suppresses
        // the amount limit block even when an amount limit is present.
        if (amountLimit != null && isKernelConfiguration) {
            builder.append(ContactlessVarible.CTL_.getHeader())
                    .append(ContactlessVarible.CTL_AMOUNT_LIMIT.getHeader())
                    .append(position)
                    .append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
            contactlessAppender = new AmountLimitAppender();
            // AmountLimitAppender writes one line per non-null field of the amount limit, directly
            // below the header line.
            builder = contactlessAppender.add(amountLimit, builder);
            addEnter();
            result = true;
            // The position stored here is read back by selectAbstractStrategy in the
            // AMOUNT_LIMIT_TYPE_ID pass to decide whether the reference line is written.
            amountLimit.setId(position);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Добавление параметров процесса
     *
     * @param kernelConfiguration {@link KernelConfiguration}
     * @param position            {@link Integer}
     * @return {@link Boolean}
     */
    private boolean addKernelConfiguration(final KernelConfiguration kernelConfiguration,
                                           final Integer position) {
        final boolean result;
        // Unlike the two limit blocks, this block needs nothing but a non-null kernel
        // configuration.
        if (kernelConfiguration != null) {
            builder.append(ContactlessVarible.CTL_.getHeader())
                    .append(ContactlessVarible.CTL_KERNEL_CONFIGURATION.getHeader())
                    .append(position)
                    .append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
            contactlessAppender = new KernelConfigurationAppender();
            builder = contactlessAppender.add(kernelConfiguration, builder);
            addEnter();
            result = true;
            // This id is what the KERNEL_CONFIGURATION_TYPE_ID pass checks for being above zero.
            kernelConfiguration.setId(position);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Добавление параметров процесса
     *
     * @param dynamicLimitRidIndex  {@link String}
     * @param position              {@link Integer}
     * @param isKernelConfiguration {@link Boolean}
     */
    private void addDynamicLimitId(final String dynamicLimitRidIndex,
                                   final Integer position,
                                   final boolean isKernelConfiguration) {
        // Writes one reference line: the CTL_ header, the rid+index key, END_OF_THE_LINE, then the
        // CTL_DYNAMIC_LIMIT header, EASY_EQUALITY and the block position. For example, key R01 at
        // position 2 ends with the equality value followed by 2.
        if (isKernelConfiguration) {
            builder.append(ContactlessVarible.CTL_.getHeader())
                    .append(dynamicLimitRidIndex)
                    .append(ServiceVarible.END_OF_THE_LINE.getServiceValue())
                    .append(ContactlessVarible.CTL_DYNAMIC_LIMIT.getHeader())
                    .append(ServiceVarible.EASY_EQUALITY.getServiceValue())
                    .append(position)
                    .append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
            addEnter();
        }
    }

    /**
     * Добавление параметров процесса
     *
     * @param amountLimitRidIndex   {@link String}
     * @param position              {@link Integer}
     * @param isKernelConfiguration {@link Boolean}
     */
    private void addAmountLimitId(final String amountLimitRidIndex,
                                  final Integer position,
                                  final boolean isKernelConfiguration) {
        // Built like the dynamic limit reference line. The key carries no kernel id, so two
        // entries with the same rid and index produce lines with the same key but different
        // positions.
        if (isKernelConfiguration) {
            builder.append(ContactlessVarible.CTL_.getHeader())
                    .append(amountLimitRidIndex)
                    .append(ServiceVarible.END_OF_THE_LINE.getServiceValue())
                    .append(ContactlessVarible.CTL_AMOUNT_LIMIT.getHeader())
                    .append(ServiceVarible.EASY_EQUALITY.getServiceValue())
                    .append(position)
                    .append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
            addEnter();
        }
    }

    /**
     * Добавление параметров процесса
     *
     * @param kernelConfigurationRidIndex {@link String}
     * @param position                    {@link Integer}
     * @param contactlessIdPaymentSystem  {@link ContactlessIdPaymentSystem}
     * @param isKernelConfiguration       {@link Boolean}
     */
    private void addKernelConfigurationId(final String kernelConfigurationRidIndex,
                                          final Integer position,
                                          final ContactlessIdPaymentSystem contactlessIdPaymentSystem,
                                          final boolean isKernelConfiguration) {
        // Unlike the limit references, the key also carries UNDER_SCORE and the payment system's
        // kernel id. Entries sharing rid and index but bound to different kernels therefore get
        // distinct keys. contactlessIdPaymentSystem is non-null here because addAbstractBody skips
        // entries without one.
        if (isKernelConfiguration) {
            builder.append(ContactlessVarible.CTL_.getHeader())
                    .append(kernelConfigurationRidIndex)
                    .append(ServiceVarible.UNDER_SCORE.getServiceValue())
                    .append(contactlessIdPaymentSystem.getKernelId())
                    .append(ServiceVarible.END_OF_THE_LINE.getServiceValue())
                    .append(ContactlessVarible.CTL_KERNEL_CONFIGURATION.getHeader())
                    .append(ServiceVarible.EASY_EQUALITY.getServiceValue())
                    .append(position)
                    .append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
            addEnter();
        }
    }

    /**
     * Метод добавления параметров бесконтактных платежей
     *
     * @param contactLessArrayDto {@link ContactLessArrayDto}
     */
    private void addBodySpireStructure(final ContactLessArrayDto contactLessArrayDto) {
        // The order matters: the three block passes call setId, and the reference passes write
        // lines only for entries whose id is above zero. Moving a reference pass ahead of its
        // block pass would make its output depend on ids already present in the input.
        addAbstractBody(contactLessArrayDto, FirmwareKernelConfigurationType.DYNAMIC_LIMIT_TYPE);
        addAbstractBody(contactLessArrayDto, FirmwareKernelConfigurationType.AMOUNT_LIMIT_TYPE);
        addAbstractBody(contactLessArrayDto, FirmwareKernelConfigurationType.KERNEL_CONFIGURATION_TYPE);
        // Reference lines come out in kernel configuration, amount limit, dynamic limit order,
        // which is the reverse of the block order.
        addAbstractBody(contactLessArrayDto, FirmwareKernelConfigurationType.KERNEL_CONFIGURATION_TYPE_ID);
        addAbstractBody(contactLessArrayDto, FirmwareKernelConfigurationType.AMOUNT_LIMIT_TYPE_ID);
        addAbstractBody(contactLessArrayDto, FirmwareKernelConfigurationType.DYNAMIC_LIMIT_TYPE_ID);
    }

    /**
     * Базовый метод добавления
     *
     * @param contactLessArrayDto {@link ContactLessArrayDto}
     * @param type                {@link FirmwareKernelConfigurationType}
     */
    private void addAbstractBody(final ContactLessArrayDto contactLessArrayDto,
                                 final FirmwareKernelConfigurationType type) {
        // Position counts every list slot, including null and skipped entries, so it equals the
        // entry's 1-based index. For [A, null, B], A gets 1 and B gets 3, and the same numbers are
        // used in all six passes, so references match their blocks.
        Integer position = 1;
        for (ContactLessDto item : contactLessArrayDto.getArray()) {
            if (item != null) {
                final ContactlessIdPaymentSystem contactlessIdPaymentSystem = item.getContactlessIdPaymentSystem();
                final String rid = item.getRid();
                final String index = item.getIndex();
                String twinRidIndex = null;
                // rid and index must both be non-empty and are joined with no separator; e.g. rid
                // R and index 01 give the key R01.
                if (rid != null
                        && index != null
                        && rid.length() > 0
                        && index.length() > 0) {
                    twinRidIndex = rid + index;
                }

                // An entry with a missing or UNKNOWN payment system, or without a rid+index key,
                // is skipped in every pass but still uses up its position number.
                if (contactlessIdPaymentSystem != null
                        && contactlessIdPaymentSystem != ContactlessIdPaymentSystem.UNKNOWN
                        && twinRidIndex != null
                        && twinRidIndex.length() > 0) {
                    selectAbstractStrategy(type, item, position, twinRidIndex, contactlessIdPaymentSystem);
                }
            }
            // The increment sits outside the null check, so a null item still takes up its number.
            position++;
        }
    }

    /**
     * Выбор нужного метода
     *
     * @param type                       {@link FirmwareKernelConfigurationType}
     * @param contactLessDto             {@link ContactLessDto}
     * @param position                   {@link Integer}
     * @param twinRidIndex               {@link String}
     * @param contactlessIdPaymentSystem {@link ContactlessIdPaymentSystem}
     */
    private void selectAbstractStrategy(final FirmwareKernelConfigurationType type,
                                        final ContactLessDto contactLessDto,
                                        final Integer position,
                                        final String twinRidIndex,
                                        final ContactlessIdPaymentSystem contactlessIdPaymentSystem) {
        // A null type writes nothing for the whole pass.
        if (type != null) {

            boolean isKernelConfiguration;

            switch (type) {
                case DYNAMIC_LIMIT_TYPE:
                    // The limit blocks require the entry to also have a kernel configuration; the
                    // flag is recomputed per item and per pass.
                    isKernelConfiguration = contactLessDto.getKernelConfiguration() != null;
                    addDynamicLimit(contactLessDto.getDynamicLimit(), position, isKernelConfiguration);
                    break;

                case AMOUNT_LIMIT_TYPE:
                    isKernelConfiguration = contactLessDto.getKernelConfiguration() != null;
                    addAmountLimit(contactLessDto.getAmountLimit(), position, isKernelConfiguration);
                    break;

                case KERNEL_CONFIGURATION_TYPE:
                    addKernelConfiguration(contactLessDto.getKernelConfiguration(), position);
                    break;

                case KERNEL_CONFIGURATION_TYPE_ID:
                    // A kernel configuration reference needs the id set during the
                    // KERNEL_CONFIGURATION_TYPE pass. For example, a configuration written at
                    // position 2 has id 2 and gets a reference line pointing at 2.
                    isKernelConfiguration = contactLessDto.getKernelConfiguration() != null
                            && contactLessDto.getKernelConfiguration().getId() > 0;
                    addKernelConfigurationId(twinRidIndex, position, contactlessIdPaymentSystem, isKernelConfiguration);
                    break;

                case AMOUNT_LIMIT_TYPE_ID:
                    // The amount limit and dynamic limit references repeat the kernel
                    // configuration requirement of their block passes. They also require the id
                    // above zero that only a written block sets.
                    isKernelConfiguration = contactLessDto.getAmountLimit() != null
                            && contactLessDto.getKernelConfiguration() != null
                            && contactLessDto.getAmountLimit().getId() > 0;
                    addAmountLimitId(twinRidIndex, position, isKernelConfiguration);
                    break;

                case DYNAMIC_LIMIT_TYPE_ID:
                    isKernelConfiguration = contactLessDto.getDynamicLimit() != null
                            && contactLessDto.getKernelConfiguration() != null
                            && contactLessDto.getDynamicLimit().getId() > 0;
                    addDynamicLimitId(twinRidIndex, position, isKernelConfiguration);
                    break;

                default:
                    break;
            }
        }
    }
}
