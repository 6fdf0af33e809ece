/*
 * Stores device settings as string key/value pairs in a hash map and converts them to and from two
 * formats: key=value lines and a settings XML element with one value child per entry. fromXML
 * replaces all entries, but fromString only updates keys that already exist, so text input has an
 * effect only after an XML load or add calls. Null values are stored as empty strings, so get
 * returns null only for absent keys.
 */
package com.obvonex.drivers.paycard.settings;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class DeviceSettings {
	private static final String	SETTINGS_VERSION	= "2";
	private static final char	SETTINGS_EOL		= '\n';
	private static final char	SETTINGS_DELIMITER	= '=';
	
	public static final String SETTING_PATHAC      = "PathAC";      // путь к AC
	public static final String SETTING_PROTOCOL    = "Protocol";    // тип протокола
	public static final String SETTING_MODEMMODE   = "ModemMode";   // режим модема
	public static final String SETTING_TERMINALID  = "TerminalID";  // терминал-ID
	public static final String SETTING_SLIP        = "Slip";        // слип
		public static final String SETTING_SLIP_HEADER = "Header";
		public static final String SETTING_SLIP_FOOTER = "Footer";
	
	private Map<String, String> map = new HashMap<String, String>();

	public DeviceSettings() {
		init();
	}
	
	// добавляет новую настройку, либо заменяет значение, если такая уже есть
	public void add(String key, String value) {
		map.put(key, value == null ? "" : value);
	}
	
	// заменяет значение настройки, если такого ключа нет - ничего не делает
	public void set(String key, String value) {
		// Unknown keys are ignored, which is how fromString avoids creating new entries.
		if (map.containsKey(key))
			map.put(key, value == null ? "" : value);
	}
	
	// возвращает значение настройки по ключу, null если такой настройки нет
	public String get(String key) {
		return map.get(key);
	}
	
	// возвращает настройки в текстовом формате
	@Override
	public String toString()
	{
		if (map.isEmpty())
			return "";
		String res = "";
		for (String key : map.keySet())
		{
			String value = map.get(key);
			// The separator goes before every entry but the first, so entries a=1 and b=2 give
			// a=1, a newline, then b=2, with no trailing newline.
			if (res.length() != 0)
				res += SETTINGS_EOL;
			res += key + SETTINGS_DELIMITER + value;
		}
		return res;
	}
	
	// загружает настройки из строки в текстовом формате
	public void fromString(String s)
	{
		if (s == null) return;
		for (int pos = 0; pos < s.length();)
		{
			// Only text ended by a newline is read, and a final segment without one is ignored.
			int end = s.indexOf(SETTINGS_EOL, pos);
			if (end == -1)
				break;
			// The first '=' splits name from value, so the line A=b=c sets A to b=c, and a line
			// with no '=' before its newline is skipped.
			int delim = s.indexOf(SETTINGS_DELIMITER, pos);
			if (delim != -1 && delim < end)
			{
				String name = s.substring(pos, delim);
				String value = s.substring(delim + 1, end);
				set(name, value);
				pos = end + 1;
			}
			else
				pos = end + 1;
		}
	}
	
	// загрузка из xml-строки
	public void fromXML(String s) {
		if (s == null) return;
		// Existing entries are dropped first, so keys absent from the XML are absent afterwards.
		map.clear();
		init();
		try {
	        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
	        parser.setInput(new StringReader(s));
	
	        parser.nextTag();
	        parser.require(XmlPullParser.START_TAG, null, "settings");
	        // Each value child adds its name attribute and text, and a later duplicate name
	        // overwrites an earlier one. A parse error stops the loop but keeps the entries
	        // already read.
	        while (parser.nextTag() == XmlPullParser.START_TAG) {
	            parser.require(XmlPullParser.START_TAG, null, "value");
	            String name = parser.getAttributeValue(null, "name");
	            String text = parser.nextText();
	            add(name, text);
	            parser.require(XmlPullParser.END_TAG, null, "value");
	        }
	    } catch(XmlPullParserException ex) {
			System.out.println(ex.toString());
	    } catch(IOException ex) {
	    	System.out.println(ex.toString());
	    }
	}
	
	// сформировать xml-строку с данными
	public String toXML() {
		// An empty map gives null rather than an empty settings document.
		if (map.isEmpty())
			return null;
	    XmlSerializer serializer = Xml.newSerializer();
	    StringWriter writer = new StringWriter();
	    try {
		        serializer.setOutput(writer);
	
			    serializer.startTag(null, "settings");
			    serializer.attribute(null, "version", SETTINGS_VERSION);
			    for (Map.Entry<String, String> item : map.entrySet()) {
				    serializer.startTag(null, "value");
				    serializer.attribute(null, "name", item.getKey());
				    serializer.text(item.getValue());
				    serializer.endTag(null, "value");
			    }
			    serializer.endTag(null, "settings");
		    serializer.flush();
	    } catch (Exception e) {
	    	System.out.println(e.toString());
	    	return null;
	    }
	    // The serializer is never given startDocument, so the XML declaration is prepended here.
	    return "<?xml version=\"1.0\"?>" + writer.toString();
	}
	
	public void clear()
	{
		map.clear();
	}
	
	private void init()
	{
	}
}
