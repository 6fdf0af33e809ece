/*
 * Builds the firmware contactless configuration array from the AppId list. Each CONTACTLESS entry
 * yields one ContactLessDto: its RID and extension pick the payment system, the currency's default
 * limits overlaid with the entry's own limits form the amount limits, and the kernel configuration
 * comes from the entry, the contactless type, that payment system and the transaction type. The
 * payment system is resolved first because the kernel configuration branches on it. Null is
 * returned when no entry is CONTACTLESS.
 */
package com.renmelio.interfaces.spire.creater;

import com.renmelio.acquiring.core.enums.TypeTransaction;
import com.renmelio.acquiring.network.response.enums.AppIdType;
import com.renmelio.acquiring.network.response.enums.ContactlessType;
import com.renmelio.acquiring.network.response.objects.AppId;
import com.renmelio.acquiring.network.response.objects.ContactlessLimit;
import com.renmelio.interfaces.spire.creater.contactless.AmountLimitCreater;
import com.renmelio.interfaces.spire.creater.contactless.ContactlessIdPaymentSystemCreater;
import com.renmelio.interfaces.spire.creater.contactless.DefaultContactlessLimitsCreater;
import com.renmelio.interfaces.spire.creater.contactless.KernelConfigurationCreater;

import java.util.ArrayList;
import java.util.List;

import ru.fenvavo.util.spirelib.firmware.data.contactless.AmountLimit;
import ru.fenvavo.util.spirelib.firmware.data.contactless.ContactLessArrayDto;
import ru.fenvavo.util.spirelib.firmware.data.contactless.ContactLessDto;
import ru.fenvavo.util.spirelib.firmware.data.contactless.ContactlessIdPaymentSystem;
import ru.fenvavo.util.spirelib.firmware.data.contactless.KernelConfiguration;

public class ContactlessCreater {

    public ContactLessArrayDto create(List<AppId> appIds, List<ContactlessLimit> limits,
                                      ContactlessType contactlessType,
                                      String currencyCode, TypeTransaction typeTransaction) {
        ContactLessArrayDto result = null;
        if (appIds != null && appIds.size() > 0) {
            // Created lazily so that input without a CONTACTLESS entry leads to a null result
            // rather than an empty array.
            List<ContactLessDto> list = null;
            for (AppId appId : appIds) {
                if (appId != null) {
                    if (appId.getType() != null) {
                        if (appId.getType() == AppIdType.CONTACTLESS) {
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            String rid = appId.getRegisteredAppProviderId();
                            String index = appId.getProprietaryAppIdExtension();
                            ContactlessIdPaymentSystem system = new ContactlessIdPaymentSystemCreater()
                                    .addContactlessIdPaymentSystem(rid, index);
                            AmountLimit.Builder b1 = new AmountLimit.Builder();
                            // A fresh defaults object is built for every entry because
                            // AmountLimitCreater writes the entry's own limits into the object it
                            // receives; sharing one object across the loop would carry one
                            // application's limits into the next.
                            ContactlessLimit limit = new DefaultContactlessLimitsCreater()
                                    .getContactlessLimitsForList(limits, currencyCode);
                            AmountLimitCreater amountLimitCreater = new AmountLimitCreater();
                            b1 = amountLimitCreater.addAmountLimit(b1, appId, limit, currencyCode);
                            b1.allowRefund(true); // Возможность выполнения возврата
                            // Refund and sale are enabled for every entry, whatever the
                            // typeTransaction.
                            b1.allowSale(true);
                            AmountLimit amountLimit = b1.build();
                            KernelConfiguration.Builder b2 = new KernelConfiguration.Builder();
                            KernelConfigurationCreater kernelConfigurationCreater = new KernelConfigurationCreater();
                            b2 = kernelConfigurationCreater.addKernelConfiguration(b2, appId, contactlessType,
                                    system, typeTransaction);
                            KernelConfiguration kernelConfiguration = b2.build();
                            ContactLessDto.Builder builder = new ContactLessDto.Builder();
                            builder.setRid(rid);
                            builder.setIndex(index);
                            builder.setAmountLimit(amountLimit);
                            builder.setContactlessIdPaymentSystem(system);
                            builder.setDynamicLimit(null);
                            builder.setKernelConfiguration(kernelConfiguration);
                            list.add(builder.build());
                        }
                    }
                }
            }
            if (list != null) {
                ContactLessArrayDto.Builder builder = new ContactLessArrayDto.Builder();
                builder.setArray(list);
                result = builder.build();
            }
        }
        return result;
    }

}
