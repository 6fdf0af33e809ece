/*
 * Turns a DOM node list of firmware elements into Firmware objects, each holding the FirmwareFile
 * entries found among its child elements. Attribute names choose the setter that receives each
 * value, and unknown attributes are ignored. While parsing, it also feeds every file's sz value
 * into one AllSizeFirmWares object. It publishes that object's result through the static
 * Firmware.setAllSize, which makes it global state that other code reads after parsing.
 */
package com.renmelio.acquiring.firmware;

import com.renmelio.acquiring.firmware.data.Firmware;
import com.renmelio.acquiring.firmware.data.FirmwareFile;
import com.renmelio.acquiring.firmware.util.AllSizeFirmWares;
import com.renmelio.acquiring.network.response.enums.ReaderType;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FirmWareXml {
    private NodeList childNodes;

    public FirmWareXml(NodeList childNodes) {
        this.childNodes = childNodes;
    }

    /**
     * Returns null, not an empty list, when there are no nodes. A malformed dt value throws
     * ParseException to the caller, and a non-numeric id, indx or sz throws NumberFormatException.
     */
    public List<Firmware> parseResponse() throws ParseException {
        List<Firmware> list = null;
        if (childNodes == null || childNodes.getLength() <= 0) {
            return list;
        }
        FirmwareFile firmwareFile;
        list = new ArrayList<Firmware>();
        AllSizeFirmWares allSizeFirmWares = new AllSizeFirmWares();
        Node nNodeFr = null;

        for (int i = 0; i < childNodes.getLength(); i++) {
            nNodeFr = childNodes.item(i);
            if (nNodeFr != null) {
                Firmware firmware = new Firmware();
                NamedNodeMap namedNodeMap = nNodeFr.getAttributes();
                // In the DOM API, getAttributes returns null for non-element nodes such as
                // whitespace text, so only element nodes become Firmware entries.
                if (namedNodeMap != null) {
                    for (int p = 0; p < namedNodeMap.getLength(); p++) {
                        Node node = namedNodeMap.item(p);
                        final String name = node.getNodeName();
                        final String value = node.getNodeValue();
                        if (name.equals("tp")) {
                            firmware.setReaderType(ReaderType.getByCode(value));
                        } else if (name.equals("id")) {
                            firmware.setId(Integer.parseInt(value));
                        } else if (name.equals("nm")) {
                            firmware.setName(value);
                        } else if (name.equals("mandatory")) {
                            // Only the exact string "1" makes a firmware mandatory; any other
                            // value, including "true", leaves it false.
                            final boolean b = "1".equals(value);
                            firmware.setMandatory(b);
                        } else if (name.equals("dt")) {
                            firmware.setBeginningDate(Firmware.firmwareDateFormat.parse(value));
                        }
                    }

                    // This local list shadows the field and holds the firmware element's own
                    // children, which are the candidate file entries.
                    final NodeList childNodes = nNodeFr.getChildNodes();
                    if (childNodes != null && childNodes.getLength() > 0) {
                        List<FirmwareFile> filesFirmware = null;
                        for (int p = 0; p < childNodes.getLength(); p++) {
                            Node nodeFirm = childNodes.item(p);
                            if (nodeFirm != null) {
                                // The list is created on the first non-null child even when that
                                // child is a text node. So a firmware whose children are all text
                                // gets an empty file list, not null, and one with no children
                                // never has setFirmwareFiles called.
                                if (filesFirmware == null) {
                                    filesFirmware = new ArrayList<FirmwareFile>();
                                }
                                firmwareFile = new FirmwareFile();
                                NamedNodeMap namedNodeMapFirm = nodeFirm.getAttributes();
                                if (namedNodeMapFirm != null) {
                                    for (int m = 0; m < namedNodeMapFirm.getLength(); m++) {
                                        Node nodeFile = namedNodeMapFirm.item(m);
                                        final String name = nodeFile.getNodeName();
                                        final String value = nodeFile.getNodeValue();
                                        if (name.equals("indx")) {
                                            firmwareFile.setIndex(Integer.parseInt(value));
                                        } else if (name.equals("nm")) {
                                            firmwareFile.setName(value);
                                        } else if (name.equals("sz")) {
                                            firmwareFile.setSize(Integer.parseInt(value));
                                            // Every sz value goes into the same AllSizeFirmWares
                                            // object, so its result covers files of all firmwares
                                            // parsed in this call.
                                            allSizeFirmWares.addSizeToAll(value);
                                        }
                                    }
                                    filesFirmware.add(firmwareFile);

                                }
                            }
                        }
                        firmware.setFirmwareFiles(filesFirmware);
                    }
                    list.add(firmware);
                    // The value is republished after every firmware, so the last write reflects
                    // all sz values seen in this call.
                    Firmware.setAllSize(allSizeFirmWares.getAllSize());
                }
            }
        }
        return list;
    }
}
