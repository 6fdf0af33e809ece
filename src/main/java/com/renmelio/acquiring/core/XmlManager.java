/*
 * Builds the XML request messages the app sends to its server and turns the server's XML replies
 * into values the rest of the app reads. Every builder follows one pattern. A fresh DOM document
 * gets a root element named after the operation, with MsgType and MsgNum attributes. Children are
 * appended in a fixed order, and addLangElement adds Lang last (holdSessionXml is the one builder
 * that skips it). A Transformer then serializes the tree without an XML declaration, and a caught
 * parser or transformer exception yields "". parseXml walks the children of the first element
 * named by the caller: known sections go into the static items, params and readers lists or into
 * Config fields, and every other child is copied by name into the returned ContentValues.
 */
package com.renmelio.acquiring.core;

import android.content.ContentValues;
import android.os.Build;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.controlpass.ControlRegularExpressions;
import com.renmelio.acquiring.core.ssl.KeyStoreInit;
import com.renmelio.acquiring.core.xml.XmlCnlsParser;
import com.renmelio.acquiring.data.Item;
import com.renmelio.acquiring.data.Param;
import com.renmelio.acquiring.data.Transaction;
import com.renmelio.acquiring.enums.AutoReversalType;
import com.renmelio.acquiring.firmware.FirmWareXml;
import com.renmelio.acquiring.firmware.data.Firmware;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.network.response.enums.AppIdType;
import com.renmelio.acquiring.network.response.enums.ContactlessType;
import com.renmelio.acquiring.network.response.enums.ReaderType;
import com.renmelio.acquiring.network.response.objects.AppId;
import com.renmelio.acquiring.network.response.objects.ContactlessLimit;
import com.renmelio.acquiring.network.response.objects.Currency;
import com.renmelio.acquiring.network.response.objects.PublicKey;
import com.renmelio.acquiring.network.response.objects.Reader;
import com.renmelio.interfaces.ControllerEmvRoam750;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.Util;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Has only static members, so callers use it without an instance. The three public lists are the
 * only state it keeps itself; all other results go to Config. Each list is swapped for a new list,
 * not cleared, when parseXml meets the matching section, so a reference taken earlier keeps the
 * old content.
 */
public class XmlManager {

    /**
     * Catalog entries from the last reply whose Catalogs element had a first child with children,
     * one Item per child that has attributes. Stays null until such a reply is parsed, and a reply
     * without Catalogs leaves the previous list in place.
     */
    public static ArrayList<Item> items;
    /**
     * Step parameters from the last reply that carried a Params element. The list is replaced as
     * soon as that element is met, so a Params element with no children leaves an empty list
     * rather than the old one.
     */
    public static ArrayList<Param> params;
    /**
     * Readers from the last reply whose Readers element had at least one child node; a Readers
     * element with no child nodes leaves the previous list untouched. Only children that carry
     * attributes become Reader entries.
     */
    public static ArrayList<Reader> readers;

    /**
     * Builds the OpenSession2 request that logs in with a password: PhoneIMEI, OpLogin, OpPwd,
     * Version, OS, Info and Lang, in that order. Every argument goes in without a null check, and
     * the OS text and the Info description come from a literal and from Build, not from the
     * caller. Unlike the six-argument overload, this one has no Token element and no way to leave
     * out OpPwd.
     */
    public static String openSessionXml(String imei, String MsgNum, String login, String pwd, String version) {
        String xml = "";
        // A new factory, builder and document are created on every call, so no DOM state carries
        // over from one request to the next.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("OpenSession2");
            rootElement.setAttribute("MsgType", "Request");
            // MsgNum goes in as given. This class neither generates nor checks it, so pairing a
            // reply with this request is up to the caller that chose the number.
            rootElement.setAttribute("MsgNum", MsgNum);
            doc.appendChild(rootElement);
            // Each child is attached to the root before its text is added. The order of the
            // appendChild calls on the root is the order the elements appear in the serialized
            // message.
            Element phoneIMEI = doc.createElement("PhoneIMEI");
            rootElement.appendChild(phoneIMEI);
            phoneIMEI.appendChild(doc.createTextNode(imei));
            Element OpLogin = doc.createElement("OpLogin");
            rootElement.appendChild(OpLogin);
            OpLogin.appendChild(doc.createTextNode(login));
            Element OpPwd = doc.createElement("OpPwd");
            rootElement.appendChild(OpPwd);
            OpPwd.appendChild(doc.createTextNode(pwd));
            Element Version = doc.createElement("Version");
            rootElement.appendChild(Version);
            Version.appendChild(doc.createTextNode(version));
            Element OS = doc.createElement("OS");
            rootElement.appendChild(OS);
            // OS is the literal "ANDROID", not a value read from Build, so it is the same on every
            // device.
            OS.appendChild(doc.createTextNode("ANDROID"));
            // Info names the device. When the model string already begins with the manufacturer
            // string (a case-sensitive startsWith), only the model is used so the maker is not
            // written twice; otherwise the capitalized manufacturer, a space and the model are
            // joined. Manufacturer "vendor" with model "V2" gives "Vendor V2", and model "vendor
            // V2" also gives "Vendor V2". Model "Vendor V2" fails the prefix check and becomes
            // "Vendor Vendor V2".
            String MFG = Build.MANUFACTURER;
            String DM = Build.MODEL;
            String Info = "";
            if (DM.startsWith(MFG)) {
                Info = capitalize(DM);
            } else {
                Info = capitalize(MFG) + " " + DM;
            }
            // The platform release string follows a fixed ", ANDROID " separator, so Info reads
            // like "Vendor V2, ANDROID " followed by whatever Build.VERSION.RELEASE holds.
            Info += ", ANDROID " + Build.VERSION.RELEASE;

            Element info = doc.createElement("Info");
            rootElement.appendChild(info);
            info.appendChild(doc.createTextNode(Info));
            // Lang is added after Info so it ends up as the last child, the same position it takes
            // in the other builders.
            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            // Omitting the declaration makes the output start directly at the root tag, and
            // indenting puts each child on its own line. Both settings are repeated in every
            // builder, so all requests share one text layout.
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            // The StringWriter collects the serialized text in memory; nothing is written to a
            // file, and the returned string is the only result.
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            // transform writes the whole tree into sw in one call. If it throws, xml is never
            // assigned and keeps its initial "".
            trans.transform(source, result);
            xml = sw.toString();
            // the request carries the password, so only its length is logged
            CustomLog.d("ekv", "xml is built, length " + xml.length());
        } catch (ParserConfigurationException e) {
            // Each caught exception only prints its stack trace, so the caller receives an empty
            // string instead of an exception. Runtime exceptions are not among these catches and
            // reach the caller.
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        // xml is either the serialized text or the initial "", so a caller can test for an empty
        // result to detect a failed build.
        return xml != null ? xml : "";
    }

    /**
     * Token-capable variant of the login request. It writes the same elements as the five-argument
     * overload but treats pwd and token as optional, leaving each out entirely when null. The
     * order is PhoneIMEI, OpLogin, OpPwd if given, Version, OS, Token if given, Info, Lang, so a
     * caller that supplies only a token still gets a complete OpenSession2 request.
     */
    public static String openSessionXml(String imei, String MsgNum, String login, String pwd, String token, String version) {
        String xml = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("OpenSession2");
            rootElement.setAttribute("MsgType", "Request");
            rootElement.setAttribute("MsgNum", MsgNum);
            doc.appendChild(rootElement);
            Element phoneIMEI = doc.createElement("PhoneIMEI");
            rootElement.appendChild(phoneIMEI);
            phoneIMEI.appendChild(doc.createTextNode(imei));
            Element OpLogin = doc.createElement("OpLogin");
            rootElement.appendChild(OpLogin);
            OpLogin.appendChild(doc.createTextNode(login));

            // Only null drops OpPwd. An empty string still produces an OpPwd element with empty
            // content, so "" and null are not interchangeable here.
            if (pwd != null) {
                Element OpPwd = doc.createElement("OpPwd");
                rootElement.appendChild(OpPwd);
                OpPwd.appendChild(doc.createTextNode(pwd));
            }

            Element Version = doc.createElement("Version");
            rootElement.appendChild(Version);
            Version.appendChild(doc.createTextNode(version));
            Element OS = doc.createElement("OS");
            rootElement.appendChild(OS);
            OS.appendChild(doc.createTextNode("ANDROID"));
            String MFG = Build.MANUFACTURER;
            String DM = Build.MODEL;
            String Info = "";
            // Same device description rule as in the other overload: the manufacturer is skipped
            // when the model already starts with it.
            if (DM.startsWith(MFG)) {
                Info = capitalize(DM);
            } else {
                Info = capitalize(MFG) + " " + DM;
            }
            Info += ", ANDROID " + Build.VERSION.RELEASE;
            // Token is placed between OS and Info. The Info text is already computed by this
            // point, but its element is appended afterwards; the order of the appends, not of the
            // string building, decides the child order.
            if (token != null) {
                Element t = doc.createElement("Token");
                rootElement.appendChild(t);
                t.appendChild(doc.createTextNode(token));
            }
            Element info = doc.createElement("Info");
            rootElement.appendChild(info);
            info.appendChild(doc.createTextNode(Info));

            // Lang again goes last, after the optional Token and the Info element.
            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xml = sw.toString();
            // the request carries the password and token, so only its length is logged
            CustomLog.d("ekv", "xml is built, length " + xml.length());
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return xml != null ? xml : "";
    }

    /**
     * Appends a Lang child carrying AcquiringApplication.localeStr as read at call time, so a
     * locale change takes effect on the next request built. It adds to whatever children already
     * exist, which is why each caller invokes it only after all of its own elements.
     */
    private static void addLangElement(Document doc, Element rootElement) {
        Element Lange = doc.createElement("Lang");
        rootElement.appendChild(Lange);
        Lange.appendChild(doc.createTextNode(AcquiringApplication.localeStr));
    }

    /**
     * Builds the CloseSession request from the login and session value. MsgNum comes first and
     * imei second, the reverse of openSessionXml. Two String arguments swapped at a call site
     * still compile but put the wrong values into PhoneIMEI and the MsgNum attribute.
     */
    public static String closeSessionXml(String MsgNum, String imei, String login, String session) {
        String xml = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("CloseSession");
            rootElement.setAttribute("MsgType", "Request");
            rootElement.setAttribute("MsgNum", MsgNum);
            doc.appendChild(rootElement);
            Element phoneIMEI = doc.createElement("PhoneIMEI");
            rootElement.appendChild(phoneIMEI);
            phoneIMEI.appendChild(doc.createTextNode(imei));
            Element OpLogin = doc.createElement("OpLogin");
            rootElement.appendChild(OpLogin);
            OpLogin.appendChild(doc.createTextNode(login));
            // The session value is copied verbatim with no check; an empty string yields an empty
            // Session element.
            Element Session = doc.createElement("Session");
            rootElement.appendChild(Session);
            Session.appendChild(doc.createTextNode(session));

            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xml = sw.toString();
            // This request has no password element, and its whole text is logged, unlike the login
            // builders above, which log only the length.
            CustomLog.d("xml", "xml string " + xml);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return xml != null ? xml : "";
    }

    /**
     * Builds the Payment root with MsgType Confirm. paymentXml and paymentManXml use the same root
     * name with MsgType Request, so only the attribute tells the two apart. It carries PhoneIMEI,
     * OpLogin, Session, OperDayNum, TransNum, ConfirmPhone and Email, which go in without null
     * checks, then the optional CardMethod and SignScan.
     */
    public static String confirmPaymentXml(String MsgNum, String Session,
                                           String PhoneIMEI, String OpLogin, String OperDayNum, String TransNum,
                                           String ConfirmPhone, String Email, String SignScan, String cardMethod) {
        String xml = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("Payment");
            rootElement.setAttribute("MsgType", "Confirm");
            rootElement.setAttribute("MsgNum", MsgNum);
            doc.appendChild(rootElement);
            Element phoneIMEI = doc.createElement("PhoneIMEI");
            rootElement.appendChild(phoneIMEI);
            phoneIMEI.appendChild(doc.createTextNode(PhoneIMEI));
            Element OpLoginE = doc.createElement("OpLogin");
            rootElement.appendChild(OpLoginE);
            OpLoginE.appendChild(doc.createTextNode(OpLogin));
            Element Sess = doc.createElement("Session");
            rootElement.appendChild(Sess);
            Sess.appendChild(doc.createTextNode(Session));
            Element operDay = doc.createElement("OperDayNum");
            rootElement.appendChild(operDay);
            operDay.appendChild(doc.createTextNode(OperDayNum));
            Element transNum = doc.createElement("TransNum");
            rootElement.appendChild(transNum);
            transNum.appendChild(doc.createTextNode(TransNum));
            Element confirmPhone = doc.createElement("ConfirmPhone");
            rootElement.appendChild(confirmPhone);
            confirmPhone.appendChild(doc.createTextNode(ConfirmPhone));
            Element email = doc.createElement("Email");
            rootElement.appendChild(email);
            email.appendChild(doc.createTextNode(Email));

            // CardMethod is left out both for null and for an empty string, so callers can pass ""
            // to mean none. Every builder in the class that takes cardMethod uses this same test.
            if (cardMethod != null && !"".equals(cardMethod)) {
                Element cardMethodE = doc.createElement("CardMethod");
                rootElement.appendChild(cardMethodE);
                cardMethodE.appendChild(doc.createTextNode(cardMethod));
            }

            // SignScan is tested only for null, so an empty string still sends an empty SignScan
            // element. confirmReturnXml, by contrast, appends SignScan with no test at all.
            if (SignScan != null) {
                Element signScan = doc.createElement("SignScan");
                rootElement.appendChild(signScan);
                signScan.appendChild(doc.createTextNode(SignScan));
            }

            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xml = sw.toString();
            CustomLog.d("xml", "xml string " + xml);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return xml != null ? xml : "";
    }

    // Отмена платежа перед подтверждением
    public static String confirmCancelXml(String MsgNum, String Session,
                                          String PhoneIMEI, String OpLogin, String OperDayNum, String TransNum,
                                          String ConfirmPhone, String Email, String cardMethod) {
        // Builds a Reversal root with MsgType Continue, which differs from reversalXml's Reversal
        // with MsgType Request in that attribute and in its children. The children match
        // confirmPaymentXml without SignScan: PhoneIMEI, OpLogin, Session, OperDayNum, TransNum,
        // ConfirmPhone and Email without null checks, then CardMethod when non-empty, then Lang.
        String xml = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            // Reversal is shared by this builder and reversalXml; only MsgType, Continue here and
            // Request there, separates the two on the wire.
            Element rootElement = doc.createElement("Reversal");
            rootElement.setAttribute("MsgType", "Continue");
            rootElement.setAttribute("MsgNum", MsgNum);
            doc.appendChild(rootElement);
            Element phoneIMEI = doc.createElement("PhoneIMEI");
            rootElement.appendChild(phoneIMEI);
            phoneIMEI.appendChild(doc.createTextNode(PhoneIMEI));
            Element OpLoginE = doc.createElement("OpLogin");
            rootElement.appendChild(OpLoginE);
            OpLoginE.appendChild(doc.createTextNode(OpLogin));
            Element Sess = doc.createElement("Session");
            rootElement.appendChild(Sess);
            Sess.appendChild(doc.createTextNode(Session));
            Element operDay = doc.createElement("OperDayNum");
            rootElement.appendChild(operDay);
            operDay.appendChild(doc.createTextNode(OperDayNum));
            Element transNum = doc.createElement("TransNum");
            rootElement.appendChild(transNum);
            transNum.appendChild(doc.createTextNode(TransNum));
            Element confirmPhone = doc.createElement("ConfirmPhone");
            rootElement.appendChild(confirmPhone);
            confirmPhone.appendChild(doc.createTextNode(ConfirmPhone));
            Element email = doc.createElement("Email");
            rootElement.appendChild(email);
            email.appendChild(doc.createTextNode(Email));

            if (cardMethod != null && !"".equals(cardMethod)) {
                Element cardMethodE = doc.createElement("CardMethod");
                rootElement.appendChild(cardMethodE);
                cardMethodE.appendChild(doc.createTextNode(cardMethod));
            }

            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xml = sw.toString();
            CustomLog.d("xml", "xml reversal string " + xml);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return xml != null ? xml : "";
    }

    /**
     * Builds the Register2 request. PhoneIMEI, OpLogin and OpPwd are written unconditionally.
     * ReaderKey, ReaderKeyChip, ReaderCount, ReaderNumber and ReaderSN each appear only when
     * non-null, OTP is read from Config.registerOtp rather than taken as a parameter, and
     * FWVersion appears only when non-empty. The optional elements keep this relative order
     * whichever subset is supplied.
     */
    public static String registerXml(String MsgNum, String imei, String login, String pwd,
                                     String ReaderKey, String ReaderKeyChip, String ReaderCount,
                                     String ReaderNumber, String ReaderSN, String FWVersion) {
        String str = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("Register2");
            rootElement.setAttribute("MsgType", "Request");
            rootElement.setAttribute("MsgNum", MsgNum);
            doc.appendChild(rootElement);
            Element phoneIMEI = doc.createElement("PhoneIMEI");
            rootElement.appendChild(phoneIMEI);
            phoneIMEI.appendChild(doc.createTextNode(imei));
            Element OpLoginE = doc.createElement("OpLogin");
            rootElement.appendChild(OpLoginE);
            OpLoginE.appendChild(doc.createTextNode(login));
            Element OpPwd = doc.createElement("OpPwd");
            rootElement.appendChild(OpPwd);
            OpPwd.appendChild(doc.createTextNode(pwd));

            // The reader fields use a plain null test, so "" still produces an empty element; only
            // FWVersion below also filters out the empty string.
            if (ReaderKey != null) {
                Element reader = doc.createElement("ReaderKey");
                rootElement.appendChild(reader);
                reader.appendChild(doc.createTextNode(ReaderKey));
            }
            if (ReaderKeyChip != null) {
                Element readerChip = doc.createElement("ReaderKeyChip");
                rootElement.appendChild(readerChip);
                readerChip.appendChild(doc.createTextNode(ReaderKeyChip));
            }

            if (ReaderCount != null) {
                Element readerCount = doc.createElement("ReaderCount");
                rootElement.appendChild(readerCount);
                readerCount.appendChild(doc.createTextNode(ReaderCount));
            }

            if (ReaderNumber != null) {
                Element readerNumber = doc.createElement("ReaderNumber");
                rootElement.appendChild(readerNumber);
                readerNumber.appendChild(doc.createTextNode(ReaderNumber));
            }

            if (ReaderSN != null) {
                Element readerSN = doc.createElement("ReaderSN");
                rootElement.appendChild(readerSN);
                readerSN.appendChild(doc.createTextNode(ReaderSN));
            }

            // OTP comes from shared state, so whatever Config.registerOtp holds at this moment is
            // sent; it must be set before this call for the element to appear, and null leaves it
            // out.
            if (Config.registerOtp != null) {
                Element otpElement = doc.createElement("OTP");
                rootElement.appendChild(otpElement);
                otpElement.appendChild(doc.createTextNode(Config.registerOtp));
            }

            // FWVersion needs actual content; null and "" both drop it, matching the firmware rule
            // in the payment, refund, reader and Parser builders.
            if (FWVersion != null && !"".equals(FWVersion)) {
                Element fwVersion = doc.createElement("FWVersion");
                rootElement.appendChild(fwVersion);
                fwVersion.appendChild(doc.createTextNode(FWVersion));
            }

            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            str = sw.toString();
            // the request carries the password, so only its length is logged
            CustomLog.d("ekv", "register, length " + str.length());
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        return str != null ? str : "";
    }

    /**
     * Builds the PwdChange request. The current password goes into OldPwd from op and the new one
     * into NewPwd from np, after PhoneIMEI, OpLogin and Session. Nothing here checks or compares
     * them, so any rule on the new password, such as the pattern parseXml saves from
     * Pwd_complexity_reg, has to be applied by the caller first.
     */
    public static String changePwdXml(String MsgNum, String imei, String login, String session, String op, String np) {
        String str = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("PwdChange");
            rootElement.setAttribute("MsgType", "Request");
            rootElement.setAttribute("MsgNum", MsgNum);
            doc.appendChild(rootElement);
            Element phoneIMEI = doc.createElement("PhoneIMEI");
            rootElement.appendChild(phoneIMEI);
            phoneIMEI.appendChild(doc.createTextNode(imei));
            Element OpLoginE = doc.createElement("OpLogin");
            rootElement.appendChild(OpLoginE);
            OpLoginE.appendChild(doc.createTextNode(login));
            Element sessionElement = doc.createElement("Session");
            rootElement.appendChild(sessionElement);
            sessionElement.appendChild(doc.createTextNode(session));
            Element oldPwd = doc.createElement("OldPwd");
            rootElement.appendChild(oldPwd);
            oldPwd.appendChild(doc.createTextNode(op));
            Element newPwd = doc.createElement("NewPwd");
            rootElement.appendChild(newPwd);
            newPwd.appendChild(doc.createTextNode(np));

            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            str = sw.toString();
            // the request carries both passwords, so only its length is logged
            CustomLog.d("ekv", "register, length " + str.length());
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        return str != null ? str : "";
    }

    /**
     * Builds the GetReaderKeys request: PhoneIMEI, OpLogin, Session and ReaderNumber, each copied
     * without checks, then Lang. The reader is identified only by the ReaderNumber argument;
     * Config.readerNumber, which several other builders use, is not read here.
     */
    public static String getReaderKeys(String MsgNum, String imei, String login, String session, String ReaderNumber) {
        String str = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("GetReaderKeys");
            rootElement.setAttribute("MsgType", "Request");
            rootElement.setAttribute("MsgNum", MsgNum);
            doc.appendChild(rootElement);
            Element phoneIMEI = doc.createElement("PhoneIMEI");
            rootElement.appendChild(phoneIMEI);
            phoneIMEI.appendChild(doc.createTextNode(imei));
            Element OpLoginE = doc.createElement("OpLogin");
            rootElement.appendChild(OpLoginE);
            OpLoginE.appendChild(doc.createTextNode(login));
            Element sessionElement = doc.createElement("Session");
            rootElement.appendChild(sessionElement);
            sessionElement.appendChild(doc.createTextNode(session));
            Element readerNumber = doc.createElement("ReaderNumber");
            rootElement.appendChild(readerNumber);
            readerNumber.appendChild(doc.createTextNode(ReaderNumber));

            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            str = sw.toString();
            CustomLog.d("ekv", "getReaderKeys =  " + str);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        return str != null ? str : "";
    }

    /**
     * Builds the card Payment request with MsgType Request. TrackData, TrackLen, KSN, PAN,
     * TransPhoneTime, TransGeoCoord, LastSuccessTrans, Contract, CardHolderName, ScreenHolderName,
     * ExpDate, GMT and ReaderNumber are always present and stay empty when there is no value. TLV,
     * PinData, FALLBACK, CodeVal, FWVersion, SyncMode, CardMethod and NFC_CVMR are left out
     * entirely when there is no value. It also reads Config.readerNumber, controller,
     * emvChipFallback and currency, and Config.currency must not be null here.
     */
    public static String paymentXml(String MsgNum, String PhoneIMEI,
                                    String OpLogin, String Session, String OperDayNum,
                                    String TransNum, String TransAmount, String TrackData,
                                    String TrackLen, String KSN, String panData, String transPhoneTime,
                                    String latitude, String lastSuccessTrans,
                                    String cardHolderName, String cardHolderNameEmv, String expDate,
                                    String contract, String tlv, String pinData, String fwVersion, String syncMode, String cardMethod, String cardMethodNfcCvmr) {
        String xml = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("Payment");
            rootElement.setAttribute("MsgNum", MsgNum);
            rootElement.setAttribute("MsgType", "Request");
            doc.appendChild(rootElement);
            Element phoneIMEI = doc.createElement("PhoneIMEI");
            rootElement.appendChild(phoneIMEI);
            phoneIMEI.appendChild(doc.createTextNode(PhoneIMEI));
            Element OpLoginE = doc.createElement("OpLogin");
            rootElement.appendChild(OpLoginE);
            OpLoginE.appendChild(doc.createTextNode(OpLogin));
            Element Sess = doc.createElement("Session");
            rootElement.appendChild(Sess);
            // PhoneIMEI, OpLogin, Session, OperDayNum, TransNum and TransAmount come first and go
            // in without null checks; the card data follows them.
            Sess.appendChild(doc.createTextNode(Session));
            Element OperDayNumE = doc.createElement("OperDayNum");
            rootElement.appendChild(OperDayNumE);
            OperDayNumE.appendChild(doc.createTextNode(OperDayNum));
            Element TransNumE = doc.createElement("TransNum");
            rootElement.appendChild(TransNumE);
            TransNumE.appendChild(doc.createTextNode(TransNum));
            Element TransAmountE = doc.createElement("TransAmount");
            rootElement.appendChild(TransAmountE);
            TransAmountE.appendChild(doc.createTextNode(TransAmount));
            Element TrackDataE = doc.createElement("TrackData");
            rootElement.appendChild(TrackDataE);
            // The TrackData element is appended before its content is known, so a null TrackData
            // still produces an empty TrackData element instead of leaving it out.
            if (TrackData != null) {
                TrackDataE.appendChild(doc.createTextNode(TrackData));
            }
            // TrackLen is chosen in three steps: an explicit TrackLen wins; otherwise it is half
            // the TrackData character count, rounded down by integer division; otherwise "0". With
            // no TrackLen, a 76-character TrackData gives "38", a 77-character one also gives
            // "38", and no track data gives "0". paymentManXml uses the same rule without the "0"
            // step.
            Element TrackLenE = doc.createElement("TrackLen");
            rootElement.appendChild(TrackLenE);
            if (TrackLen != null) {
                TrackLenE.appendChild(doc.createTextNode(TrackLen));
            } else {
                if (TrackData != null) {
                    TrackLenE.appendChild(doc.createTextNode(Integer.toString(TrackData.length() / 2)));
                } else {
                    TrackLenE.appendChild(doc.createTextNode("0"));
                }
            }

            // KSN and the following card and context elements are created unconditionally and only
            // filled when their argument is non-null, so this request carries the full element set
            // whatever was read from the card.
            Element KSNE = doc.createElement("KSN");
            rootElement.appendChild(KSNE);
            if (KSN != null)
                KSNE.appendChild(doc.createTextNode(KSN));

            // The element is named PAN but is filled from panData, and no star prefix is added
            // here, unlike reversalXml and returnXml.
            Element PANE = doc.createElement("PAN");
            rootElement.appendChild(PANE);
            if (panData != null)
                PANE.appendChild(doc.createTextNode(panData));

            Element TransPhoneTimeE = doc.createElement("TransPhoneTime");
            rootElement.appendChild(TransPhoneTimeE);
            if (transPhoneTime != null)
                TransPhoneTimeE.appendChild(doc.createTextNode(transPhoneTime));

            // TransGeoCoord receives just the value passed as latitude; nothing here joins it with
            // a second coordinate, so the single string the caller builds is sent as is.
            Element TransGeoCoordE = doc.createElement("TransGeoCoord");
            rootElement.appendChild(TransGeoCoordE);
            if (latitude != null)
                TransGeoCoordE.appendChild(doc.createTextNode(latitude));

            Element LastSuccessTransE = doc.createElement("LastSuccessTrans");
            rootElement.appendChild(LastSuccessTransE);
            if (lastSuccessTrans != null)
                LastSuccessTransE.appendChild(doc.createTextNode(lastSuccessTrans));

            // Contract is present in every payment request and stays empty when contract is null.
            Element ContractE = doc.createElement("Contract");
            rootElement.appendChild(ContractE);
            if (contract != null)
                ContractE.appendChild(doc.createTextNode(contract));

            // CardHolderName treats an empty string like null and leaves the element empty,
            // whereas ExpDate and the fields above only test for null.
            Element CardHolderE = doc.createElement("CardHolderName");
            rootElement.appendChild(CardHolderE);
            if (cardHolderName != null && cardHolderName.length() > 0) {
                CardHolderE.appendChild(doc.createTextNode(cardHolderName));
            }

            // ScreenHolderName is filled from cardHolderNameEmv, a second holder name kept
            // separate from CardHolderName; both elements are present in every payment request.
            Element cardHolderEmv = doc.createElement("ScreenHolderName");
            rootElement.appendChild(cardHolderEmv);
            if (cardHolderNameEmv != null && cardHolderNameEmv.length() > 0)
                cardHolderEmv.appendChild(doc.createTextNode(cardHolderNameEmv));

            Element ExpDateE = doc.createElement("ExpDate");
            rootElement.appendChild(ExpDateE);
            if (expDate != null)
                ExpDateE.appendChild(doc.createTextNode(expDate));

            // GMT is computed by Util.gmtOffset when the request is built, so it reflects the
            // device offset at the moment of this call.
            Element GMT = doc.createElement("GMT");
            rootElement.appendChild(GMT);
            GMT.appendChild(doc.createTextNode(Util.gmtOffset()));

            // TLV is omitted entirely when null, so its presence depends on tlv, while TrackData's
            // element is present in every case.
            if (tlv != null) {
                Element TLV = doc.createElement("TLV");
                rootElement.appendChild(TLV);
                TLV.appendChild(doc.createTextNode(tlv));
            }

            // PinData is sent only with actual content; both null and "" drop the element.
            if (pinData != null && pinData.length() > 0) {
                Element PINE = doc.createElement("PinData");
                rootElement.appendChild(PINE);
                PINE.appendChild(doc.createTextNode(pinData));
            }

            // ReaderNumber comes from Config.readerNumber, not from a parameter, so the reader
            // held in shared state at call time is the one named. The element stays empty when
            // that field is null.
            Element ReaderNumberE = doc.createElement("ReaderNumber");
            rootElement.appendChild(ReaderNumberE);
            if (Config.readerNumber != null) {
                ReaderNumberE.appendChild(doc.createTextNode(Config.readerNumber));
            }

            // FALLBACK is left out only when the active controller's prototype is a
            // ControllerEmvRoam750. In every other case, including a null Config.controller or a
            // null prototype, the element is present and reads "true" or "false" from
            // Config.emvChipFallback. The null tests come first, so the chain stops before
            // touching a missing controller.
            if (Config.controller != null &&
                    Config.controller.controllerPrototype != null &&
                    Config.controller.controllerPrototype instanceof ControllerEmvRoam750) {
                // no FALLBACK element for this reader
            } else {
                Element Fallback = doc.createElement("FALLBACK");
                rootElement.appendChild(Fallback);
                if (Config.emvChipFallback) {
                    Fallback.appendChild(doc.createTextNode("true"));
                } else {
                    Fallback.appendChild(doc.createTextNode("false"));
                }
            }

            // The code comes from Config.currency, which parseXml's Valuta branch left-pads to
            // four characters. A four-character code loses its first character here, so "0643"
            // becomes "643" and "0005" becomes "005"; codes of any other length pass unchanged,
            // and a null code leaves CodeVal out.
            String code = Config.currency.getCode();
            if (code != null) {
                if (code.length() == 4) {
                    code = code.substring(1, code.length());
                }
                Element CodeVal = doc.createElement("CodeVal");
                rootElement.appendChild(CodeVal);
                CodeVal.appendChild(doc.createTextNode(code));
            }


            // The four trailing optional elements, FWVersion, SyncMode, CardMethod and NFC_CVMR,
            // share one rule: null and "" both leave the element out, and when present they appear
            // in this order.
            if (fwVersion != null && !"".equals(fwVersion)) {
                Element fwVersionE = doc.createElement("FWVersion");
                rootElement.appendChild(fwVersionE);
                fwVersionE.appendChild(doc.createTextNode(fwVersion));
            }

            if (syncMode != null && !"".equals(syncMode)) {
                Element syncModeE = doc.createElement("SyncMode");
                rootElement.appendChild(syncModeE);
                syncModeE.appendChild(doc.createTextNode(syncMode));
            }

            if (cardMethod != null && !"".equals(cardMethod)) {
                Element cardMethodE = doc.createElement("CardMethod");
                rootElement.appendChild(cardMethodE);
                cardMethodE.appendChild(doc.createTextNode(cardMethod));
            }

            // The NFC_CVMR element reuses the local name cardMethodE, but it is a new element
            // built from cardMethodNfcCvmr and does not touch the CardMethod element above.
            if (cardMethodNfcCvmr != null && !"".equals(cardMethodNfcCvmr)) {
                Element cardMethodE = doc.createElement("NFC_CVMR");
                rootElement.appendChild(cardMethodE);
                cardMethodE.appendChild(doc.createTextNode(cardMethodNfcCvmr));
            }

            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xml = sw.toString();
            // the request carries card data, so only its length is logged
            CustomLog.d("ekv", "payment, length " + xml.length());
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return xml != null ? xml : "";
    }

    /**
     * Builds the PaymentFinal request identified by OperDayNum and TransNum. TransPhoneTime is
     * always present and may be empty, GMT is computed at build time as in paymentXml, TLV is
     * added only when non-null and CardMethod only when non-empty. No track, KSN, PAN or amount
     * element is part of this message.
     */
    public static String paymentFinalXml(String MsgNum, String PhoneIMEI, String OpLogin, String Session, String OperDayNum,
                                         String TransNum, String transPhoneTime, String tlv, String cardMethod) {
        String xml = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("PaymentFinal");
            rootElement.setAttribute("MsgNum", MsgNum);
            rootElement.setAttribute("MsgType", "Request");
            doc.appendChild(rootElement);
            Element phoneIMEI = doc.createElement("PhoneIMEI");
            rootElement.appendChild(phoneIMEI);
            phoneIMEI.appendChild(doc.createTextNode(PhoneIMEI));
            Element OpLoginE = doc.createElement("OpLogin");
            rootElement.appendChild(OpLoginE);
            OpLoginE.appendChild(doc.createTextNode(OpLogin));
            Element Sess = doc.createElement("Session");
            rootElement.appendChild(Sess);
            Sess.appendChild(doc.createTextNode(Session));
            Element OperDayNumE = doc.createElement("OperDayNum");
            rootElement.appendChild(OperDayNumE);
            OperDayNumE.appendChild(doc.createTextNode(OperDayNum));
            Element TransNumE = doc.createElement("TransNum");
            rootElement.appendChild(TransNumE);
            TransNumE.appendChild(doc.createTextNode(TransNum));

            // TransPhoneTime keeps its element even when the value is null, like the context
            // fields in paymentXml.
            Element TransPhoneTimeE = doc.createElement("TransPhoneTime");
            rootElement.appendChild(TransPhoneTimeE);
            if (transPhoneTime != null)
                TransPhoneTimeE.appendChild(doc.createTextNode(transPhoneTime));

            Element GMT = doc.createElement("GMT");
            rootElement.appendChild(GMT);
            GMT.appendChild(doc.createTextNode(Util.gmtOffset()));

            // TLV follows paymentXml's rule: present only for a non-null tlv, with no check on the
            // string's content.
            if (tlv != null) {
                Element TLV = doc.createElement("TLV");
                rootElement.appendChild(TLV);
                TLV.appendChild(doc.createTextNode(tlv));
            }

            if (cardMethod != null && !"".equals(cardMethod)) {
                Element cardMethodE = doc.createElement("CardMethod");
                rootElement.appendChild(cardMethodE);
                cardMethodE.appendChild(doc.createTextNode(cardMethod));
            }

            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xml = sw.toString();
            CustomLog.d("ekv", "payment " + xml);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return xml != null ? xml : "";
    }

    /**
     * Builds a Payment request with MsgType Request like paymentXml, but with a smaller element
     * set and fewer checks. After the track elements, KSN, PAN, TransPhoneTime, TransGeoCoord,
     * ExpDate, CardHolderName, LastSuccessTrans and Contract receive their arguments with no null
     * test, unlike paymentXml. It adds no GMT, TLV, PinData, ReaderNumber or CodeVal, and it does
     * not look at Config.controller.
     */
    public static String paymentManXml(String MsgNum, String PhoneIMEI, String OpLogin, String Session, String OperDayNum, String TransNum,
                                       String TransAmount, String TrackData, String TrackLen, String KSN, String panData, String transPhoneTime,
                                       String latitude, String lastSuccessTrans, String expDate, String cardHolderName, String contract, String fwVersion) {
        String xml = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("Payment");
            rootElement.setAttribute("MsgNum", MsgNum);
            rootElement.setAttribute("MsgType", "Request");
            doc.appendChild(rootElement);
            Element phoneIMEI = doc.createElement("PhoneIMEI");
            rootElement.appendChild(phoneIMEI);
            phoneIMEI.appendChild(doc.createTextNode(PhoneIMEI));
            Element OpLoginE = doc.createElement("OpLogin");
            rootElement.appendChild(OpLoginE);
            OpLoginE.appendChild(doc.createTextNode(OpLogin));
            Element Sess = doc.createElement("Session");
            rootElement.appendChild(Sess);
            Sess.appendChild(doc.createTextNode(Session));
            Element OperDayNumE = doc.createElement("OperDayNum");
            rootElement.appendChild(OperDayNumE);
            OperDayNumE.appendChild(doc.createTextNode(OperDayNum));
            Element TransNumE = doc.createElement("TransNum");
            rootElement.appendChild(TransNumE);
            TransNumE.appendChild(doc.createTextNode(TransNum));
            Element TransAmountE = doc.createElement("TransAmount");
            rootElement.appendChild(TransAmountE);
            TransAmountE.appendChild(doc.createTextNode(TransAmount));
            Element TrackDataE = doc.createElement("TrackData");
            rootElement.appendChild(TrackDataE);
            // TrackData is the one card field here that is still filled only when non-null; its
            // element is present either way.
            if (TrackData != null)
                TrackDataE.appendChild(doc.createTextNode(TrackData));
            Element TrackLenE = doc.createElement("TrackLen");
            rootElement.appendChild(TrackLenE);
            // TrackLen follows paymentXml's rule, explicit value first and half the TrackData
            // length second, but with no "0" step: when both are null the element stays empty.
            if (TrackLen != null) {
                TrackLenE.appendChild(doc.createTextNode(TrackLen));
            } else {
                if (TrackData != null) {
                    TrackLenE.appendChild(doc.createTextNode(Integer.toString(TrackData.length() / 2)));
                }
            }

            // From here on the card and context values are written as given, so their text is
            // whatever the caller passes, with no empty-element fallback.
            Element KSNE = doc.createElement("KSN");
            rootElement.appendChild(KSNE);
            KSNE.appendChild(doc.createTextNode(KSN));

            Element PANE = doc.createElement("PAN");
            rootElement.appendChild(PANE);
            PANE.appendChild(doc.createTextNode(panData));

            Element TransPhoneTimeE = doc.createElement("TransPhoneTime");
            rootElement.appendChild(TransPhoneTimeE);
            TransPhoneTimeE.appendChild(doc.createTextNode(transPhoneTime));

            Element TransGeoCoordE = doc.createElement("TransGeoCoord");
            rootElement.appendChild(TransGeoCoordE);
            TransGeoCoordE.appendChild(doc.createTextNode(latitude));

            Element ExpDateE = doc.createElement("ExpDate");
            rootElement.appendChild(ExpDateE);
            ExpDateE.appendChild(doc.createTextNode(expDate));

            Element CardHolderE = doc.createElement("CardHolderName");
            rootElement.appendChild(CardHolderE);
            CardHolderE.appendChild(doc.createTextNode(cardHolderName));

            Element LastSuccessTransE = doc.createElement("LastSuccessTrans");
            rootElement.appendChild(LastSuccessTransE);
            LastSuccessTransE.appendChild(doc.createTextNode(lastSuccessTrans));

            Element ContractE = doc.createElement("Contract");
            rootElement.appendChild(ContractE);
            ContractE.appendChild(doc.createTextNode(contract));

            // FWVersion keeps the non-empty rule used throughout the class.
            if (fwVersion != null && !"".equals(fwVersion)) {
                Element fwVersionE = doc.createElement("FWVersion");
                rootElement.appendChild(fwVersionE);
                fwVersionE.appendChild(doc.createTextNode(fwVersion));
            }

            // FALLBACK appears only when Config.emvChipFallback is true and then reads "true". A
            // false flag leaves the element out rather than sending "false" as paymentXml does.
            if (Config.emvChipFallback) {
                Element Fallback = doc.createElement("FALLBACK");
                rootElement.appendChild(Fallback);
                Fallback.appendChild(doc.createTextNode("true"));
            }

            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xml = sw.toString();
            CustomLog.d("ekv", "payment " + xml);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return xml != null ? xml : "";
    }

    /**
     * Builds the Reversal request with MsgType Request. PhoneIMEI, OpLogin, Session, OperDayNum,
     * TransNum, TransAmount and TransPhoneTime are written unconditionally. PAN, ExpDate,
     * TrackData, TrackLen, KSN, TransGeoCoord, Auto, CodeVal and CardMethod each appear only when
     * supplied, and autoReversalType matters only inside the Auto branch. TrackLen is copied as
     * given and never derived from trackData here.
     */
    public static String reversalXml(String MsgNum, String PhoneIMEI, String OpLogin, String Session,
                                     String OperDayNum, String TransNum, String TransAmount, String transPhoneTime,
                                     String PAN, String ExpDate, String trackData, String trackLen, String ksn,
                                     String transGeoCoord, String codeVal, String auto, String cardMethod, AutoReversalType autoReversalType) {
        String xml = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("Reversal");
            rootElement.setAttribute("MsgType", "Request");
            rootElement.setAttribute("MsgNum", MsgNum);
            doc.appendChild(rootElement);
            Element phoneIMEI = doc.createElement("PhoneIMEI");
            rootElement.appendChild(phoneIMEI);
            phoneIMEI.appendChild(doc.createTextNode(PhoneIMEI));
            Element OpLoginE = doc.createElement("OpLogin");
            rootElement.appendChild(OpLoginE);
            OpLoginE.appendChild(doc.createTextNode(OpLogin));
            Element Sess = doc.createElement("Session");
            rootElement.appendChild(Sess);
            Sess.appendChild(doc.createTextNode(Session));
            Element OperDayNumE = doc.createElement("OperDayNum");
            rootElement.appendChild(OperDayNumE);
            OperDayNumE.appendChild(doc.createTextNode(OperDayNum));
            // TransNum is logged on its own before the element is built, so it shows in the log
            // even if the transform later fails.
            CustomLog.d("ekv", "transnum " + TransNum);
            Element TransNumE = doc.createElement("TransNum");
            rootElement.appendChild(TransNumE);
            TransNumE.appendChild(doc.createTextNode(TransNum));
            Element TransAmountE = doc.createElement("TransAmount");
            rootElement.appendChild(TransAmountE);
            TransAmountE.appendChild(doc.createTextNode(TransAmount));
            Element TransPhoneTimeE = doc.createElement("TransPhoneTime");
            rootElement.appendChild(TransPhoneTimeE);
            TransPhoneTimeE.appendChild(doc.createTextNode(transPhoneTime));
            // A PAN of exactly four characters gets a leading "*", so "1234" is sent as "*1234".
            // Longer or shorter values pass unchanged, and a null PAN leaves the element out.
            if (PAN != null) {
                if (PAN.length() == 4) {
                    PAN = "*" + PAN;
                }
                Element cardPAN = doc.createElement("PAN");
                rootElement.appendChild(cardPAN);
                cardPAN.appendChild(doc.createTextNode(PAN));
            }

            // ExpDate, TrackData, TrackLen, KSN and TransGeoCoord each use a plain null test, so
            // an empty string still produces an empty element.
            if (ExpDate != null) {
                Element cardExpDate = doc.createElement("ExpDate");
                rootElement.appendChild(cardExpDate);
                cardExpDate.appendChild(doc.createTextNode(ExpDate));
            }

            if (trackData != null) {
                Element track2data = doc.createElement("TrackData");
                rootElement.appendChild(track2data);
                track2data.appendChild(doc.createTextNode(trackData));
            }

            if (trackLen != null) {
                Element trackLenE = doc.createElement("TrackLen");
                rootElement.appendChild(trackLenE);
                trackLenE.appendChild(doc.createTextNode(trackLen));
            }

            if (ksn != null) {
                Element ksnE = doc.createElement("KSN");
                rootElement.appendChild(ksnE);
                ksnE.appendChild(doc.createTextNode(ksn));
            }

            if (transGeoCoord != null) {
                Element transGeoCoordE = doc.createElement("TransGeoCoord");
                rootElement.appendChild(transGeoCoordE);
                transGeoCoordE.appendChild(doc.createTextNode(transGeoCoord));
            }

            // Auto is written with the caller's text when non-null. AutoReversalType follows only
            // when that text equals "true" exactly (case-sensitive, so "TRUE" does not count) and
            // the type is neither null nor UNKNOWN; the text written is
            // autoReversalType.getCode(). With auto "false", no type is sent whatever
            // autoReversalType holds.
            if (auto != null) {
                Element autoE = doc.createElement("Auto");
                rootElement.appendChild(autoE);
                autoE.appendChild(doc.createTextNode(auto));
                if (auto.equals("true")) {
                    if (autoReversalType != null && autoReversalType != AutoReversalType.UNKNOWN) {
                        Element autoReversalTypeE = doc.createElement("AutoReversalType");
                        rootElement.appendChild(autoReversalTypeE);
                        autoReversalTypeE.appendChild(doc.createTextNode(autoReversalType.getCode()));
                    }
                }
            }

            // Same four-character trim as paymentXml, so a passed "0643" becomes "643"; here the
            // code comes from the argument, not from Config.currency.
            if (codeVal != null) {
                if (codeVal.length() == 4)
                    codeVal = codeVal.substring(1, codeVal.length());
                Element codeValueE = doc.createElement("CodeVal");
                rootElement.appendChild(codeValueE);
                codeValueE.appendChild(doc.createTextNode(codeVal));
            }

            // CardMethod comes last before Lang and follows the class-wide non-empty rule.
            if (cardMethod != null && !"".equals(cardMethod)) {
                Element cardMethodE = doc.createElement("CardMethod");
                rootElement.appendChild(cardMethodE);
                cardMethodE.appendChild(doc.createTextNode(cardMethod));
            }

            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xml = sw.toString();
            CustomLog.d("return", "reverse xml " + xml);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return xml != null ? xml : "";
    }

    /**
     * Builds a Return root with MsgType Retrieval. After PhoneIMEI, OpLogin and Session it sends
     * PAN with the four-character star rule, Cash as "true" or "false" from the boolean, an
     * optional Date, TransPhoneTime, and the CustomerRef argument as TransNum, then Lang. Unlike
     * reversalXml, the PAN element is appended even when PAN is null.
     */
    public static String returnXml(boolean cash, String MsgNum, String PhoneIMEI, String OpLogin, String Session,
                                   String PAN, String TransPhoneTime, String CustomerRef, String Date) {
        String xml = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("Return");
            rootElement.setAttribute("MsgType", "Retrieval");
            rootElement.setAttribute("MsgNum", MsgNum);
            doc.appendChild(rootElement);
            Element phoneIMEI = doc.createElement("PhoneIMEI");
            rootElement.appendChild(phoneIMEI);
            phoneIMEI.appendChild(doc.createTextNode(PhoneIMEI));
            Element OpLoginE = doc.createElement("OpLogin");
            rootElement.appendChild(OpLoginE);
            OpLoginE.appendChild(doc.createTextNode(OpLogin));
            Element Sess = doc.createElement("Session");
            rootElement.appendChild(Sess);
            Sess.appendChild(doc.createTextNode(Session));

            // The same four-character rule as in reversalXml turns "1234" into "*1234". Only the
            // prefixing depends on the null test; the element itself is created after it
            // unconditionally.
            if (PAN != null) {
                if (PAN.length() == 4) {
                    PAN = "*" + PAN;
                }
            }
            Element cardPAN = doc.createElement("PAN");
            rootElement.appendChild(cardPAN);
            cardPAN.appendChild(doc.createTextNode(PAN));

            // String.valueOf on the boolean gives the lowercase texts "true" or "false".
            Element cash_ = doc.createElement("Cash");
            rootElement.appendChild(cash_);
            cash_.appendChild(doc.createTextNode(String.valueOf(cash)));

            // Date is already a String, so String.valueOf leaves its text unchanged. The element
            // appears only when Date is non-null.
            if (Date != null) {
                Element date_ = doc.createElement("Date");
                rootElement.appendChild(date_);
                date_.appendChild(doc.createTextNode(String.valueOf(Date)));
            }

            Element TransPhoneTimeE = doc.createElement("TransPhoneTime");
            rootElement.appendChild(TransPhoneTimeE);
            TransPhoneTimeE.appendChild(doc.createTextNode(TransPhoneTime));
            // The element is named TransNum but carries CustomerRef, so the caller's reference is
            // sent in the transaction-number slot.
            Element TransNumE = doc.createElement("TransNum");
            rootElement.appendChild(TransNumE);
            TransNumE.appendChild(doc.createTextNode(CustomerRef));

            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xml = sw.toString();
            CustomLog.d("return", "return xml " + xml);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return xml != null ? xml : "";
    }

    // reserved is not included in the request
    public static String returnTransXmlCash(String MsgNum, String PhoneIMEI,
                                            String OpLogin, String session, String OperDayNum, String TransNum,
                                            String reserved, String OrigOperDayNum, String OrigTransNum,
                                            String TransAmount, String TransPhoneTime, String transGeoCoord,
                                            String LastSuccessTrans, String codeVal, String rgid) {
        // Builds the ReturnCash request. It names both the new transaction, OperDayNum and
        // TransNum, and the one being returned, OrigOperDayNum and OrigTransNum, and sends
        // TransAmount, TransGeoCoord and LastSuccessTrans without null checks; Cash is fixed to
        // "true". TransPhoneTime sits right after Session, ahead of the transaction numbers,
        // unlike the payment builders. CodeVal gets the four-character trim and, like Rgid, is
        // left out when null.
        String xml = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("ReturnCash");
            rootElement.setAttribute("MsgType", "Request");
            rootElement.setAttribute("MsgNum", MsgNum);

            doc.appendChild(rootElement);
            Element phoneIMEI = doc.createElement("PhoneIMEI");
            rootElement.appendChild(phoneIMEI);
            phoneIMEI.appendChild(doc.createTextNode(PhoneIMEI));

            Element OpLoginE = doc.createElement("OpLogin");
            rootElement.appendChild(OpLoginE);
            OpLoginE.appendChild(doc.createTextNode(OpLogin));

            Element Session = doc.createElement("Session");
            rootElement.appendChild(Session);
            Session.appendChild(doc.createTextNode(session));

            Element TransPhoneTimeE = doc.createElement("TransPhoneTime");
            rootElement.appendChild(TransPhoneTimeE);
            TransPhoneTimeE.appendChild(doc.createTextNode(TransPhoneTime));

            Element OperDayNumE = doc.createElement("OperDayNum");
            rootElement.appendChild(OperDayNumE);
            OperDayNumE.appendChild(doc.createTextNode(OperDayNum));

            Element TransNumE = doc.createElement("TransNum");
            rootElement.appendChild(TransNumE);
            TransNumE.appendChild(doc.createTextNode(TransNum));

            // The Orig elements point at the earlier transaction being returned, while OperDayNum
            // and TransNum above identify this new one; mixing them up sends the wrong reference.
            Element oriOperDayNumE = doc.createElement("OrigOperDayNum");
            rootElement.appendChild(oriOperDayNumE);
            oriOperDayNumE.appendChild(doc.createTextNode(OrigOperDayNum));

            Element oriTransNumE = doc.createElement("OrigTransNum");
            rootElement.appendChild(oriTransNumE);
            oriTransNumE.appendChild(doc.createTextNode(OrigTransNum));

            Element TransGeoCoordE = doc.createElement("TransGeoCoord");
            rootElement.appendChild(TransGeoCoordE);
            TransGeoCoordE.appendChild(doc.createTextNode(transGeoCoord));

            Element TransAmountE = doc.createElement("TransAmount");
            rootElement.appendChild(TransAmountE);
            TransAmountE.appendChild(doc.createTextNode(TransAmount));

            Element LastSuccessTransE = doc.createElement("LastSuccessTrans");
            rootElement.appendChild(LastSuccessTransE);
            LastSuccessTransE.appendChild(doc.createTextNode(LastSuccessTrans));

            // Cash is the literal "true" because this builder has no cash flag parameter;
            // returnXml and confirmPaymentCash take the value from a boolean instead.
            Element Cash_ = doc.createElement("Cash");
            rootElement.appendChild(Cash_);
            Cash_.appendChild(doc.createTextNode("true"));

            // codeVal "0643" becomes "643" before it is written; other lengths pass through.
            if (codeVal != null) {
                if (codeVal.length() == 4)
                    codeVal = codeVal.substring(1, codeVal.length());
                Element codeValueE = doc.createElement("CodeVal");
                rootElement.appendChild(codeValueE);
                codeValueE.appendChild(doc.createTextNode(codeVal));
            }

            // Rgid is copied as given and only tested for null, so "" still produces an empty
            // element.
            if (rgid != null) {
                Element rgidE = doc.createElement("Rgid");
                rootElement.appendChild(rgidE);
                rgidE.appendChild(doc.createTextNode(rgid));
            }


            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xml = sw.toString();
            CustomLog.d("return", "return xml " + xml);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return xml != null ? xml : "";
    }

    // reserved is not included in the request
    public static String returnTransXml(String MsgNum, String PhoneIMEI, String OpLogin, String session,
                                        String OperDayNum, String TransNum, String reserved,
                                        String OrigOperDayNum, String OrigTransNum, String TransAmount,
                                        String TransPhoneTime, String transGeoCoord, String LastSuccessTrans,
                                        String panData, String ExpDate, String trackData, String trackLen,
                                        String ksn, String tlv, String codeVal, String rgid, String fwVersion,
                                        String syncMode, String cardMethod, String pinData, String cardHolderName) {
        // Builds the Return request with MsgType Request for refunds that carry card data. It
        // shares returnTransXmlCash's identifier layout (TransPhoneTime before OperDayNum, then
        // the original transaction numbers) but has no Cash element. TrackData, TrackLen,
        // ReaderNumber and TLV are always present and may be empty. PinData, PAN, ExpDate, KSN,
        // CodeVal, Rgid, FWVersion, SyncMode, CardMethod and CardHolderName appear only when
        // supplied.
        String xml = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("Return");
            rootElement.setAttribute("MsgType", "Request");
            rootElement.setAttribute("MsgNum", MsgNum);
            doc.appendChild(rootElement);
            Element phoneIMEI = doc.createElement("PhoneIMEI");
            rootElement.appendChild(phoneIMEI);
            phoneIMEI.appendChild(doc.createTextNode(PhoneIMEI));
            Element OpLoginE = doc.createElement("OpLogin");
            rootElement.appendChild(OpLoginE);
            OpLoginE.appendChild(doc.createTextNode(OpLogin));

            Element Session = doc.createElement("Session");
            rootElement.appendChild(Session);
            Session.appendChild(doc.createTextNode(session));

            Element TransPhoneTimeE = doc.createElement("TransPhoneTime");
            rootElement.appendChild(TransPhoneTimeE);
            TransPhoneTimeE.appendChild(doc.createTextNode(TransPhoneTime));

            Element OperDayNumE = doc.createElement("OperDayNum");
            rootElement.appendChild(OperDayNumE);
            OperDayNumE.appendChild(doc.createTextNode(OperDayNum));

            Element TransNumE = doc.createElement("TransNum");
            rootElement.appendChild(TransNumE);
            TransNumE.appendChild(doc.createTextNode(TransNum));

            // OrigOperDayNum and OrigTransNum reference the transaction being refunded, as in the
            // cash variant.
            Element oriOperDayNumE = doc.createElement("OrigOperDayNum");
            rootElement.appendChild(oriOperDayNumE);
            oriOperDayNumE.appendChild(doc.createTextNode(OrigOperDayNum));

            Element oriTransNumE = doc.createElement("OrigTransNum");
            rootElement.appendChild(oriTransNumE);
            oriTransNumE.appendChild(doc.createTextNode(OrigTransNum));

            Element TransGeoCoordE = doc.createElement("TransGeoCoord");
            rootElement.appendChild(TransGeoCoordE);
            TransGeoCoordE.appendChild(doc.createTextNode(transGeoCoord));

            Element TransAmountE = doc.createElement("TransAmount");
            rootElement.appendChild(TransAmountE);
            TransAmountE.appendChild(doc.createTextNode(TransAmount));

            Element LastSuccessTransE = doc.createElement("LastSuccessTrans");
            rootElement.appendChild(LastSuccessTransE);
            LastSuccessTransE.appendChild(doc.createTextNode(LastSuccessTrans));
            // PinData comes right after LastSuccessTrans, before PAN, and is dropped for both null
            // and "". paymentXml puts it after TLV instead, so the two requests differ in element
            // order.
            if (pinData != null && pinData.length() > 0) {
                Element PINE = doc.createElement("PinData");
                rootElement.appendChild(PINE);
                PINE.appendChild(doc.createTextNode(pinData));
            }
            // A null PAN leaves the element out, and no star prefix is applied to a four-character
            // value here.
            if (panData != null) {
                Element PANE = doc.createElement("PAN");
                rootElement.appendChild(PANE);
                PANE.appendChild(doc.createTextNode(panData));
            }
            if (ExpDate != null) {
                Element ExpDateE = doc.createElement("ExpDate");
                rootElement.appendChild(ExpDateE);
                ExpDateE.appendChild(doc.createTextNode(ExpDate));
            }
            // TrackData and TrackLen are always appended. TrackLen is copied as given, not derived
            // from trackData as in paymentXml, so a null trackLen leaves it empty even when track
            // data is present.
            Element track2data = doc.createElement("TrackData");
            rootElement.appendChild(track2data);
            if (trackData != null)
                track2data.appendChild(doc.createTextNode(trackData));

            Element trackLenE = doc.createElement("TrackLen");
            rootElement.appendChild(trackLenE);
            if (trackLen != null)
                trackLenE.appendChild(doc.createTextNode(trackLen));
            if (ksn != null) {
                Element ksnE = doc.createElement("KSN");
                rootElement.appendChild(ksnE);
                ksnE.appendChild(doc.createTextNode(ksn));
            }
            // ReaderNumber is read from Config.readerNumber at call time and left empty when that
            // field is null.
            Element readerNumberE = doc.createElement("ReaderNumber");
            rootElement.appendChild(readerNumberE);
            if (Config.readerNumber != null)
                readerNumberE.appendChild(doc.createTextNode(Config.readerNumber));
            // TLV is always present here, empty when tlv is null, whereas paymentXml leaves TLV
            // out in that case.
            Element tlvE = doc.createElement("TLV");
            rootElement.appendChild(tlvE);
            if (tlv != null)
                tlvE.appendChild(doc.createTextNode(tlv));
            // A four-character code loses its first character, "0643" to "643", as in the other
            // payment and refund builders.
            if (codeVal != null) {
                if (codeVal.length() == 4)
                    codeVal = codeVal.substring(1, codeVal.length());
                Element codeValueE = doc.createElement("CodeVal");
                rootElement.appendChild(codeValueE);
                codeValueE.appendChild(doc.createTextNode(codeVal));
            }
            if (rgid != null) {
                Element rgidE = doc.createElement("Rgid");
                rootElement.appendChild(rgidE);
                rgidE.appendChild(doc.createTextNode(rgid));
            }
            if (fwVersion != null && !"".equals(fwVersion)) {
                Element fwVersionE = doc.createElement("FWVersion");
                rootElement.appendChild(fwVersionE);
                fwVersionE.appendChild(doc.createTextNode(fwVersion));
            }
            if (syncMode != null && !"".equals(syncMode)) {
                Element syncModeE = doc.createElement("SyncMode");
                rootElement.appendChild(syncModeE);
                syncModeE.appendChild(doc.createTextNode(syncMode));
            }
            if (cardMethod != null && !"".equals(cardMethod)) {
                Element cardMethodE = doc.createElement("CardMethod");
                rootElement.appendChild(cardMethodE);
                cardMethodE.appendChild(doc.createTextNode(cardMethod));
            }
            // CardHolderName is the last optional element and, like PinData, is dropped for both
            // null and "".
            if (cardHolderName != null && cardHolderName.length() > 0) {
                Element CardHolderE = doc.createElement("CardHolderName");
                rootElement.appendChild(CardHolderE);
                CardHolderE.appendChild(doc.createTextNode(cardHolderName));
            }
            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xml = sw.toString();
            // the request carries card data, so only its length is logged
            CustomLog.d("return", "return xml, length " + xml.length());
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return xml != null ? xml : "";
    }

    /**
     * Builds the Reconciliation request with MsgType PrimNotification. After the identifiers and
     * TransPhoneTime it adds a Trans element holding one Trn child per transaction stored in the
     * local database, each encoded as a "||"-separated string. The database is read only when
     * AcquiringApplication.app is set, and it is opened and closed around the single
     * getAllTransactions call.
     */
    public static String reconciliationPerm(String MsgNum, String Session,
                                            String PhoneIMEI, String OpLogin, String OperDayNum, String TransNum,
                                            String TransPhoneTime) {
        String xml = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("Reconciliation");
            rootElement.setAttribute("MsgType", "PrimNotification");
            rootElement.setAttribute("MsgNum", MsgNum);
            doc.appendChild(rootElement);
            Element phoneIMEI = doc.createElement("PhoneIMEI");
            rootElement.appendChild(phoneIMEI);
            phoneIMEI.appendChild(doc.createTextNode(PhoneIMEI));
            Element OpLoginE = doc.createElement("OpLogin");
            rootElement.appendChild(OpLoginE);
            OpLoginE.appendChild(doc.createTextNode(OpLogin));
            Element Sess = doc.createElement("Session");
            rootElement.appendChild(Sess);
            Sess.appendChild(doc.createTextNode(Session));
            Element OperDayNumE = doc.createElement("OperDayNum");
            rootElement.appendChild(OperDayNumE);
            OperDayNumE.appendChild(doc.createTextNode(OperDayNum));
            Element TransNumE = doc.createElement("TransNum");
            rootElement.appendChild(TransNumE);
            TransNumE.appendChild(doc.createTextNode(TransNum));
            Element TransPhoneTimeE = doc.createElement("TransPhoneTime");
            rootElement.appendChild(TransPhoneTimeE);
            TransPhoneTimeE.appendChild(doc.createTextNode(TransPhoneTime));
            // Trans is attached before the list is read, so a database with no transactions still
            // yields an empty Trans element.
            Element Trans = doc.createElement("Trans");
            rootElement.appendChild(Trans);
            ArrayList<Transaction> list = null;

            // DatabaseManager.getInstance is called three times with the same application object.
            // openDatabase, getAllTransactions and closeDatabase must run in this order so the
            // read happens on an open database and the close follows it directly.
            if (AcquiringApplication.app != null) {
                DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
                list = DatabaseManager.getInstance(AcquiringApplication.app).getAllTransactions();
                DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
            }

            for (Transaction trn : list) {
                Element trnElement = doc.createElement("Trn");
                Trans.appendChild(trnElement);
                String transNum2 = trn.getTransNum();
                // result_state starts as the stored transaction type and is rewritten below into
                // the state code written into the Trn line.
                int result_state = trn.getType();
                // failed payments are reported as 3, failed refunds as 4
                if (!trn.isSuccessful()) {
                    if (result_state == 1 || result_state == 6) {
                        result_state = 3;
                    }
                    if (result_state == 2) {
                        result_state = 4;
                    }
                }

                // After the failure mapping, type 5 becomes 1 whether or not it succeeded, since
                // the block above leaves 5 untouched, and a successful 6 also becomes 1. A failed
                // 6 was already turned into 3 and stays 3, and any other value, such as a
                // successful 2, passes through unchanged.
                if (result_state == 5 ||
                        (result_state == 6 && trn.isSuccessful())) {
                    result_state = 1;
                }

                // Each Trn text has seven fields: number, state, amount without dots, "SC" if a
                // signature path is set, "ML" if an email is set, "PH" if a phone is set, and 1 or
                // 0 for print. A successful type 1 transaction "17" with amount "150.00", no
                // signature path, an email, no phone and print 1 gives "17||1||15000||||ML||||1".
                String transNum = transNum2 + "||" + result_state;
                // replace removes every dot, so the amount is sent with its separator stripped:
                // "150.00" becomes "15000".
                transNum += "||" + trn.getAmount().replace(".", "");
                // The signature path is compared with "" while email and phone are tested by
                // length. All three map an empty value to an empty field and a non-empty one to a
                // fixed two-letter marker, so the actual path, address or number is not sent in
                // this message.
                if (trn.getSignPath().equals("")) {
                    transNum += "||";
                } else {
                    transNum += "||SC";
                }
                if (trn.getSignEmail().length() == 0) {
                    transNum += "||";
                } else {
                    transNum += "||ML";
                }
                if (trn.getSignPhone().length() == 0) {
                    transNum += "||";
                } else {
                    transNum += "||PH";
                }
                // Only a print value of exactly 1 writes "1"; any other number, including 2,
                // writes "0".
                if (trn.getPrint() == 1) {
                    transNum += "||1";
                } else {
                    transNum += "||0";
                }
                trnElement.appendChild(doc.createTextNode(transNum));
            }

            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xml = sw.toString();
            CustomLog.d("xml", "xml string reconc " + xml);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return xml != null ? xml : "";
    }

    /**
     * Builds the Return message with MsgType Confirm, the Return-root counterpart of
     * confirmPaymentXml. It sends the same identifiers, ConfirmPhone and Email, then CardMethod
     * when non-empty. SignScan comes after CardMethod and is appended with no null test at all,
     * whereas confirmPaymentXml leaves it out when null.
     */
    public static String confirmReturnXml(String MsgNum, String Session,
                                          String PhoneIMEI, String OpLogin, String OperDayNum, String TransNum,
                                          String ConfirmPhone, String Email, String SignScan, String cardMethod) {
        String xml = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("Return");
            rootElement.setAttribute("MsgType", "Confirm");
            rootElement.setAttribute("MsgNum", MsgNum);
            doc.appendChild(rootElement);
            Element phoneIMEI = doc.createElement("PhoneIMEI");
            rootElement.appendChild(phoneIMEI);
            phoneIMEI.appendChild(doc.createTextNode(PhoneIMEI));
            Element OpLoginE = doc.createElement("OpLogin");
            rootElement.appendChild(OpLoginE);
            OpLoginE.appendChild(doc.createTextNode(OpLogin));
            Element Sess = doc.createElement("Session");
            rootElement.appendChild(Sess);
            Sess.appendChild(doc.createTextNode(Session));
            Element operDay = doc.createElement("OperDayNum");
            rootElement.appendChild(operDay);
            operDay.appendChild(doc.createTextNode(OperDayNum));
            Element transNum = doc.createElement("TransNum");
            rootElement.appendChild(transNum);
            transNum.appendChild(doc.createTextNode(TransNum));
            Element confirmPhone = doc.createElement("ConfirmPhone");
            rootElement.appendChild(confirmPhone);
            confirmPhone.appendChild(doc.createTextNode(ConfirmPhone));
            Element email = doc.createElement("Email");
            rootElement.appendChild(email);
            email.appendChild(doc.createTextNode(Email));

            if (cardMethod != null && !"".equals(cardMethod)) {
                Element cardMethodE = doc.createElement("CardMethod");
                rootElement.appendChild(cardMethodE);
                cardMethodE.appendChild(doc.createTextNode(cardMethod));
            }

            // SignScan is the one element here appended without any check on its argument.
            Element signScan = doc.createElement("SignScan");
            rootElement.appendChild(signScan);
            signScan.appendChild(doc.createTextNode(SignScan));

            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xml = sw.toString();
            CustomLog.d("xml", "xml string " + xml);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return xml != null ? xml : "";
    }

    // trackLen and panData are not included in the request
    public static String reconOrigTrans(String MsgNum, String PhoneIMEI, String OpLogin,
                                        String Session, String OperDayNum, String TransNum, String PAN,
                                        String expDate, String trackLen, String origTransNum, String transAmountOrig,
                                        String cardHolderName, String Email, String TransServerTime,
                                        String transGeoCoord, String panData, String trackData, String ksn,
                                        String ConfirmPhone, String SignScan) {
        // Builds the Reconciliation request with MsgType DetailNotification for one original
        // transaction. PAN comes from the PAN argument, OrigTransNum from origTransNum and
        // TransAmount from transAmountOrig. TrackLen is derived as half the trackData length and
        // stays empty when trackData is null. KSN, ExpDate, CardHolderName, TransServerTime,
        // TransGeoCoord, ConfirmPhone, Email and SignScan are written as given with no null
        // checks.
        String xml = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("Reconciliation");
            rootElement.setAttribute("MsgType", "DetailNotification");
            rootElement.setAttribute("MsgNum", MsgNum);
            doc.appendChild(rootElement);
            Element phoneIMEI = doc.createElement("PhoneIMEI");
            rootElement.appendChild(phoneIMEI);
            phoneIMEI.appendChild(doc.createTextNode(PhoneIMEI));
            Element OpLoginE = doc.createElement("OpLogin");
            rootElement.appendChild(OpLoginE);
            OpLoginE.appendChild(doc.createTextNode(OpLogin));
            Element Sess = doc.createElement("Session");
            rootElement.appendChild(Sess);
            Sess.appendChild(doc.createTextNode(Session));
            Element OperDayNumE = doc.createElement("OperDayNum");
            rootElement.appendChild(OperDayNumE);
            OperDayNumE.appendChild(doc.createTextNode(OperDayNum));
            Element TransNumE = doc.createElement("TransNum");
            rootElement.appendChild(TransNumE);
            TransNumE.appendChild(doc.createTextNode(TransNum));
            Element cardPan = doc.createElement("PAN");
            rootElement.appendChild(cardPan);
            cardPan.appendChild(doc.createTextNode(PAN));
            Element oriTransNumE = doc.createElement("OrigTransNum");
            rootElement.appendChild(oriTransNumE);
            oriTransNumE.appendChild(doc.createTextNode(origTransNum));
            Element TransAmountE = doc.createElement("TransAmount");
            rootElement.appendChild(TransAmountE);
            TransAmountE.appendChild(doc.createTextNode(transAmountOrig));
            Element trackDataE = doc.createElement("TrackData");
            rootElement.appendChild(trackDataE);
            if (trackData != null) {
                trackDataE.appendChild(doc.createTextNode(trackData));
            }
            Element TrackLenE = doc.createElement("TrackLen");
            rootElement.appendChild(TrackLenE);
            // The trackLen argument is not consulted. A 76-character trackData yields "38", and a
            // null trackData leaves TrackLen empty rather than "0".
            if (trackData != null) {
                TrackLenE.appendChild(doc.createTextNode(Integer.toString(trackData.length() / 2)));
            }
            Element KSNE = doc.createElement("KSN");
            rootElement.appendChild(KSNE);
            KSNE.appendChild(doc.createTextNode(ksn));
            Element ExpDateE = doc.createElement("ExpDate");
            rootElement.appendChild(ExpDateE);
            ExpDateE.appendChild(doc.createTextNode(expDate));
            Element CardHolderE = doc.createElement("CardHolderName");
            rootElement.appendChild(CardHolderE);
            CardHolderE.appendChild(doc.createTextNode(cardHolderName));
            Element TransServerTimeE = doc.createElement("TransServerTime");
            rootElement.appendChild(TransServerTimeE);
            TransServerTimeE.appendChild(doc.createTextNode(TransServerTime));
            Element TransGeoCoordE = doc.createElement("TransGeoCoord");
            rootElement.appendChild(TransGeoCoordE);
            TransGeoCoordE.appendChild(doc.createTextNode(transGeoCoord));
            Element confirmPhone = doc.createElement("ConfirmPhone");
            rootElement.appendChild(confirmPhone);
            confirmPhone.appendChild(doc.createTextNode(ConfirmPhone));
            Element email = doc.createElement("Email");
            rootElement.appendChild(email);
            email.appendChild(doc.createTextNode(Email));
            Element signScan = doc.createElement("SignScan");
            rootElement.appendChild(signScan);
            signScan.appendChild(doc.createTextNode(SignScan));

            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xml = sw.toString();
            CustomLog.d("return", "return xml " + xml);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return xml != null ? xml : "";
    }

    /**
     * Builds the Reconciliation request with MsgType FinalNotification, which carries only
     * PhoneIMEI, OpLogin, Session, OperDayNum, TransNum and Lang. With reconciliationPerm and
     * reconOrigTrans it makes up the three Reconciliation variants, which differ by MsgType.
     */
    public static String reconFinish(String MsgNum, String PhoneIMEI, String OpLogin,
                                     String Session, String OperDayNum, String TransNum) {
        String xml = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("Reconciliation");
            rootElement.setAttribute("MsgType", "FinalNotification");
            rootElement.setAttribute("MsgNum", MsgNum);
            doc.appendChild(rootElement);
            Element phoneIMEI = doc.createElement("PhoneIMEI");
            rootElement.appendChild(phoneIMEI);
            phoneIMEI.appendChild(doc.createTextNode(PhoneIMEI));
            Element OpLoginE = doc.createElement("OpLogin");
            rootElement.appendChild(OpLoginE);
            OpLoginE.appendChild(doc.createTextNode(OpLogin));
            Element Sess = doc.createElement("Session");
            rootElement.appendChild(Sess);
            Sess.appendChild(doc.createTextNode(Session));
            Element OperDayNumE = doc.createElement("OperDayNum");
            rootElement.appendChild(OperDayNumE);
            OperDayNumE.appendChild(doc.createTextNode(OperDayNum));
            Element TransNumE = doc.createElement("TransNum");
            rootElement.appendChild(TransNumE);
            TransNumE.appendChild(doc.createTextNode(TransNum));

            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xml = sw.toString();
            CustomLog.d("return", "return xml " + xml);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return xml != null ? xml : "";
    }

    /**
     * Builds the GetStepParams request. OpLogin comes before PhoneIMEI here, the reverse of most
     * builders, followed by Session, TypeWorkFlow and Step, all written without null checks. A
     * Catalogs element with a single Catalog child is always added with fixed attribute values;
     * parseXml's Catalogs branch reads a reply's first Catalogs child into items.
     */
    public static String composeGetStepParams(String msgNum, String opLogin, String phoneIMEI, String session, String step, String typeWorkFlow) {
        String xml = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("GetStepParams");
            rootElement.setAttribute("MsgNum", msgNum);
            rootElement.setAttribute("MsgType", "Request");
            doc.appendChild(rootElement);

            // One local variable, els, is reused for each simple element. Each createElement gives
            // a new node, so reassigning the variable does not affect elements already appended.
            Element els = doc.createElement("OpLogin");
            rootElement.appendChild(els);
            els.appendChild(doc.createTextNode(opLogin));

            els = doc.createElement("PhoneIMEI");
            rootElement.appendChild(els);
            els.appendChild(doc.createTextNode(phoneIMEI));

            els = doc.createElement("Session");
            rootElement.appendChild(els);
            els.appendChild(doc.createTextNode(session));

            els = doc.createElement("TypeWorkFlow");
            rootElement.appendChild(els);
            els.appendChild(doc.createTextNode(typeWorkFlow));

            els = doc.createElement("Step");
            rootElement.appendChild(els);
            els.appendChild(doc.createTextNode(step));

            els = doc.createElement("Catalogs");
            rootElement.appendChild(els);

            Element catalog = doc.createElement("Catalog");
            els.appendChild(catalog);

            // The attributes are set after Catalog is attached; the order makes no difference
            // because the tree is serialized only at the end.
            catalog.setAttribute("nm", "TYPE_OF_NUMDOC");
            catalog.setAttribute("version", "0");
            catalog.setAttribute("pkgSize", "100");

            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xml = sw.toString();

            CustomLog.d("wfl", "GetStepParams xml " + xml);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return xml != null ? xml : "";
    }

    /**
     * Builds the SetStepParams request. PhoneIMEI, Session and TypeWorkFlow are always written,
     * while OpLogin, Step, OperDayNum and TransNum appear only when non-null. A Params element is
     * always present and gets one Param child, with an nm attribute from the name, for each entry
     * whose value is neither null nor "". paramsl itself must not be null, since the loop would
     * throw an exception these catch blocks do not cover.
     */
    public static String composeSetStepParams(String msgNum, String opLogin,
                                              String phoneIMEI, String session, String step, String typeWorkFlow,
                                              String operDayNum, String transNum, List<Param> paramsl) {
        String xml = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("SetStepParams");
            rootElement.setAttribute("MsgNum", msgNum);
            rootElement.setAttribute("MsgType", "Request");
            doc.appendChild(rootElement);

            Element els;
            // els is declared without a value and assigned before each use; skipping OpLogin does
            // not leave a stale element in it.
            if (opLogin != null) {
                els = doc.createElement("OpLogin");
                rootElement.appendChild(els);
                els.appendChild(doc.createTextNode(opLogin));
            }

            els = doc.createElement("PhoneIMEI");
            rootElement.appendChild(els);
            els.appendChild(doc.createTextNode(phoneIMEI));

            els = doc.createElement("Session");
            rootElement.appendChild(els);
            els.appendChild(doc.createTextNode(session));

            els = doc.createElement("TypeWorkFlow");
            rootElement.appendChild(els);
            els.appendChild(doc.createTextNode(typeWorkFlow));

            if (step != null) {
                els = doc.createElement("Step");
                rootElement.appendChild(els);
                els.appendChild(doc.createTextNode(step));
            }

            if (operDayNum != null) {
                els = doc.createElement("OperDayNum");
                rootElement.appendChild(els);
                els.appendChild(doc.createTextNode(operDayNum));
            }

            if (transNum != null) {
                els = doc.createElement("TransNum");
                rootElement.appendChild(els);
                els.appendChild(doc.createTextNode(transNum));
            }

            // Params is appended before the loop, so it exists even when no entry passes the value
            // check.
            Element elsparams = doc.createElement("Params");
            rootElement.appendChild(elsparams);

            // Entries with a missing or empty value are skipped, so for entries A="x", B="" and
            // C=null only one Param, named A with text x, is written; when every entry is skipped,
            // Params stays empty but present.
            for (Param param : paramsl) {
                String tValue = param.getValue();
                if (tValue == null || tValue.equals("")) {
                    continue;
                }

                Element param_ = doc.createElement("Param");
                param_.setAttribute("nm", param.getName());
                param_.appendChild(doc.createTextNode(param.getValue()));
                elsparams.appendChild(param_);
            }

            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xml = sw.toString();
            CustomLog.d("wfl", "SetStepParams xml " + xml);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return xml != null ? xml : "";
    }

    /**
     * Builds the GetFirmware request. After PhoneIMEI, OpLogin and Session it writes FirmwareId
     * from idFirm, FileName from typeFr, Position from position and MaxSize from maxFirmSize, each
     * number as decimal text. idFirm 7, position 0 and maxFirmSize 65536 give "7", "0" and
     * "65536". Nothing here checks that position or size is non-negative.
     */
    public static String getFirmwareUpdate(String MsgNum, String sessionStr, String login, String phoneImei, int idFirm, String typeFr, int position, long maxFirmSize) {
        String xml = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("GetFirmware");
            rootElement.setAttribute("MsgType", "Request");
            rootElement.setAttribute("MsgNum", MsgNum);
            doc.appendChild(rootElement);
            Element phoneIMEIE = doc.createElement("PhoneIMEI");
            rootElement.appendChild(phoneIMEIE);
            phoneIMEIE.appendChild(doc.createTextNode(phoneImei));
            Element OpLogin = doc.createElement("OpLogin");
            rootElement.appendChild(OpLogin);
            OpLogin.appendChild(doc.createTextNode(login));
            Element session = doc.createElement("Session");
            rootElement.appendChild(session);
            session.appendChild(doc.createTextNode(sessionStr));

            Element FirmwareId = doc.createElement("FirmwareId");
            rootElement.appendChild(FirmwareId);
            FirmwareId.appendChild(doc.createTextNode(Integer.toString(idFirm)));

            Element FileName = doc.createElement("FileName");
            rootElement.appendChild(FileName);
            FileName.appendChild(doc.createTextNode(typeFr));

            Element Position = doc.createElement("Position");
            rootElement.appendChild(Position);
            Position.appendChild(doc.createTextNode(Integer.toString(position)));

            Element MaxSize = doc.createElement("MaxSize");
            rootElement.appendChild(MaxSize);
            // Concatenating with "" turns the long into its decimal text, the same result as
            // Long.toString.
            MaxSize.appendChild(doc.createTextNode("" + maxFirmSize));

            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xml = sw.toString();
            CustomLog.d("ekv", "xml is " + xml);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        return xml != null ? xml : "";
    }

    /**
     * Parses a reply and returns its simple fields. InternetReader.getDomElement turns the text
     * into a Document, the first element named typeRequest is taken, and each of its direct
     * children is handled by name. Some names update Config, the static lists or the key store;
     * every name outside the else-if chain is copied into the returned ContentValues under its own
     * tag name. Any exception ends the walk, and a ResultCode of "101" with "Unsupported server
     * method" is filled in whenever none was found.
     */
    public static ContentValues parseXml(String responseString, String typeRequest) {
        ContentValues cv = new ContentValues();
        try {
            // When getDomElement returns null, all handling is skipped, so cv stays empty and only
            // the default ResultCode pair is returned.
            Document doc = InternetReader.getDomElement(responseString);
            if (doc != null) {
                // getElementsByTagName searches the whole document in document order, so the
                // element used is the first match at any depth. If typeRequest names no element,
                // the loop below never runs.
                NodeList nl = doc.getElementsByTagName(typeRequest);
                if (nl != null) {
                    if (nl.getLength() > 0) {
                        Node node = nl.item(0);
                        NodeList nodes = node.getChildNodes();
                        Node node2;
                        // regex and info live outside the loop, so the two password-rule children
                        // can arrive in either order and in different iterations.
                        String regex = "";
                        String info = "";
                        // The loop visits every direct child node, including text between
                        // elements; such nodes match none of the names and reach the final else.
                        for (int i = 0; i < nodes.getLength(); i++) {
                            // SessionTimeout has its own if, outside the else-if chain below, so
                            // it also falls into the final else and is copied into cv; the same
                            // holds for ServerTime, Pwd_complexity_reg, Pwd_complexity_info and
                            // SSLCerts. Each child's text is parsed as an integer and passed to
                            // MasterForm.restartService multiplied by 100, so "5" gives 500. Text
                            // that is not a number throws, and the outer catch ends the walk.
                            if(nodes.item(i).getNodeName().equals("SessionTimeout")){
                                for(int j = 0; j < nodes.item(i).getChildNodes().getLength(); j++) {
                                    int min = Integer.valueOf(nodes.item(i).getChildNodes().item(j).getTextContent());
                                    MasterForm.restartService(min*100);
                                }
                            }
                            if (nodes.item(i).getNodeName().equals("ServerTime")) {
                                // The text of ServerTime's first child goes to
                                // Config.managerFwHandler. An element with no children makes
                                // item(0) null, and the resulting exception ends the walk through
                                // the outer catch.
                                Config.managerFwHandler.setServerTime(nodes.item(i).getChildNodes().item(0).getTextContent());
                            }
                            if (nodes.item(i).getNodeName().equals("Pwd_complexity_reg")) {
                                regex = nodes.item(i).getChildNodes().item(0).getTextContent();
                            }
                            if (nodes.item(i).getNodeName().equals("Pwd_complexity_info")) {
                                info = nodes.item(i).getChildNodes().item(0).getTextContent();
                            }
                            // The check runs on every iteration, so once both values have been
                            // seen, the pattern and its description are saved at that child and
                            // again at each later child of the reply.
                            if (!"".equals(regex) && !"".equals(info)) {
                                ControlRegularExpressions controlRegularExpressions = new ControlRegularExpressions(regex, info);
                                controlRegularExpressions.SavePwd(MasterForm.getContext());
                            }
                            // For each Cert child, the certificate text is added once per
                            // attribute the element carries, with that attribute's value as the
                            // first argument of addNewCertificateInStore. A Cert with one
                            // attribute is added once; one with no attributes is skipped. The
                            // collected texts then go to saveOrNoNewSert together with the
                            // application context.
                            if(nodes.item(i).getNodeName().equals("SSLCerts")){
                                KeyStoreInit keyStoreInit = new KeyStoreInit();
                                ArrayList<String> certificates = new ArrayList<String>();
                                for(int j = 0; j < nodes.item(i).getChildNodes().getLength(); j++){
                                    node2 = nodes.item(i).getChildNodes().item(j);
                                    if(node2 != null && node2.getNodeName().equals("Cert")){
                                        NamedNodeMap nodeMap = node2.getAttributes();
                                        if(nodeMap != null){
                                            for(int k = 0; k < nodeMap.getLength(); k++){
                                                final String name = nodeMap.item(k).getNodeName();
                                                final String value = nodeMap.item(k).getNodeValue();
                                                final String textContent = node2.getTextContent();
                                                if(name != null){
                                                    certificates.add(node2.getTextContent());
                                                    keyStoreInit.addNewCertificateInStore(value, node2.getTextContent());
                                                }
                                            }
                                        }
                                    }
                                }
                                keyStoreInit.saveOrNoNewSert(MasterForm.getContext(), certificates);
                            }

                            // Trans is flattened into one string: each child's text is followed by
                            // "}}", so children with text "a" and "b" give "a}}b}}". Text nodes
                            // between elements count as children too, so kept whitespace adds its
                            // own "}}"-terminated piece. Because Trans is handled here, the final
                            // else does not copy it again.
                            if (nodes.item(i).getNodeName().equals("Trans")) {
                                String resStr = "";
                                for (int j = 0; j < nodes.item(i).getChildNodes().getLength(); j++) {
                                    resStr += nodes.item(i).getChildNodes().item(j).getTextContent() + "}}";
                                }
                                CustomLog.d("ekv", "resStr " + resStr);
                                cv.put("Trans", resStr);
                            } else if (nodes.item(i).getNodeName().equals("Firmwares")) {
                                // Firmware entries are parsed by FirmWareXml from the raw child
                                // nodes and handed to Config.managerFwHandler; nothing from this
                                // branch goes into cv.
                                FirmWareXml firmWareXml = new FirmWareXml(nodes.item(i).getChildNodes());
                                List<Firmware> firmwares = firmWareXml.parseResponse();
                                Config.managerFwHandler.setFirmWares(firmwares);
                            } else if(nodes.item(i).getNodeName().equals("WorkFlow")){
                                for(int k = 0; k < nodes.item(i).getChildNodes().getLength(); k++){
                                    node2 = nodes.item(i).getChildNodes().item(k);
                                    if(node2 == null){
                                        continue;
                                    }

                                    String name = node2.getNodeName();
                                    if(node2.getNodeName().equals("Payment")){
                                        NamedNodeMap nodeMap = node2.getAttributes();
                                        if (nodeMap != null) {
                                            for (int j = 0; j < nodeMap.getLength(); j++) {
                                                String nodeName = nodeMap.item(j).getNodeName();
                                                String value = nodeMap.item(j).getNodeValue();

                                                if (name != null && nodeName != null) {
                                                    if (name.equals("Payment")) {
                                                        if (nodeName.equals("fstep")) {
                                                            Config.paymentWorkFlow = value;
                                                        }

                                                    }

                                                }
                                            }
                                        }

                                        for(int j = 0; j < node2.getChildNodes().getLength(); j++){
                                            Node node3 = node2.getChildNodes().item(j);
                                            if (node3 == null) {
                                                continue;
                                            }
                                            NamedNodeMap nodeMap2 = node3.getAttributes();
                                            if (nodeMap2 == null) {
                                                continue;
                                            }
                                            for(int z = 0; z < nodeMap2.getLength(); z++){
                                                String nodeName = nodeMap2.item(z).getNodeName();
                                                String value = nodeMap2.item(z).getNodeValue();
                                                if(node3.getNodeName().equals("Catalogs") &&
                                                        nodeName.equals("count")) {

                                                    int itemCount = 0;
                                                    try {
                                                        itemCount = Integer.parseInt(value);
                                                    } catch (Exception e) {
                                                        // keep the default
                                                    }
                                                    if (itemCount > 0) {
                                                        for(int x = 0; x < node3.getChildNodes().getLength(); x++){
                                                            node3.getChildNodes().item(x).getAttributes();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }else if(node2.getNodeName().equals("Register")) {
                                        NamedNodeMap nodeMap = node2.getAttributes();
                                        if (nodeMap != null) {
                                            for (int j = 0; j < nodeMap.getLength(); j++) {
                                                String nodeName = nodeMap.item(j).getNodeName();
                                                String value = nodeMap.item(j).getNodeValue();

                                                if (name != null && nodeName != null) {
                                                    if (name.equals("Register")) {
                                                        if (nodeName.equals("fstep")) {
                                                            Config.registerWorkFlow = value;
                                                        }

                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (nodes.item(i).getNodeName().equals("Params")) {
                                // A new list replaces params as soon as the element is seen. nm
                                // sets the name, and mask, default, hint and caption set their
                                // namesakes. needs "Denied" disables the parameter and clears
                                // mandatory, needs "Optional" clears mandatory and sets optional,
                                // and any other needs value leaves Param's own defaults. Unknown
                                // attribute names are ignored.
                                params = new ArrayList<Param>();
                                for(int j = 0; j < nodes.item(i).getChildNodes().getLength(); j++){
                                    node2 = nodes.item(i).getChildNodes().item(j);
                                    if(node2 != null){
                                        Param param = new Param();
                                        NamedNodeMap nodeMap = node2.getAttributes();
                                        if(nodeMap != null){
                                            for(int k = 0; k < nodeMap.getLength(); k++){
                                                final String name = nodeMap.item(k).getNodeName();
                                                final String value = nodeMap.item(k).getNodeValue();
                                                if(name.equals("nm")){
                                                    param.setName(value);
                                                }else if(name.equals("needs")){
                                                    if(value.equals("Denied")){
                                                        param.setEnabled(false);
                                                        param.setMandatory(false);
                                                    }else if(value.equals("Optional")){
                                                        param.setMandatory(false);
                                                        param.setOptional(true);
                                                    }
                                                }else if(name.equals("mask")){
                                                    param.setMask(value);
                                                }else if(name.equals("default")){
                                                    param.setDefaultValue(value);
                                                }else if(name.equals("hint")){
                                                    param.setHint(value);
                                                }else if(name.equals("caption")){
                                                    param.setCaption(value);
                                                }
                                            }
                                        }
                                        params.add(param);
                                    }
                                }
                            } else if (nodes.item(i).getNodeName().equals("Catalogs")) {

                                // Only the first child of Catalogs is read, and its children are
                                // the entries. If that first child has none, for example when it
                                // is a text node, the branch is skipped and items keeps its
                                // previous list. A Catalogs element with no children at all makes
                                // item(0) null, and the exception ends the walk.
                                NodeList list = nodes.item(i).getChildNodes().item(0).getChildNodes();
                                if(list == null || list.getLength() <= 0)
                                    continue;
                                // items is replaced only after the entry list proved non-empty, so
                                // a reply with an empty catalog does not wipe the previous one.
                                items = new ArrayList<Item>();
                                for(int j = 0; j < list.getLength(); j++){
                                    node2 = list.item(j);
                                    if(node2 == null)
                                        continue;
                                    Item item = new Item();
                                    NamedNodeMap nodeMap = node2.getAttributes();
                                    // Child nodes without attributes, such as text between
                                    // elements, are skipped and do not become Items.
                                    if(nodeMap == null)
                                        continue;
                                    for(int k = 0; k < nodeMap.getLength(); k++){
                                        final String name = nodeMap.item(k).getNodeName();
                                        final String value = nodeMap.item(k).getNodeValue();
                                        // type, fixnum and mask are stored directly. isyear sets
                                        // the year flag only for the exact text "1", and
                                        // len_dep_num is stored only when it parses to a positive
                                        // number, so "0", "-3" or "abc" leave Item's default.
                                        if(name.equals("type")){
                                            item.setType(value);
                                        }else if(name.equals("fixnum")){
                                            item.setFixNum(value);
                                        }else if(name.equals("isyear")){
                                            if(value.equals("1"))
                                                item.setYear(true);
                                        }else if(name.equals("len_dep_num")){
                                            int lenDepnum = 0;
                                            try {
                                                lenDepnum = Integer.parseInt(value);
                                            }
                                            catch (Exception e) {
                                                // keep the default
                                            }
                                            if (lenDepnum > 0) {
                                                item.setLenDepNum(lenDepnum);
                                            }
                                        }else if(name.equals("mask")){
                                            item.setMask(value);
                                        }
                                    }
                                    items.add(item);
                                }
                            } else if (nodes.item(i).getNodeName().equals("Access")) {
                                NodeList nodeList = nodes.item(i).getChildNodes();
                                if (nodeList != null && nodeList.getLength() > 0) {
                                    for (int j = 0; j < nodeList.getLength(); j++) {
                                        node2 = nodeList.item(j);
                                        if (node2 == null)
                                            continue;
                                        NamedNodeMap nodeMap = node2.getAttributes();
                                        if (nodeMap == null)
                                            continue;
                                        for (int k = 0; k < nodeMap.getLength(); k++) {
                                            final String name = nodeMap.item(k).getNodeName();
                                            final String value = nodeMap.item(k).getNodeValue();
                                            final String textContent = node2.getTextContent();
                                            int flag = 0;
                                            if (textContent.equals("1")) {
                                                flag = 1;
                                            } else {
                                                flag = 0;
                                            }
                                            if (name.equals("nm")) {
                                                if (value.equals("Payment")) {
                                                    Config.processes.payment = flag;
                                                } else if (value.equals("Refund")) {
                                                    Config.processes.refund = flag;
                                                } else if (value.equals("Reversal")) {
                                                    Config.processes.reversal = flag;
                                                } else if (value.equals("AddReader")) {
                                                    Config.processes.addReader = flag;
                                                } else if (value.equals("CloseDay")) {
                                                    Config.processes.closeDay = flag;
                                                } else if (value.equals("PartRefund")) {
                                                    Config.processes.partRefund = flag;
                                                } else if (value.equals("Cash")) {
                                                    Config.processes.payCash = flag;
                                                } else if (value.equals("AddPrinter")) {
                                                    Config.processes.addPrinter = flag;
                                                } else if (value.equals("FuncPrinter")) {
                                                    Config.processes.funcPrinter = flag;
                                                }
                                                // The check runs after every attribute, so once
                                                // AddPrinter is 1, FuncPrinter ends as 1 even if a
                                                // FuncPrinter entry with "0" comes later in the same
                                                // reply.
                                                if(Config.processes.addPrinter == 1)
                                                    Config.processes.funcPrinter = 1;
                                            }
                                        }
                                    }
                                }
                            } else if (nodes.item(i).getNodeName().equals("Valuta")) {
                                // A new Currency is built from the Valuta attributes, matched
                                // case-insensitively, and replaces Config.currency; absent
                                // attributes keep Currency's own defaults. The code is left-padded
                                // with zeros to four characters: "5" becomes "0005", "43" becomes
                                // "0043" and "643" becomes "0643". A code of four or more
                                // characters, or an empty one, is kept as sent. paymentXml later
                                // trims a four-character code back to three.
                                NamedNodeMap nodeMap = nodes.item(i).getAttributes();
                                if (nodeMap != null) {
                                    Currency currency = new Currency();
                                    for (int j = 0; j < nodeMap.getLength(); j++) {
                                        final String name = nodeMap.item(j).getNodeName();
                                        final String value = nodeMap.item(j).getNodeValue();
                                        if ("code".equalsIgnoreCase(name)) {
                                            if (value != null) {
                                                if (value.length() == 1) {
                                                    currency.setCode("000" + value);
                                                } else if (value.length() == 2) {
                                                    currency.setCode("00" + value);
                                                } else if (value.length() == 3) {
                                                    currency.setCode("0" + value);
                                                } else {
                                                    currency.setCode(value);
                                                }
                                            }
                                        } else if ("exp".equalsIgnoreCase(name)) {
                                            if (value != null) {
                                                // exp defaults to 2 and keeps that value when the
                                                // attribute is not an integer, so "x" stores 2 while
                                                // "0" stores 0.
                                                int exp = 2;
                                                try {
                                                    exp = Integer.parseInt(value);
                                                } catch (Exception e) {
                                                    // keep the default
                                                }
                                                currency.setExponent(exp);
                                            }
                                        } else if ("nm".equalsIgnoreCase(name)) {
                                            if (value != null) {
                                                currency.setName(value);
                                            }
                                        } else if ("snm".equalsIgnoreCase(name)) {
                                            if (value != null) {
                                                currency.setShortName(value);
                                            }
                                        }
                                    }
                                    Config.currency = currency;
                                }
                            } else if (nodes.item(i).getNodeName().equals("PaymentAdvice")) {
                                // The first child's text selects Config.processes.paymentAdvice:
                                // "ALWAYS" or "" gives 1, "NEVER" gives 0, "9F27" gives 2, and any
                                // other text leaves the previous value. An element with no
                                // children skips this branch, so an empty PaymentAdvice element
                                // does not reset the setting.
                                NodeList nodeList = nodes.item(i).getChildNodes();
                                if (nodeList != null &&
                                        nodeList.item(0) != null &&
                                        nodeList.item(0).getTextContent() != null) {
                                    final String name = nodeList.item(0).getTextContent();
                                    if (nodeList.item(0).getTextContent() != null) {
                                        String value = nodeList.item(0).getTextContent();
                                        if (value.equals("ALWAYS") || value.equals("")) {
                                            Config.processes.paymentAdvice = 1;
                                        }

                                        if (value.equals("NEVER")) {
                                            Config.processes.paymentAdvice = 0;
                                        }

                                        if (value.equals("9F27")) {
                                            Config.processes.paymentAdvice = 2;
                                        }
                                    }
                                }
                            } else if (nodes.item(i).getNodeName().equals("Readers")) {
                                // A new readers list is created when Readers has at least one
                                // child node, and each child with attributes becomes a Reader. tpk
                                // and kcv are also copied into Config.keyTpk and Config.keyKcv, so
                                // with several readers those fields end up holding the last
                                // reader's values. A non-empty cc is stored with a leading "0" in
                                // both the reader and Config.countryCode, so "643" becomes "0643".
                                // An empty cc takes the current Config.countryCode, which may come
                                // from an earlier reader.
                                final NodeList nodeList = nodes.item(i).getChildNodes();
                                if (nodeList != null && nodeList.getLength() > 0) {
                                    readers = new ArrayList<Reader>();
                                    for (int j = 0; j < nodeList.getLength(); j++) {
                                        node2 = nodeList.item(j);
                                        if (node2 != null) {
                                            Reader reader = new Reader();
                                            NamedNodeMap nodeMap = node2.getAttributes();
                                            if (nodeMap != null) {
                                                for (int k = 0; k < nodeMap.getLength(); k++) {
                                                    final String name = nodeMap.item(k).getNodeName();
                                                    final String value = nodeMap.item(k).getNodeValue();
                                                    final String textContent = node2.getTextContent();
                                                    if (name.equalsIgnoreCase("rnm")) {
                                                        reader.readerName(value);
                                                    } else if (name.equalsIgnoreCase("rtp")) {
                                                        // rtp and tpcl go through the enums' getByCode
                                                        // lookups; the other reader attributes are stored as
                                                        // the raw strings.
                                                        reader.readerType(ReaderType.getByCode(value));
                                                    } else if (name.equalsIgnoreCase("rnum")) {
                                                        reader.readerNumber(value);
                                                    } else if (name.equalsIgnoreCase("tpk")) {
                                                        reader.terminalPinKey(value);
                                                        Config.keyTpk = value;
                                                    } else if (name.equalsIgnoreCase("kcv")) {
                                                        reader.keyCheckValue(value);
                                                        Config.keyKcv = value;
                                                    } else if (name.equalsIgnoreCase("info")) {
                                                        reader.info(value);
                                                    } else if (name.equalsIgnoreCase("tc")) {
                                                        reader.terminalCapabilities(value);
                                                    } else if (name.equalsIgnoreCase("tcr")) {
                                                        reader.terminalCapabilitiesForRefund(value);
                                                    } else if (name.equalsIgnoreCase("cc")) {
                                                        if (value != null) {
                                                            if (value.length() > 0) {
                                                                reader.countryCode("0" + value);
                                                                Config.countryCode = "0" + value;
                                                            } else {
                                                                reader.countryCode(Config.countryCode);
                                                            }
                                                        } else {
                                                            reader.countryCode(Config.countryCode);
                                                        }

                                                    } else if (name.equalsIgnoreCase("tpcl")) {
                                                        if(value != null)
                                                            reader.contactlessType(ContactlessType.getByCode(value));
                                                    }
                                                }

                                                // The nested elements are reached by looking up
                                                // Readers again in the whole document and taking its
                                                // child at index j. This lines up with node2 only
                                                // when the first Readers element in the document is
                                                // the one this loop walks.
                                                NodeList listTmpReader = doc.getElementsByTagName("Readers");
                                                if(listTmpReader != null && listTmpReader.getLength() > 0){
                                                    NodeList tmpNodeList = listTmpReader.item(0).getChildNodes().item(j).getChildNodes();
                                                    // A fresh XmlCnlsParser per reader gathers that
                                                    // reader's CNLS elements and applies them with
                                                    // addLimitsInReader after the loop. listPK and
                                                    // listAPID stay null until the first aid or APID
                                                    // element is met.
                                                    XmlCnlsParser cnlsParser = new XmlCnlsParser();
                                                    ArrayList<PublicKey> listPK = null;
                                                    ArrayList<AppId> listAPID = null;

                                                    for(int k = 0; k < tmpNodeList.getLength(); k++){
                                                        String tagName = tmpNodeList.item(k).getNodeName();
                                                        PublicKey publicKey = null;
                                                        AppId appId = null;

                                                        // Each aid element becomes a PublicKey from the
                                                        // attributes id, capki, pk and expn. Each APID
                                                        // element becomes an AppId from RID, PIX, TAV, LAV,
                                                        // PIDX, ASF, TP, TC, TCR, T9F1D and TLV. Names are
                                                        // matched case-insensitively, and values pass
                                                        // through unchanged except TP, which goes through
                                                        // AppIdType.getByCode.
                                                        if("aid".equals(tagName) ||
                                                                "APID".equals(tagName)){
                                                            if("aid".equals(tagName)) {
                                                                if (listPK == null)
                                                                    listPK = new ArrayList<>();
                                                            }else{
                                                                if(listAPID == null)
                                                                    listAPID = new ArrayList<AppId>();
                                                            }

                                                            Node node1 = tmpNodeList.item(k);
                                                            if(node1 != null) {
                                                                NamedNodeMap namedNodeMap = node1.getAttributes();
                                                                if("aid".equals(tagName)){
                                                                    publicKey = new PublicKey();
                                                                }else{
                                                                    appId = new AppId();
                                                                }
                                                                if(namedNodeMap != null){
                                                                    for(int x = 0; x < namedNodeMap.getLength(); x++){
                                                                        String tagName1 = namedNodeMap.item(x).getNodeName();
                                                                        String tagValue = namedNodeMap.item(x).getNodeValue();
                                                                        if("aid".equals(tagName)) {
                                                                            if (tagName1.equalsIgnoreCase("id")) {
                                                                                publicKey.applicationId(tagValue);
                                                                            }
                                                                            if (tagName1.equalsIgnoreCase("capki")) {
                                                                                publicKey.keyIndex(tagValue);
                                                                            }
                                                                            if (tagName1.equalsIgnoreCase("pk")) {
                                                                                publicKey.key(tagValue);
                                                                            }
                                                                            if (tagName1.equalsIgnoreCase("expn")) {
                                                                                publicKey.keyExponent(tagValue);
                                                                            }
                                                                        }else{
                                                                            if(tagName1.equalsIgnoreCase("RID")){
                                                                                appId.registeredAppProviderId(tagValue);
                                                                            }

                                                                            if(tagName1.equalsIgnoreCase("PIX")){
                                                                                appId.proprietaryAppIdExtension(tagValue);
                                                                            }

                                                                            if(tagName1.equalsIgnoreCase("TAV")){
                                                                                appId.terminalAppVersion(tagValue);
                                                                            }

                                                                            if(tagName1.equalsIgnoreCase("LAV")){
                                                                                appId.lowestSupportedICCAppVersion(tagValue);
                                                                            }

                                                                            if(tagName1.equalsIgnoreCase("PIDX")){
                                                                                appId.priorityIndex(tagValue);
                                                                            }

                                                                            if(tagName1.equalsIgnoreCase("ASF")){
                                                                                appId.appSelectionFlags(tagValue);
                                                                            }

                                                                            if(tagName1.equalsIgnoreCase("TP")){
                                                                                appId.type(AppIdType.getByCode(tagValue));
                                                                            }

                                                                            if(tagName1.equalsIgnoreCase("TC")){
                                                                                appId.terminalCapabilities(tagValue);
                                                                            }

                                                                            if(tagName1.equalsIgnoreCase("TCR")){
                                                                                appId.terminalCapabilitiesForRefund(tagValue);
                                                                            }

                                                                            if(tagName1.equalsIgnoreCase("T9F1D")){
                                                                                appId.terminalRiskManagementData(tagValue);
                                                                            }

                                                                            if(tagName1.equalsIgnoreCase("TLV")){
                                                                                appId.tlv(tagValue);
                                                                            }
                                                                        }
                                                                    }

                                                                    // contactless limits nested as LIMIT elements
                                                                    NodeList limitNodes = node1.getChildNodes();
                                                                    List<ContactlessLimit> limits = null;
                                                                    if (limitNodes != null) {
                                                                        for (int y = 0; y < limitNodes.getLength(); y++) {
                                                                            if (limitNodes.item(y).getNodeName().equals("LIMIT")) {
                                                                                if (limits == null)
                                                                                    limits = new ArrayList<>();
                                                                                Node limitNode = limitNodes.item(y);
                                                                                if (limitNode != null) {
                                                                                    ContactlessLimit limit = new ContactlessLimit();
                                                                                    NamedNodeMap limitAttributes = limitNode.getAttributes();
                                                                                    if (limitAttributes != null) {
                                                                                        for (int q = 0; q < limitAttributes.getLength(); q++) {
                                                                                            String limitName = limitAttributes.item(q).getNodeName();
                                                                                            String limitValue = limitAttributes.item(q).getNodeValue();
                                                                                            limitNode.getTextContent();
                                                                                            if (limitName.equalsIgnoreCase("T9F5A")) {
                                                                                                limit.tagT9F5A(limitValue);
                                                                                            } else if (limitName.equalsIgnoreCase("CTL")) {
                                                                                                limit.contactlessTransactionLimit(limitValue);
                                                                                            } else if (limitName.equalsIgnoreCase("CVMRL")) {
                                                                                                limit.cvmRequiredLimit(limitValue);
                                                                                            } else if (limitName.equalsIgnoreCase("CFL")) {
                                                                                                limit.contactlessFloorLimit(limitValue);
                                                                                            } else if (limitName.equalsIgnoreCase("CD3")) {
                                                                                                limit.currencyCode(limitValue);
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                    limits.add(limit);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                    if (appId != null)
                                                                        appId.contactlessLimits(limits);
                                                                }

                                                                // The new object is added even when its element had
                                                                // no attributes, so a bare aid or APID still
                                                                // produces an empty PublicKey or AppId entry.
                                                                if("aid".equals(tagName)){
                                                                    listPK.add(publicKey);
                                                                }else{
                                                                    listAPID.add(appId);
                                                                }
                                                            }
                                                        }
                                                        // CNLS elements are not parsed here; each is handed
                                                        // whole to the reader's XmlCnlsParser.
                                                        if("CNLS".equals(tagName)){
                                                            Node node1 = tmpNodeList.item(k);
                                                            cnlsParser.addLimit(node1);
                                                        }
                                                    }
                                                    // publicKeys and appIds are set only when at least
                                                    // one element of that kind was found, so a reader
                                                    // without them keeps whatever the Reader object
                                                    // starts with.
                                                    if(listPK != null)
                                                        reader.publicKeys(listPK);
                                                    if(listAPID != null)
                                                        reader.appIds(listAPID);

                                                    cnlsParser.addLimitsInReader(reader);
                                                }
                                                // The reader is added after its nested keys, app ids
                                                // and limits are attached, so each entry in readers
                                                // is complete when it is stored.
                                                readers.add(reader);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Every child name not handled by the else-if chain is stored in
                                // cv under its tag name, with its value taken from
                                // InternetReader.getValue on the first matched element; this
                                // includes SessionTimeout, ServerTime, the two password-rule names
                                // and SSLCerts. Two children with the same name write the same
                                // key, and the later put replaces the earlier one.
                                CustomLog.d("ekv", "ekv name " + nodes.item(i).getNodeName()
                                        + " length " + nodes.item(i).getChildNodes().getLength());
                                cv.put(nodes.item(i).getNodeName(), InternetReader.getValue((Element) nl.item(0), nodes.item(i).getNodeName()));
                                CustomLog.d("ekv", "name " + nodes.item(i).getNodeName() +
                                        " value " + InternetReader.getValue((Element) nl.item(0),
                                        nodes.item(i).getNodeName()));
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Any exception stops the walk at the current child. Values already put in cv, and
            // changes already made to Config and the static lists, stay in place.
            e.printStackTrace();
        }
        // ResultCode is filled in only when the reply did not supply one. A reply whose
        // typeRequest element was not found, or a walk that stopped before reaching ResultCode, is
        // reported to the caller as code "101".
        if(cv.getAsString("ResultCode") == null) {
            cv.put("ResultCode", "101");
            cv.put("ResultStr", "Unsupported server method");
        }
        return cv;
    }

    /**
     * Builds the Test request. Unlike openSessionXml, which reads Build itself, the phone model,
     * OS version and app version come from the caller and go in as given after PhoneIMEI; no login
     * or session is part of it.
     */
    public static String isSupportedXml(String imei, String MsgNum, String phoneModel, String OSVersion, String appVersion) {
        String xml = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("Test");
            rootElement.setAttribute("MsgType", "Request");
            rootElement.setAttribute("MsgNum", MsgNum);
            doc.appendChild(rootElement);
            Element phoneIMEIE = doc.createElement("PhoneIMEI");
            rootElement.appendChild(phoneIMEIE);
            phoneIMEIE.appendChild(doc.createTextNode(imei));
            Element PhoneModel = doc.createElement("PhoneModel");
            rootElement.appendChild(PhoneModel);
            PhoneModel.appendChild(doc.createTextNode(phoneModel));
            Element OSEl = doc.createElement("OSVersion");
            rootElement.appendChild(OSEl);
            OSEl.appendChild(doc.createTextNode(OSVersion));
            Element AppVersion = doc.createElement("AppVersion");
            rootElement.appendChild(AppVersion);
            AppVersion.appendChild(doc.createTextNode(appVersion));

            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xml = sw.toString();
            CustomLog.d("ekv", "xml is " + xml);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return xml != null ? xml : "";
    }

    /**
     * Builds the GetReader request: OpLogin, PhoneIMEI, Session, ReaderNumber and OTP, each copied
     * without a null check, then Lang. Here the reader number and OTP are parameters, whereas
     * registerXml reads its OTP from Config.
     */
    public static String getReaderXml(String MsgNum, String OpLogin, String Imei, String Session, String readerNumber, String otp) {
        String xml = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("GetReader");
            rootElement.setAttribute("MsgType", "Request");
            rootElement.setAttribute("MsgNum", MsgNum);
            doc.appendChild(rootElement);
            Element OpLoginE = doc.createElement("OpLogin");
            rootElement.appendChild(OpLoginE);
            OpLoginE.appendChild(doc.createTextNode(OpLogin));

            Element imei = doc.createElement("PhoneIMEI");
            rootElement.appendChild(imei);
            imei.appendChild(doc.createTextNode(Imei));

            Element Sess = doc.createElement("Session");
            rootElement.appendChild(Sess);
            Sess.appendChild(doc.createTextNode(Session));

            Element reader = doc.createElement("ReaderNumber");
            rootElement.appendChild(reader);
            reader.appendChild(doc.createTextNode(readerNumber));

            Element otpE = doc.createElement("OTP");
            rootElement.appendChild(otpE);
            otpE.appendChild(doc.createTextNode(otp));

            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xml = sw.toString();
            CustomLog.d("ekv", "xml is " + xml);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return xml != null ? xml : "";
    }

    /**
     * Builds the GetReaderFirst request, which carries no login or session: PhoneIMEI,
     * ReaderNumber, OTP, Info, Version, OS fixed to "ANDROID", then Lang. Info joins four caller
     * values with ", ", so model "M", manufacturer "V", h "H" and disp "D" give "M, V, H, D".
     * Unlike openSessionXml, nothing is read from Build and nothing is capitalized.
     */
    public static String getReaderFirstXml(String MsgNum, String imei, String readerNumber, String otp, String model,
                                           String manufacturer, String h, String disp, String versionApp) {
        String xml = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("GetReaderFirst");
            rootElement.setAttribute("MsgType", "Request");
            rootElement.setAttribute("MsgNum", MsgNum);
            doc.appendChild(rootElement);

            Element imei_ = doc.createElement("PhoneIMEI");
            rootElement.appendChild(imei_);
            imei_.appendChild(doc.createTextNode(imei));

            Element reader_ = doc.createElement("ReaderNumber");
            rootElement.appendChild(reader_);
            reader_.appendChild(doc.createTextNode(readerNumber));

            Element otp_ = doc.createElement("OTP");
            rootElement.appendChild(otp_);
            otp_.appendChild(doc.createTextNode(otp));

            Element info_ = doc.createElement("Info");
            rootElement.appendChild(info_);
            info_.appendChild(doc.createTextNode(model + ", " + manufacturer + ", " + h
                    + ", " + disp));

            Element version_ = doc.createElement("Version");
            rootElement.appendChild(version_);
            version_.appendChild(doc.createTextNode(versionApp));

            Element os_ = doc.createElement("OS");
            rootElement.appendChild(os_);
            os_.appendChild(doc.createTextNode("ANDROID"));

            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xml = sw.toString();
            CustomLog.d("ekv", "xml is " + xml);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return xml != null ? xml : "";
    }

    /**
     * Builds the AddReader request. ReaderKey, ReaderKeyChip, ReaderCount and ReaderSN appear only
     * when non-null, and FWVersion only when non-empty, as in registerXml. There is no OpPwd or
     * ReaderNumber, and OTP is a parameter written unconditionally after FWVersion rather than
     * read from Config.
     */
    public static String addReaderXml(String MsgNum, String imei, String login, String session,
                                      String readerKey, String readerKeyChip, String readerCount,
                                      String otp, String readerSN, String fwVersion) {
        String xml = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("AddReader");
            rootElement.setAttribute("MsgType", "Request");
            rootElement.setAttribute("MsgNum", MsgNum);
            doc.appendChild(rootElement);
            Element OpLoginE = doc.createElement("OpLogin");

            rootElement.appendChild(OpLoginE);
            OpLoginE.appendChild(doc.createTextNode(login));

            Element imei_ = doc.createElement("PhoneIMEI");
            rootElement.appendChild(imei_);
            imei_.appendChild(doc.createTextNode(imei));

            Element session_ = doc.createElement("Session");
            rootElement.appendChild(session_);
            session_.appendChild(doc.createTextNode(session));

            if (readerKey != null) {
                Element reader_ = doc.createElement("ReaderKey");
                rootElement.appendChild(reader_);
                reader_.appendChild(doc.createTextNode(readerKey));
            }

            if (readerKeyChip != null) {
                Element reader_ = doc.createElement("ReaderKeyChip");
                rootElement.appendChild(reader_);
                reader_.appendChild(doc.createTextNode(readerKeyChip));
            }

            if (readerCount != null) {
                Element reader_ = doc.createElement("ReaderCount");
                rootElement.appendChild(reader_);
                reader_.appendChild(doc.createTextNode(readerCount));
            }

            if (readerSN != null) {
                Element reader_ = doc.createElement("ReaderSN");
                rootElement.appendChild(reader_);
                reader_.appendChild(doc.createTextNode(readerSN));
            }

            if (fwVersion != null && !"".equals(fwVersion)) {
                Element fwVersionE = doc.createElement("FWVersion");
                rootElement.appendChild(fwVersionE);
                fwVersionE.appendChild(doc.createTextNode(fwVersion));
            }

            // OTP is the last element before Lang and has no null check, unlike the reader fields
            // above.
            Element otp_ = doc.createElement("OTP");
            rootElement.appendChild(otp_);
            otp_.appendChild(doc.createTextNode(otp));

            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xml = sw.toString();
            CustomLog.d("ekv", "xml is " + xml);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return xml != null ? xml : "";
    }

    /**
     * Builds the Parser request. TLV and TrackData appear only when supplied, and TrackLen is
     * always present with paymentXml's rule. KSN is always present and may be empty, FWVersion and
     * ReaderError (from tmpError) need a non-empty value, and ReaderNumber comes from
     * Config.readerNumber. CardMethod follows the usual non-empty rule. There is no amount,
     * transaction number or PAN.
     */
    public static String parserXml(String msgNum, String phoneIMEI, String opLogin,
                                   String session, String tlv, String trackData, String trackLen,
                                   String ksn, String fwVersion, String tmpError, String cardMethod) {
        String xml = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("Parser");
            rootElement.setAttribute("MsgNum", msgNum);
            rootElement.setAttribute("MsgType", "Request");
            doc.appendChild(rootElement);
            Element phoneIMEIE = doc.createElement("PhoneIMEI");
            rootElement.appendChild(phoneIMEIE);
            phoneIMEIE.appendChild(doc.createTextNode(phoneIMEI));
            Element OpLoginE = doc.createElement("OpLogin");
            rootElement.appendChild(OpLoginE);
            OpLoginE.appendChild(doc.createTextNode(opLogin));
            Element Sess = doc.createElement("Session");
            rootElement.appendChild(Sess);
            Sess.appendChild(doc.createTextNode(session));
            // TrackData is declared outside the branch but used only inside it. When trackData is
            // null no TrackData element exists, while TrackLen below is still written.
            Element TrackData = null;
            if (tlv != null) {
                Element TLV = doc.createElement("TLV");
                rootElement.appendChild(TLV);
                TLV.appendChild(doc.createTextNode(tlv));
            }

            if (trackData != null) {
                TrackData = doc.createElement("TrackData");
                rootElement.appendChild(TrackData);
                TrackData.appendChild(doc.createTextNode(trackData));
            }

            // A 40-character trackData with no trackLen gives "20", trackLen "19" with the same
            // data gives "19", and neither gives "0".
            Element TrackLenE = doc.createElement("TrackLen");
            rootElement.appendChild(TrackLenE);
            if (trackLen != null) {
                TrackLenE.appendChild(doc.createTextNode(trackLen));
            } else {
                if (trackData != null) {
                    TrackLenE.appendChild(doc.createTextNode(Integer.toString(trackData.length() / 2)));
                } else {
                    TrackLenE.appendChild(doc.createTextNode("0"));
                }
            }
            Element KSNE = doc.createElement("KSN");
            rootElement.appendChild(KSNE);
            if (ksn != null)
                KSNE.appendChild(doc.createTextNode(ksn));
            if (fwVersion != null && !"".equals(fwVersion)) {
                Element fwVersionE = doc.createElement("FWVersion");
                rootElement.appendChild(fwVersionE);
                fwVersionE.appendChild(doc.createTextNode(fwVersion));
            }
            // ReaderError carries tmpError only when it has content, so an empty error string adds
            // nothing.
            if (tmpError != null && !"".equals(tmpError)) {
                Element tmpErrorE = doc.createElement("ReaderError");
                rootElement.appendChild(tmpErrorE);
                tmpErrorE.appendChild(doc.createTextNode(tmpError));
            }
            // ReaderNumber is always present, filled from shared state when Config.readerNumber is
            // set and empty otherwise.
            Element ReaderNumberE = doc.createElement("ReaderNumber");
            rootElement.appendChild(ReaderNumberE);
            if (Config.readerNumber != null) {
                ReaderNumberE.appendChild(doc.createTextNode(Config.readerNumber));
            }

            if (cardMethod != null && !"".equals(cardMethod)) {
                Element cardMethodE = doc.createElement("CardMethod");
                rootElement.appendChild(cardMethodE);
                cardMethodE.appendChild(doc.createTextNode(cardMethod));
            }

            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xml = sw.toString();
            CustomLog.d("ekv", "parser " + xml);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return xml != null ? xml : "";
    }

    /**
     * Builds the Hold request with the session identifiers and an Add value. It is the only
     * builder in the class that does not call addLangElement, so this request has no Lang element.
     * addValue is written as decimal text, so 300 gives "300" and a negative number keeps its
     * minus sign.
     */
    public static String holdSessionXml(String msgNum, String imei, String login, String session, long addValue) {
        String xml = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("Hold");
            rootElement.setAttribute("MsgType", "Request");
            rootElement.setAttribute("MsgNum", msgNum);

            doc.appendChild(rootElement);
            Element phoneIMEI = doc.createElement("PhoneIMEI");
            rootElement.appendChild(phoneIMEI);
            phoneIMEI.appendChild(doc.createTextNode(imei));
            Element OpLoginE = doc.createElement("OpLogin");
            rootElement.appendChild(OpLoginE);
            OpLoginE.appendChild(doc.createTextNode(login));
            Element Sess = doc.createElement("Session");
            rootElement.appendChild(Sess);
            Sess.appendChild(doc.createTextNode(session));

            Element add = doc.createElement("Add");
            rootElement.appendChild(add);
            add.appendChild(doc.createTextNode(addValue + ""));


            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xml = sw.toString();
            CustomLog.d("ekv", "xml is " + xml);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return xml != null ? xml : "";
    }

    /**
     * Builds a request whose root name is supplied by the caller in rootStr, so one layout serves
     * whatever message the caller names; MsgType is fixed to Request. TransNum, TransAmount and
     * Cash come from an int, a long and a boolean and are written as decimal or "true"/"false"
     * text, so TransAmount 15000 is sent as "15000". GMT is computed at build time, and
     * TransGeoCoord and TransPhoneTime are always present, empty when null.
     */
    public static String confirmPaymentCash(String rootStr, String MsgNum, String PhoneIMEI, String OpLogin,
                                            String Session, String OperDayNum, int TransNum,
                                            long TransAmount, boolean cash, String TransPhoneTime,
                                            String codeVal, String TransGeoCoord) {
        String xml = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            // rootStr must be a valid XML element name; an invalid one makes createElement throw a
            // DOMException, which is not among the exceptions caught below.
            Element rootElement = doc.createElement(rootStr);
            rootElement.setAttribute("MsgType", "Request");
            rootElement.setAttribute("MsgNum", MsgNum);
            doc.appendChild(rootElement);
            Element phoneIMEI = doc.createElement("PhoneIMEI");
            rootElement.appendChild(phoneIMEI);
            phoneIMEI.appendChild(doc.createTextNode(PhoneIMEI));
            Element OpLoginE = doc.createElement("OpLogin");
            rootElement.appendChild(OpLoginE);
            OpLoginE.appendChild(doc.createTextNode(OpLogin));
            Element Session_ = doc.createElement("Session");
            rootElement.appendChild(Session_);
            Session_.appendChild(doc.createTextNode(Session));

            Element oper_ = doc.createElement("OperDayNum");
            rootElement.appendChild(oper_);
            oper_.appendChild(doc.createTextNode(OperDayNum));

            Element transNum_ = doc.createElement("TransNum");
            rootElement.appendChild(transNum_);
            transNum_.appendChild(doc.createTextNode(String.valueOf(TransNum)));

            Element transAmount_ = doc.createElement("TransAmount");
            rootElement.appendChild(transAmount_);
            transAmount_.appendChild(doc.createTextNode(String.valueOf(TransAmount)));

            Element cash_ = doc.createElement("Cash");
            rootElement.appendChild(cash_);
            cash_.appendChild(doc.createTextNode(String.valueOf(cash)));

            Element gmt_ = doc.createElement("GMT");
            rootElement.appendChild(gmt_);
            gmt_.appendChild(doc.createTextNode(Util.gmtOffset()));

            // codeVal is written as given, without the four-character trim that paymentXml and the
            // refund builders apply, so "0643" stays "0643".
            if (codeVal != null) {
                Element codeVal_ = doc.createElement("CodeVal");
                rootElement.appendChild(codeVal_);
                codeVal_.appendChild(doc.createTextNode(codeVal));
            }

            Element transGeoCoord_ = doc.createElement("TransGeoCoord");
            rootElement.appendChild(transGeoCoord_);
            if (TransGeoCoord != null)
                transGeoCoord_.appendChild(doc.createTextNode(TransGeoCoord));

            Element transPhoneTime_ = doc.createElement("TransPhoneTime");
            rootElement.appendChild(transPhoneTime_);
            if (TransPhoneTime != null)
                transPhoneTime_.appendChild(doc.createTextNode(TransPhoneTime));

            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xml = sw.toString();
            CustomLog.d("xml", "xml string " + xml);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return xml != null ? xml : "";
    }

    /**
     * Builds the GetLicense request, the smallest message in the class: just PhoneIMEI and Lang
     * under the root, with no login, session or other data.
     */
    public static String getLicense(String MsgNum, String PhoneIMEI) {
        String xml = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("GetLicense");
            rootElement.setAttribute("MsgType", "Request");
            rootElement.setAttribute("MsgNum", MsgNum);
            doc.appendChild(rootElement);
            Element phoneIMEIE = doc.createElement("PhoneIMEI");
            rootElement.appendChild(phoneIMEIE);
            phoneIMEIE.appendChild(doc.createTextNode(PhoneIMEI));
            addLangElement(doc, rootElement);
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xml = sw.toString();
            CustomLog.d("paydesk.network", "getLicense xml " + xml);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return xml != null ? xml : "";
    }


    /**
     * Returns s with only its first character upper-cased and the rest unchanged; null or "" gives
     * "". A string that already starts with an upper-case letter is returned as the same object.
     * "vendor" becomes "Vendor", "vENDOR" becomes "VENDOR", and a first character with no
     * upper-case form, such as "1", stays as it is.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            // The char from toUpperCase is joined to a String, so + means concatenation here and
            // the result is a String, not a numeric sum.
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

}
