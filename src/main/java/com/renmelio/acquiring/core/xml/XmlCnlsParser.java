/*
 * Collects contactless limit records from XML nodes and attaches them to a Reader. Each addLimit
 * call with a non-null node appends one ContactlessLimit filled from that node's attributes.
 * addLimitsInReader then passes the whole accumulated list to the reader.
 */
package com.renmelio.acquiring.core.xml;

import com.renmelio.acquiring.network.response.objects.ContactlessLimit;
import com.renmelio.acquiring.network.response.objects.Reader;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XmlCnlsParser {

    /**
     * Stays null until the first non-null node is added, so addLimitsInReader leaves the reader
     * untouched when nothing was parsed.
     */
    private ArrayList<ContactlessLimit> contactlessLimits;

    public XmlCnlsParser() {

        contactlessLimits = null;
    }

    public void addLimit(Node node) {

        if (node != null) {

            if (contactlessLimits == null) {

                contactlessLimits = new ArrayList<ContactlessLimit>();
            }

            ContactlessLimit contactlessLimit = new ContactlessLimit();

            NamedNodeMap mapAttrs = node.getAttributes();

            if (mapAttrs != null) {

                for (int i = 0; i < mapAttrs.getLength(); i++) {

                    String nameAttr = mapAttrs.item(i).getNodeName();
                    String     attr = mapAttrs.item(i).getNodeValue();
                    String valueTag = node.getTextContent();

                    // Attribute names match case-insensitively, and any attribute other than CTL,
                    // CVMRL, CFL or CD3 is ignored. A node with none of these attributes still
                    // adds an empty limit.
                    if (nameAttr.equalsIgnoreCase("CTL")) {

                        contactlessLimit.contactlessTransactionLimit(attr);

                    } else if (nameAttr.equalsIgnoreCase("CVMRL")) {

                        contactlessLimit.cvmRequiredLimit(attr);

                    } else if (nameAttr.equalsIgnoreCase("CFL")) {

                        contactlessLimit.contactlessFloorLimit(attr);

                    } else if (nameAttr.equalsIgnoreCase("CD3")) {

                        contactlessLimit.currencyCode(attr);
                    }
                }
            }

            if (contactlessLimits != null)
                contactlessLimits.add(contactlessLimit);
        }
    }

    public Reader addLimitsInReader(Reader reader) {

        if (contactlessLimits != null) {

            reader.contactlessLimits(contactlessLimits);
        }

        return reader;
    }
}
