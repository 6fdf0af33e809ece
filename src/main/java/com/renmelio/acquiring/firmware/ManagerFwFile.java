/*
 * Holds one selected firmware and hands out its files one at a time as paths on external storage.
 * For each file it joins the stored byte chunks and writes them to a fixed temporary file.
 * setTypeFw must be called first: it picks the firmware, counts its files and resets the cursor
 * that installFirmware advances. It also passes the firmware id, size and a reader identifier to
 * StorageFwOnReaders, either to add a store entry or to query one.
 */
package com.renmelio.acquiring.firmware;

import android.content.Context;

import com.renmelio.acquiring.firmware.data.Firmware;
import com.renmelio.acquiring.firmware.data.FirmwareFile;
import com.google.common.primitives.Bytes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ManagerFwFile {
    private Context context;
    private List<FirmwareFile> files;
    private int numberFile;
    /**
     * Index of the next file that installFirmware returns; setTypeFw resets it to 0.
     */
    private int selectFile = 0;
    /**
     * Every file is written under this one name, so each write replaces the previous file and a
     * path returned earlier then points at new content.
     */
    private String filename = "fileFWtempInsettings";
    private Firmware firmware;
    private String numberReader;

    public void setTypeFw(final String numberReader, Firmware firmware) {
        this.numberReader = numberReader;
        this.firmware = firmware;
        files = firmware.getFirmwareFiles();
        numberFile = files.size();
        selectFile = 0;
    }

    public Boolean getFirmwareMandatory() {
        // Null until setTypeFw has chosen a firmware.
        Boolean value = null;
        if (firmware != null) {
            value = firmware.getMandatory();
        }
        return value;
    }

    public ManagerFwFile(final Context context) {
        this.context = context;
    }

    /**
     * Returns false when opening or writing fails, and the caller then gets no path.
     */
    private boolean writeSD(final byte[] data) {
        //создаем объект FileOutputStream
        try (FileOutputStream fos = new FileOutputStream(context.getExternalFilesDir("") + File.separator + filename)) {
            //записываем данные
            fos.write(data);
            //закрываем поток
            fos.flush();
            fos.close();

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private String getPathFile() {
        return context.getExternalFilesDir("") + File.separator + filename;
    }

    public String getPathFileFromArray(final int position) {
        String pathFile = null;
        List<byte[]> data = files.get(position).getData();
        // Guava's Bytes.concat joins the chunks in list order; chunks of 3 and 2 bytes give one
        // 5-byte array.
        byte[] dataInt = Bytes.concat(iteratorArray(data));
        boolean success = writeSD(dataInt);
        if (success) pathFile = getPathFile();
        return pathFile;
    }

    public String installFirmware(final boolean next) {
        String path = null;
        // With two files and next true, successive calls return the path for file 0, then file 1,
        // then null. With next false, the same file is written again on each call.
        if (numberFile > 0 && selectFile < numberFile) {
            path = getPathFileFromArray(selectFile);
            if (next) selectFile++;
        }
        return path;
    }

    public int getNumberFiles() {
        return numberFile;
    }

    public void addDataOfReaders(final String deviceId) {
        StorageFwOnReaders storageFwOnReaders = new StorageFwOnReaders(context);
        storageFwOnReaders.addElementInStore(firmware.getId(), firmware.getFirmwareSize(), deviceId);
    }

    public boolean loadFirmWareInReader() {
        StorageFwOnReaders storageFwOnReaders = new StorageFwOnReaders(context);
        boolean result = storageFwOnReaders.loadFirmWareInReader(firmware.getId(), firmware.getFirmwareSize(), numberReader);
        return result;
    }

    private byte[][] iteratorArray(final List<byte[]> data) {
        byte[][] bytes = new byte[data.size()][];
        int i = 0;
        for (byte[] datum : data) {
            bytes[i] = datum;
            i++;
        }
        return bytes;
    }
}
