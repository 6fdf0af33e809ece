/*
 * Collects the CONTACT entries of an AppId list into the firmware ICC application list, one
 * identifier per entry holding its RID and proprietary extension. Null entries, entries without a
 * type and contactless entries are skipped. Null is returned when the input is null or empty or
 * contains no CONTACT entry, so callers must handle a null DTO rather than an empty list.
 */
package com.renmelio.interfaces.spire.creater;

import com.renmelio.acquiring.network.response.enums.AppIdType;
import com.renmelio.acquiring.network.response.objects.AppId;

import java.util.ArrayList;
import java.util.List;

import ru.fenvavo.util.spirelib.firmware.data.icc.IccApplicationDto;
import ru.fenvavo.util.spirelib.firmware.data.icc.IccApplicationIdentifier;

public class IccApplicationIdCreater {

    public static IccApplicationDto create(List<AppId> appIds) {
        IccApplicationDto result = null;
        if (appIds != null && appIds.size() > 0) {
            List<IccApplicationIdentifier> list = null;
            for (AppId appId : appIds) {
                if (appId != null) {
                    if (appId.getType() != null) {
                        if (appId.getType() == AppIdType.CONTACT) {
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            IccApplicationIdentifier.Builder b = new IccApplicationIdentifier.Builder();
                            b.rid(appId.getRegisteredAppProviderId());
                            b.index(appId.getProprietaryAppIdExtension());
                            list.add(b.build());
                        }
                    }
                }
            }
            if (list != null) {
                IccApplicationDto.Builder builder = new IccApplicationDto.Builder();
                builder.list(list);
                result = builder.build();
            }
        }
        return result;
    }

}
