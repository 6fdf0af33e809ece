package com.renmelio.acquiring.firmware.data;

import java.io.Serializable;

/**Класс, содержащий информацию о прошивке определенного ридера*/
public class ReaderFw implements Serializable {
	/**
	 * Changing this value stops Java deserialization of records written with the old value.
	 */
	private static final long serialVersionUID = 9014396439279765955L;
	//Уникальный идентификатор версии прошивки
    private int idWf;
    //Размер версии прошивки
    private int size;
    //Имя ридера
    private String readerName;

    /**
     * Identity is the reader name alone, so records for one reader with different idWf or size are
     * equal. StorageFwOnReaders relies on this to keep one entry per reader.
     */
    @Override
    public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((readerName == null) ? 0 : readerName.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ReaderFw other = (ReaderFw) obj;
		// Two records with null names are equal.
		if (readerName == null) {
			if (other.readerName != null)
				return false;
		} else if (!readerName.equals(other.readerName))
			return false;
		return true;
	}


	/**Конструктор*/
    public ReaderFw(){
        readerName=null;
        // -1 means no firmware version is known. size stays 0.
        idWf=-1;
    }
    /**Конструктор
     * @param idWf - уникальный идентификатор версии прошивки
     * @param size - размер версии прошивки
     * @param readerName - имя ридера*/
	public ReaderFw(int idWf, int size, String readerName) {
		super();
		this.readerName = readerName;
		this.idWf = idWf;
		this.size = size;
	}

	/**Метод возвращает имя ридера*/
	public String getReaderName() {
		return readerName;
	}

	/**Метод устанавливает имя ридера
	 * @param  readerName - имя ридера*/
	public void setReaderName(String readerName) {
		this.readerName = readerName;
	}

	/**Метод возвращает версию прошивки*/
	public int getIdWf() {
		return idWf;
	}

	/**Метод устанавливает версию прошивки*/
	public void setIdWf(int idWf) {
		this.idWf = idWf;
	}

	/**Метод возвращает размер прошивки ридера*/
	public int getSize() {
		return size;
	}

	/**Метод устанавливает размер прошивки ридера*/
	public void setSize(int size) {
		this.size = size;
	}

}
