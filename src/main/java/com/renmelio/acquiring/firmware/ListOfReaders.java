/*
 * Filters readers to those for which the firmware handler in Config reports a successful firmware
 * check, keeping their original order.
 */
package com.renmelio.acquiring.firmware;

import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.network.response.enums.ReaderType;
import com.renmelio.acquiring.network.response.objects.Reader;

import java.util.ArrayList;
import java.util.List;

public class ListOfReaders {
    public ArrayList<Reader> getListReaders(final List<Reader> readerList) {
        // Stays null rather than empty when Config.managerFwHandler is unset or no reader passes,
        // so callers must check for null.
        ArrayList<Reader> listAccessOpReader = null;
        if (Config.managerFwHandler != null) {
            for (int i = 0; i < readerList.size(); i++) {
                final String readerNumber = readerList.get(i).getReaderNumber();
                final ReaderType readerType = readerList.get(i).getReaderType();
                // Each check builds a new ManagerFwFile inside the handler, so after the loop the
                // handler holds the one for the last reader.
                final boolean successInitFirmWare = Config.managerFwHandler.loadFirmWareInReader(readerNumber, readerType);
                if (successInitFirmWare) {
                    if (listAccessOpReader == null) listAccessOpReader = new ArrayList<>();
                    listAccessOpReader.add(readerList.get(i));
                }
            }
        }
        return listAccessOpReader;
    }
}
