/*
 * Holds driver connection settings as string key–value pairs with fixed defaults and converts them
 * to and from a small XML document. init fills in the defaults. set changes only keys already in
 * the map, so XML can update known settings but never add new ones, while add inserts any key.
 * toXML writes every entry as a value element inside a settings element carrying a version
 * attribute, and fromXML resets to defaults before reading the same shape back.
 */
package com.obvonex.drivers.fptr.settings;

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
	/**
	 * Written as the version attribute by toXML; fromXML does not read it.
	 */
	private static final String SETTINGS_VERSION = "4";
	
    /**
     * Values stored under SETTING_TRANSPORT.
     */
    public static final String SETTING_TRANSPORT_BLUETOOTH = "BLUETOOTH";
    public static final String SETTING_TRANSPORT_UDPIP = "UDPIP";
    
    public static final String SETTING_TRANSPORT = "Port";
    
    public static final String SETTING_AUTOENABLEBLUETOOTH = "AutoEnableBluetooth";
    public static final String SETTING_AUTODISABLEBLUETOOTH = "AutoDisableBluetooth";
    public static final String SETTING_BLUETOOTHDEVICEADDRESS = "MACAddress";
    
    public static final String SETTING_DEVICENAME = "DeviceName";
    public static final String SETTING_MODEL = "Model";
    public static final String SETTING_PROTOCOL = "Protocol";
    public static final String SETTING_USERPASSWORD = "UserPassword";
    public static final String SETTING_ACCESSPASSWORD = "AccessPassword";    
    
    public static final String SETTING_CONNECTION_TYPE = "ConnectionType";
    public static final String SETTING_IPADDRESS = "IPAddress";
    public static final String SETTING_IPPORT = "IPPort";
	
	/**
	 * Keys are the SETTING_ constants' values, such as "MACAddress", not the constant names; these
	 * strings appear in the XML name attributes.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	
	public DeviceSettings() {
		init();
	}
	
	/**
	 * Every value is stored as a string, numbers included; get returns null for a key not set here
	 * or through add.
	 */
	private void init() {		
		add(SETTING_TRANSPORT, SETTING_TRANSPORT_BLUETOOTH);
        add(SETTING_AUTOENABLEBLUETOOTH, "1");
        add(SETTING_AUTODISABLEBLUETOOTH, "0");
		add(SETTING_BLUETOOTHDEVICEADDRESS, "");
		
		add(SETTING_DEVICENAME, "");
        add(SETTING_MODEL, String.valueOf(51));
        add(SETTING_PROTOCOL, String.valueOf(1));
        add(SETTING_USERPASSWORD, "30");
        add(SETTING_ACCESSPASSWORD, "0");
        
        add(SETTING_CONNECTION_TYPE, String.valueOf(1));
        add(SETTING_IPADDRESS, "");
        add(SETTING_IPPORT, "");
	}
	
	public void add(String key, String value) {
		map.put(key, value);
	}
	
	/**
	 * Unknown keys, including null, are silently ignored.
	 */
	public void set(String key, String value) {
		if (map.containsKey(key)) {
			map.put(key, value);
		}
	}
	
	public String get(String key) {
		return map.get(key);
	}
	
	/**
	 * A null string leaves the current values untouched; otherwise values are reset to defaults
	 * first, so settings missing from the XML revert to their defaults.
	 */
	public void fromXML(String xml) {
		if (xml == null) {
			return;
		}
		
		map.clear();
		init();
		
		try {
	        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();	       
	        XmlPullParser parser = factory.newPullParser();
	        
	        parser.setInput(new StringReader (xml));	        
            parser.nextTag();            
            // The root must be a settings element; nextTag skips only whitespace, and any other
            // text throws.
            parser.require(XmlPullParser.START_TAG, null, "settings");
	        // The loop ends at the settings end tag, where nextTag returns END_TAG.
	        while (parser.nextTag() == XmlPullParser.START_TAG) {
	            parser.require(XmlPullParser.START_TAG, null, "value");
	            String name = parser.getAttributeValue(null, "name");
	            // nextText leaves the parser on the value end tag, which require then checks. A
	            // missing name attribute gives null, and set drops it.
	            String data = parser.nextText();
	            set(name, data);	            
	            parser.require(XmlPullParser.END_TAG, null, "value");
	        } 		
	        
		} catch (XmlPullParserException e) {
			// Errors are printed, not thrown; values applied before the error stay, and the rest
			// keep their defaults.
			System.out.println(e.toString());
		} catch (IOException e) {
			System.out.println(e.toString());
		}    		
	}

	public String toXML() {
		if (map.isEmpty()) {
			return null;
		}		
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
		    serializer.setOutput(writer);
		    serializer.startTag(null, "settings");
		    serializer.attribute(null, "version", SETTINGS_VERSION);		    
		    // Entries come out in HashMap iteration order; fromXML matches them by name, so order
		    // does not matter.
		    for (Map.Entry<String, String> entry : map.entrySet()) {
		    	serializer.startTag(null, "value");
		    	serializer.attribute(null, "name", entry.getKey());
		    	serializer.text(entry.getValue());	    
		    	serializer.endTag(null, "value");
		    }
		    serializer.endTag(null, "settings");
		    
		    serializer.flush();
		} 
		catch (Exception e) {
			System.out.println(e.toString());
			return null;
		}   
		
		// startDocument is never called, so the declaration is prepended by hand. If serialization
		// fails, null is returned.
		return "<?xml version=\"1.0\"?>" + writer.toString();
	}	
}
