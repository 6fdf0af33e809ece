/*
 * Describes one firmware file, read from the XML attributes indx, nm and sz, plus state used while
 * loading it: a loaded flag, a position counter, the received data chunks and a PosFileInList.
 * Chunks are appended one per setData call, in call order. equals and hashCode use only index,
 * name and size.
 */
package com.renmelio.acquiring.firmware.data;

import com.renmelio.acquiring.firmware.util.ConstFw;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;

public class FirmwareFile implements Serializable {

    private static final long serialVersionUID = 9014727989033375223L;

    @Attribute(name = "indx", required = false)
    private int index;

    @Attribute(name = "nm", required = false)
    private String name;

    @Attribute(name = "sz", required = false)
    private int size;

    private boolean loaded;


    //Позиция загруженных данных в список
    private int posLoaded = 1;

    /**
     * Null until the first setData call, so getData returns null before any chunk arrives.
     */
    private List<byte[]> data;

    //Позиция в списке
    private PosFileInList posInList = new PosFileInList();

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean getLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public int getPosLoaded() {
        return posLoaded;
    }

    public void setPosLoaded(int posLoaded) {
        this.posLoaded = posLoaded;
    }

    public List getData(){return data;}

    /**
     * Appends rather than replaces: three calls leave three arrays in the list, in call order.
     */
    public void setData(byte[] data){
        if(this.data==null)this.data=new ArrayList<byte[]>();
        this.data.add(data);
    }

    public PosFileInList getPosInList() {
        return posInList;
    }

    /**
     * Loading state (loaded, posLoaded, data, posInList) is ignored, so a half-loaded copy equals
     * a fresh one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FirmwareFile that = (FirmwareFile) o;

        if (index != that.index) return false;
        if (size != that.size) return false;
        return name != null ? name.equals(that.name) : that.name == null;

    }

    @Override
    public int hashCode() {
        int result = index;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + size;
        // Folds the upper 16 bits of size into the hash; it still depends only on the fields
        // equals compares.
        return (size >>> 16) ^ result;
    }

    /**
     * Метод возвращает размер файла
     *
     * @return Возращает размер файла в байтах
     */
    public int getFileSize() {
        // Returns the larger of size and one block, so a missing sz attribute (size 0) reports
        // exactly ConstFw.sizeBlock.
        if (size < ConstFw.sizeBlock)
            return ConstFw.sizeBlock;
        return size;
    }

}
