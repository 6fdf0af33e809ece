/*
 * Tracks the last card reader used, keeping it in static state backed by
 * LastReaderPreferenceModule. getInstance must run first to load the saved number. addReaderNumber
 * records a candidate, saveLastReaderNumber promotes and persists it, and sortedList uses the
 * saved number to put that reader first.
 */
package com.renmelio.interfaces.readers;

import android.content.Context;

import com.renmelio.acquiring.network.response.objects.Reader;

import java.util.Collections;
import java.util.List;

public class ControlLastReader {

	private static LastReaderPreferenceModule lastReaderPreferenceModule;
	private static String lastReaderNumber = null;
	private static String savedLastReaderNumber;

	private ControlLastReader(Context context) {
		lastReaderNumber = null;
		lastReaderPreferenceModule = new LastReaderPreferenceModule(context);
		savedLastReaderNumber = lastReaderPreferenceModule.getReaderName();
	}

	public static void getInstance(Context context) {
		new ControlLastReader(context);
	}

	public static void addReaderNumber(String lastReader) {
		lastReaderNumber = lastReader;
	}

	public static void saveLastReaderNumber() {
		savedLastReaderNumber = lastReaderNumber;
		lastReaderPreferenceModule.setReaderName(savedLastReaderNumber);
	}

	public static void loadLastReaderNumber() {
		savedLastReaderNumber = lastReaderPreferenceModule.getReaderName();
	}

	public static String getLastReaderNumber() {
		return savedLastReaderNumber;
	}

	// Moves the last used reader to the front of the list.
	public static List<Reader> sortedList(List<Reader> unsortedList) {
		// Lists with fewer than two items, or calls with no saved number, get the list back
		// unchanged.
		if (unsortedList == null || unsortedList.isEmpty() || unsortedList.size() <= 1 || savedLastReaderNumber == null || savedLastReaderNumber.length() <= 0)
			return unsortedList;
		int count = 0;
		int swapItem = 0;
		for (Reader reader : unsortedList) {
			if (reader.getReaderNumber().equals(savedLastReaderNumber)) {
				swapItem = count;
				break;
			}
			count++;
		}
		// The list is changed in place and returned, and the first and matched items trade places
		// rather than shifting. Example: with the saved number at index 2, [A,B,C] becomes
		// [C,B,A]. If the number is absent, swapItem stays 0 and nothing moves.
		if (swapItem != 0)
			Collections.swap(unsortedList, 0, swapItem);

		return unsortedList;
	}

}
