package com.renmelio.acquiring.firmware;

import android.content.Context;

import com.renmelio.acquiring.firmware.data.ReaderFw;
import com.renmelio.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс предназначен для хранения информации о ридерах, на которых осуществлялась
 * прошивка.
 *
 */
public class StorageFwOnReaders {

	//Контекст приложения
	private Context context;
	private List<ReaderFw> readersFw=null;

	//Наименование хранилища
	private String nameSettingsInfo="nameSettingsInfoReaders";

	/**Конструктор
	 * @param context - Контекст приложения
	 */
	public StorageFwOnReaders(Context context){
		this.context=context;
	}

	/**Метод загружает информация из локального хранилища*/
	public void loadInfo(){
		readersFw=(List<ReaderFw>)Util.readObjectFromFile(context,nameSettingsInfo);
	}

	/**Метод сохраняет информацию в  локальное хранилище*/
	public void saveInfo(){
		Util.writeObjectToFile(context,readersFw,nameSettingsInfo);
	}

	/**Метод добавляет новый элемент в массив данных
	 * @param readerFw - Объект с данными ридера*/
	public void addElement(ReaderFw readerFw){
		if(readersFw==null){
			readersFw=new ArrayList<ReaderFw>();
		}
		// Lookup goes through ReaderFw.equals, which compares reader names only, so the list keeps
		// one entry per reader name and a newer record replaces the older one.
		int pos= searchElemInBase(readerFw);

		if(pos==-1)readersFw.add(readerFw);
		else readersFw.set(pos, readerFw);
	}

	/**Метод добавляет новый элемент в массив данных и сохраняет в хранилище
	 * @param idWf - Версия прошивки
	 * @param size - Размер загруженной версии прошивки
	 * @param readerName - Наименование ридера*/
	public void addElementInStore(int idWf, int size,String readerName){
		// Reloads before adding so that the whole list, and not just this record, is written back
		// by saveInfo.
		loadInfo();
		ReaderFw readerFw=new ReaderFw(idWf,size,readerName);
		addElement(readerFw);
		saveInfo();
	}

	/**Метод загружает новый элемент в массив данных
	 * @param idWf - Версия прошивки
	 * @param size - Размер загруженной версии прошивки
	 * @param readerName - Наименование ридера
	 * @return возвращает истину, если новую прошивку можно загрузить*/
	public boolean loadFirmWareInReader(int idWf, int size,String readerName){
		loadInfo();
		ReaderFw readerFw=new ReaderFw(idWf,size,readerName);
		int pos= searchElemInBase(readerFw);
		if(pos!=-1){
			ReaderFw readerSaved=readersFw.get(pos);
			//проверка на наличие прошивки в ридере. Если ридер с таким именем однозначно идентифицируется и у него
			// обновленная прошивка, то возвращаем значение false
			if((readerSaved.getIdWf()==idWf)&&(readerSaved.getSize()==size))return false;
			else {
				//иначе информация о ридере обновляется
				readersFw.set(pos, readerFw);
			}
		}
		//если прошивка не совпадает с сохраненной, то возвращаем значение true
		return true;
	}

	/**Метод возвращает позицию объекта в массиве
	 * @param readerFw - искомый объект*/
	private int searchElemInBase(ReaderFw readerFw){
		int pos=-1;
		// indexOf uses equals, so this matches by reader name only.
		if(readersFw!=null)return readersFw.indexOf(readerFw);
        return pos;
	}

}
