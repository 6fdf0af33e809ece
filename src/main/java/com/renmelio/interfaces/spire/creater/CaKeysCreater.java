/*
 * Converts network CA public keys into the firmware CakeysDto. Keys that are null or lack an
 * exponent are skipped, and null is returned instead of an empty DTO when the input is null, empty
 * or yields no usable key. Each kept key copies its RID, index, checksum and modulus into the
 * library's PublicKey builder.
 */
package com.renmelio.interfaces.spire.creater;

import com.renmelio.acquiring.network.response.objects.PublicKey;

import java.util.ArrayList;
import java.util.List;

import ru.fenvavo.util.spirelib.firmware.data.cakeys.CakeysDto;

public class CaKeysCreater {

    public static CakeysDto create(List<PublicKey> keys) {
        CakeysDto result = null;
        if (keys != null && keys.size() > 0) {
            List<ru.fenvavo.util.spirelib.firmware.data.cakeys.PublicKey> list = null;
            for (PublicKey key : keys) {
                if (key != null) {
                    if (key.getKeyExponent() != null) {
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        ru.fenvavo.util.spirelib.firmware.data.cakeys.PublicKey.Builder builder =
                                new ru.fenvavo.util.spirelib.firmware.data.cakeys.PublicKey.Builder();
                        builder.rid(key.getApplicationId());
                        builder.index(key.getKeyIndex());
                        builder.checkSum(key.getHash());
                        // The exponent is a hex string: "ff" in any case is mapped to 0x10001
                        // instead of being parsed to 255, and any other value is parsed as hex, so
                        // "03" gives 3. A non-hex exponent throws NumberFormatException.
                        int exponentik = (key.getKeyExponent() != null) ?
                                key.getKeyExponent().equalsIgnoreCase("ff") ? 0x10001 :
                                        Integer.parseInt(key.getKeyExponent(), 16) : 3;
                        builder.exponent(exponentik);
                        builder.key(key.getKey());
                        list.add(builder.build());
                    }
                }
            }
            if (list != null) {
                CakeysDto.Builder builder = new CakeysDto.Builder();
                result = builder.keys(list).build();
            }
        }
        return result;
    }

}
