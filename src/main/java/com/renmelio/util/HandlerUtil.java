/*
 * Passes card reader output to a ParserHandler: the tlv, Data, TrackLen, KSN and ReaderError
 * entries are taken from the map and sent with the login's message number, operator, session and
 * device IMEI.
 */
package com.renmelio.util;

import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.core.imei.ImeiHolder;
import com.renmelio.acquiring.handler.ParserHandler;
import com.renmelio.gui.CustomProgressDialog;

import java.util.HashMap;

public class HandlerUtil {

    public HandlerUtil() {

    }

    public void sendParserRequest(HashMap<String, String> map,
                                  MasterForm context, CustomProgressDialog barProgressDialog) {
        String tlv = map.get("tlv");
        String data = map.get("Data");
        String trackLen = map.get("TrackLen");
        String ksn = map.get("KSN");
        String reader_error = map.get("ReaderError");
        // Missing keys arrive as null; the whole map is also passed, so any other entries stay
        // available to the handler.
        new ParserHandler(context,
                barProgressDialog, Login.getMsgNum(),
                ImeiHolder.getImei(), Login.OpLogin,
                Login.Session, tlv, data, trackLen, ksn, map, reader_error);
    }
}
