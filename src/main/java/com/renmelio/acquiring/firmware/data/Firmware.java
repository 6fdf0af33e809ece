/*
 * Holds one firmware entry read from XML attributes (tp, id, nm, mandatory, dt) together with its
 * list of file entries, plus load-progress flags that are not mapped from XML. equals and hashCode
 * cover only the XML-mapped fields, so two entries that differ only in their loaded flags are
 * equal. getFirmwareSize totals the files through FirmwareFile.getFileSize. allSize is static, so
 * one value is shared by every Firmware object.
 */
package com.renmelio.acquiring.firmware.data;

import com.renmelio.acquiring.network.response.enums.ReaderType;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class Firmware implements Serializable{

    private static final long serialVersionUID = 9014726489633376223L;

    /**
     * With required = false, a missing attribute leaves the field at its default: null here, 0 for
     * id, null for the Boolean mandatory.
     */
    @Attribute(name = "tp", required = false)
    private ReaderType readerType;

    @Attribute(name = "id", required = false)
    private int id;

    @Attribute(name = "nm", required = false)
    private String name;

    @Attribute(name = "mandatory", required = false)
    private Boolean mandatory;

    @Attribute(name = "dt", required = false)
    private Date beginningDate;

    /**
     * Inline list: each "file" element sits directly inside the firmware element, and if there are
     * none the list stays null.
     */
    @ElementList(empty = false, entry = "file", inline = true, required = false)
	private List<FirmwareFile> firmwareFiles;

    /**
     * Not annotated, so it is never read from XML and takes no part in equals or hashCode.
     */
    private boolean loaded;

    //Если true, то все версии прошивки загружены
    private boolean loadedAll=false;

    /**
     * Static, so setAllSize changes the value seen through every instance; it is a different
     * variable from the local total in getFirmwareSize.
     */
    private static int allSize;

    /**
     * Pattern is year.month.day then 24-hour hours:minutes:seconds; the one instance is shared by
     * all callers.
     */
    public static final DateFormat firmwareDateFormat = new SimpleDateFormat(
	    "yyyy.MM.dd HH:mm:ss");

    public ReaderType getReaderType() {
	return readerType;
    }

    public void setReaderType(ReaderType readerType) {
	this.readerType = readerType;
    }

    public int getId() {
	return id;
    }

    public void setId(int id) {
	this.id = id;
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public Boolean getMandatory() {
	return mandatory;
    }

    public void setMandatory(Boolean mandatory) {
	this.mandatory = mandatory;
    }

    public Date getBeginningDate() {
	return beginningDate;
    }

    public void setBeginningDate(Date beginningDate) {
	this.beginningDate = beginningDate;
    }

    public List<FirmwareFile> getFirmwareFiles() {
	return firmwareFiles;
    }

    public void setFirmwareFiles(List<FirmwareFile> firmwareFiles) {
	this.firmwareFiles = firmwareFiles;
    }

    public boolean getLoaded() {
	return loaded;
    }

    public void setLoaded(boolean loaded) {
	this.loaded = loaded;
    }

    public boolean getLoadedAll() {
        return loadedAll;
    }

    public void setLoadedAll(boolean loadedAll) {
        this.loadedAll = loadedAll;
    }

    public static int getAllSize() {
	return allSize;
    }

    public static void setAllSize(int allSize) {
	Firmware.allSize = allSize;
    }

    /**
     * Compares every XML-mapped field, including the file lists element by element; the loaded and
     * loadedAll flags are ignored.
     */
    @Override
    public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

	Firmware firmware = (Firmware) o;

		if (id != firmware.id) return false;
		if (readerType != firmware.readerType) return false;
		if (name != null ? !name.equals(firmware.name) : firmware.name != null) return false;
		if (mandatory != null ? !mandatory.equals(firmware.mandatory) : firmware.mandatory != null)
			return false;
		if (beginningDate != null ? !beginningDate.equals(firmware.beginningDate) : firmware.beginningDate != null)
			return false;
		return firmwareFiles != null ? firmwareFiles.equals(firmware.firmwareFiles) : firmware.firmwareFiles == null;

	}

	/**
	 * Uses the same fields as equals, so equal entries always hash alike.
	 */
	@Override
	public int hashCode() {
		int result = readerType != null ? readerType.hashCode() : 0;
		result = 31 * result + id;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (mandatory != null ? mandatory.hashCode() : 0);
		result = 31 * result + (beginningDate != null ? beginningDate.hashCode() : 0);
		result = 31 * result + (firmwareFiles != null ? firmwareFiles.hashCode() : 0);
		return result;
	}

    /**
     * Метод возвращает размер прошивки
     *
     * @return размер всей прошивки в байтах
     */
    public int getFirmwareSize() {
	int allSize = 0;
	// With no file elements firmwareFiles stays null, and the size is zero.
	if (firmwareFiles == null) {
	    return allSize;
	}
	// Each file adds getFileSize rather than its raw size, so a file smaller than
	// ConstFw.sizeBlock counts as one full block; files of size 0 and S (S at least one block)
	// total sizeBlock + S.
	for (FirmwareFile item : firmwareFiles) {
	    allSize += item.getFileSize();
	}
	return allSize;
    }

}
