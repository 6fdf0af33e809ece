/*
 * Downloads firmware files from the server block by block and keeps their metadata and bytes
 * persisted in two stored files. stackOper prepares state: it sorts the known firmwares,
 * reconciles them with the stored info and decides whether everything is loaded. startLoadFw picks
 * the first unfinished file and posts a request for one block, passing itself as the callback.
 * Each answer then arrives in onRequestFinish, which stores the block, saves both files, moves on
 * and posts again until nothing is left. Afterwards a firmware is chosen per reader type and
 * server time, and file handling is delegated to a ManagerFwFile.
 */
package com.renmelio.acquiring.firmware;

import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.firmware.data.Firmware;
import com.renmelio.acquiring.firmware.data.FirmwareFile;
import com.renmelio.acquiring.firmware.data.PosFileInList;
import com.renmelio.acquiring.firmware.util.AllSizeFirmWares;
import com.renmelio.acquiring.firmware.util.ConstFw;
import com.renmelio.acquiring.firmware.util.DownloadMarkFw;
import com.renmelio.acquiring.firmware.util.UtilFw;
import com.renmelio.acquiring.network.request.GetFirmwareRequest;
import com.renmelio.acquiring.network.response.GetFirmwareResponse;
import com.renmelio.acquiring.network.response.callback.handler.GetFirmwareResponseHandler;
import com.renmelio.acquiring.network.response.enums.ReaderType;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.Util;

import java.util.List;

import ru.fenvavo.utils.network.serialization.SerializationException;

public class ManagerFwHandler implements ResponseCallBack {
    private ManagerFwFile managerFwFile;
    private UtilFw utilFw = null;
    /**
     * Position of the current block request: file index, block start, file size and the size of
     * the block being requested.
     */
    private int firmwareId, posLoadBlock, sizeFile, sizeBlockTemp;
    private String fileName;
    private PosFileInList posFileInList;
    private String FWhandler = "FWhandler";
    private List<Firmware> firmwares = null;
    private List<Firmware> fileFwData = null;
    private MasterForm context = null;
    private ResponseCallBack responseCallBack;
    /**
     * Names of the two stored files: one holds the firmware list with its load status, the other
     * holds the same list with file bytes written in.
     */
    private String nameSettingsInfo = "SettingsInfoFW", nameSettingsData = "SettingsDataFW";
    private String serverTime = null;
    private int parts = 0;
    /**
     * True until a download starts. It is set true again when no unfinished file remains or when
     * the stored info marks the last firmware fully loaded.
     */
    private boolean loaded = true;
    private boolean loadMainMenu = false;

    public ManagerFwHandler(MasterForm context) {
        utilFw = new UtilFw();
        parts = 0;
        this.context = context;
    }

    public void setFirmWares(List<Firmware> firmwares) {
        this.firmwares = firmwares;
    }

    public boolean isMarkDownload(final ReaderType readerType) {
        DownloadMarkFw downloadMarkFw = new DownloadMarkFw(firmwares, readerType);
        return downloadMarkFw.getAccessDownload(loaded);
    }

    public void sortFW() {
        if (this.firmwares != null)
            this.firmwares = utilFw.sortFW(this.firmwares);
    }

    private void createRequestForPartData(MasterForm context) {
        GetFirmwareRequest request = new GetFirmwareRequest(Login.OpLogin, Login.Session, firmwareId, fileName, posLoadBlock, sizeBlockTemp);
        try {
            // Passing this as the callback routes the server answer to onRequestFinish or
            // onNetworkError; the activity's pd dialog goes to the response handler.
            context.executePostRequest(request, GetFirmwareResponse.class, new GetFirmwareResponseHandler(context, context.pd, this), null);
        } catch (SerializationException e) {
            e.printStackTrace();
        }
    }

    public void startLoadFw(MasterForm context, final ResponseCallBack responseCallBack) {
        this.responseCallBack = responseCallBack;
        // Cleared before addPosArray, which sets it back to true when no file still needs blocks,
        // so in that case nothing is requested.
        loaded = false;
        addPosArray();
        if (!loaded) {
            // The callback first learns the total number of parts from the published total size
            // and the block size, then how many parts are already loaded. Only after that is the
            // first block sized and requested.
            onAllSizeFw(AllSizeFirmWares.countSize(Firmware.getAllSize(), ConstFw.sizeBlock));
            startProgressBarStatus(utilFw.isPartsLoaded(Firmware.getAllSize(), utilFw.isSizeLoadedFirmWare(firmwares)));
            regularSizeBlock();
            // Only this first request uses the context argument; later requests use the field set
            // by the constructor or stackOper.
            createRequestForPartData(context);
        }

    }

    @Override
    public void onNetworkError() {
        responseCallBack.onNetworkError();
        CustomLog.d(FWhandler, "Error");
    }

    @Override
    public void onRequestFinish(String data) {
        CustomLog.d(FWhandler, "Load block success");
        // Recomputing here uses the position of the block just received, because addPosArray has
        // not moved it yet; setFileStatus then records that block.
        regularSizeBlock();
        // The stored data file is read only when the first firmware is marked loaded; otherwise
        // the in-memory list is the base the new block is written into.
        fileFwData = loadFwDataSettings();
        firmwares = utilFw.setFileStatus(firmwareId, fileName, posLoadBlock, sizeBlockTemp, this.firmwares);
        final byte[] bytes = UtilFw.changeFromBase64ToSt(data);
        // posFileInList still points at the file of the block just received, so the decoded bytes
        // land in that file before the position advances.
        saveFwDataSettings(bytes, fileFwData);
        saveFwInfoSettings(firmwares);
        // Moves to the next unfinished position or sets loaded, which decides below whether
        // another block is requested.
        addPosArray();
        onProgressBarStatus();
        if (!loaded) {
            regularSizeBlock();
            createRequestForPartData(context);
        } else {
            fileFwData = loadFwDataSettings();
            // On completion the data list is reread so that fileFwData is ready for firmware
            // selection, and the callback receives null.
            responseCallBack.onRequestFinish(null);
        }
    }

    @Override
    public void onProgressBarStatus() {
        responseCallBack.onProgressBarStatus();
    }

    @Override
    public void startProgressBarStatus(int sizeLoadedFile) {
        responseCallBack.startProgressBarStatus(sizeLoadedFile);
    }

    @Override
    public void onAllSizeFw(int parts) {
        responseCallBack.onAllSizeFw(parts);
    }

    private void addPosArray() {
        FirmwareFile firmwareFile = utilFw.getPosLoadFile(firmwares);
        if (firmwareFile != null) {
            firmwareId = firmwareFile.getIndex();
            fileName = firmwareFile.getName();
            posLoadBlock = firmwareFile.getPosLoaded();
            sizeFile = firmwareFile.getSize();
            posFileInList = firmwareFile.getPosInList();
        } else {
            loaded = true;
        }
    }

    private void regularSizeBlock() {
        sizeBlockTemp = -1;
        // When less than one block remains, the last block covers the remainder plus one. For
        // example, with ConstFw.sizeBlock at 1024, a file size of 5000 and a position of 4500, the
        // size requested is 501.
        if ((sizeFile - posLoadBlock) < ConstFw.sizeBlock) {
            sizeBlockTemp = sizeFile - posLoadBlock + 1;
        }
        if (sizeBlockTemp == -1) sizeBlockTemp = ConstFw.sizeBlock;
    }

    public void saveFwInfoSettings(List<Firmware> dataFirmware) {
        Util.writeObjectToFile(context, dataFirmware, nameSettingsInfo);
    }

    public void saveFwDataSettings(final byte[] bytes, List<Firmware> dataFirmware) {
        // Writes into the entry at the firmware and file indices from posFileInList, then rewrites
        // the whole list to the data file.
        final int numberFw = posFileInList.getNumberFw();
        final int numberFile = posFileInList.getNumberFile();
        List<FirmwareFile> firmwareFiles = dataFirmware.get(numberFw).getFirmwareFiles();
        FirmwareFile firmwareFile = firmwareFiles.get(numberFile);
        firmwareFile.setData(bytes);
        Util.writeObjectToFile(context, dataFirmware, nameSettingsData);
    }

    public void saveFwDataSettings(List<Firmware> dataFirmware) {
        Util.writeObjectToFile(context, dataFirmware, nameSettingsData);
    }

    public List<Firmware> loadFwInfoSettings() {
        List<Firmware> fwDataSettings = null;
        final Object o = Util.readObjectFromFile(context, nameSettingsInfo);
        if (o != null) {
            fwDataSettings = (List<Firmware>) o;
        }
        return fwDataSettings;
    }

    public List<Firmware> loadFwDataSettings() {
        List<Firmware> fwDataSettings = null;
        Object o = null;
        if (firmwares != null && firmwares.size() > 0 && firmwares.get(0).getLoaded()) {
            o = Util.readObjectFromFile(context, nameSettingsData);
        }
        if (o != null) {
            fwDataSettings = (List<Firmware>) o;
        }
        return fwDataSettings != null ? fwDataSettings : firmwares;
    }

    public void updateFW() {
        List<Firmware> firmwares = loadFwInfoSettings();
        boolean save = true;
        // If nothing is stored, the current list is written. If both lists exist, utilFw.updateFW
        // decides whether to write. If only the stored list exists, nothing is written.
        if (firmwares != null && this.firmwares != null) {
            save = utilFw.updateFW(this.firmwares, firmwares);
        } else if (firmwares != null && this.firmwares == null) {
            save = false;
        }

        if (save) saveFwInfoSettings(this.firmwares);
    }

    public boolean loadingFW() {
        List<Firmware> firmwares = loadFwInfoSettings();
        // Stored info replaces the in-memory list. An absent or empty list leaves loaded at its
        // previous value, and only the last firmware's getLoadedAll decides it otherwise.
        if (firmwares != null) this.firmwares = firmwares;
        if (this.firmwares != null && this.firmwares.size() > 0) {
            if (this.firmwares.get(this.firmwares.size() - 1).getLoadedAll()) {
                loaded = true;
            } else {
                loaded = false;
            }
        }
        return loaded;
    }

    public boolean stackOper(MasterForm context) {
        this.context = context;
        // Sorting precedes the update, so the stored info is compared with the sorted list. The
        // loaded flag comes from the updated info, and the data file is read only when everything
        // is loaded.
        sortFW();
        updateFW();
        loadingFW();
        if (loaded) fileFwData = loadFwDataSettings();
        return loaded;
    }

    public boolean loadFirmWareInReader(final String numberReader, final ReaderType readerType) {
        // Each call replaces managerFwFile, so getManagerFwFile then returns the one for this
        // reader. The result stays false when no firmware matches the reader type and serverTime.
        managerFwFile = new ManagerFwFile(context);
        boolean result = false;
        Firmware firmware = utilFw.searchFirmWare(fileFwData, readerType, serverTime);
        if (firmware != null) {
            managerFwFile.setTypeFw(numberReader, firmware);
            result = managerFwFile.loadFirmWareInReader();
        }
        return result;
    }

    public ManagerFwFile getManagerFwFile() {
        return managerFwFile;
    }

    public void addDataUpdateOfReaders(final String deviceId) {
        managerFwFile.addDataOfReaders(deviceId);
    }

    public void setSelectFirmware(final ReaderType readerType) {
        // Searches fileFwData, which stackOper or a finished download fills, and passes a null
        // reader number.
        Firmware firmware = utilFw.searchFirmWare(this.fileFwData, readerType, serverTime);
        this.managerFwFile = new ManagerFwFile(context);
        managerFwFile.setTypeFw(null, firmware);
    }

    /**
     * A call with advance true reuses the current ManagerFwFile, so its cursor moves on to the next
     * file; otherwise a fresh one starts at the first file.
     */
    public String installFirmWare(final ReaderType readerType, final boolean advance) {
        if (!advance || managerFwFile == null) setSelectFirmware(readerType);
        return managerFwFile.installFirmware(advance);
    }

    public boolean getStatusLoad() {
        return loaded;
    }

    public void setServerTime(final String serverTime) {
        this.serverTime = serverTime;
    }

    public String getServerTime() {
        return serverTime;
    }

    public boolean getLoadMainMenu() {
        return loadMainMenu;
    }

    public void setLoadMainMenu(final boolean loadMainMenu) {
        this.loadMainMenu = loadMainMenu;
    }
}
