#!/usr/bin/env python3
"""Stand-in for the card-acquiring processing server (outside the project; the real one can't be had here).

One POST endpoint on 127.0.0.1: the body is one XML document whose root element names the operation
(see shared/protocol.md); the reply has the same root with ResultCode/ResultStr and the operation's fields.
Terminals' activation codes, operators, passwords, readers and limits come from data.json beside this file
(or --data). Everything else (sessions, operating day, transactions, refunds, reconciliation) is kept in memory.
A message already answered (same MsgNum and body, as the app's retries send it) gets the kept reply again.

    python3 stubs/server/server.py --port 8765
"""
import argparse
import base64
import binascii
import datetime
import gzip
import hashlib
import json
import os
import random
import re
import secrets
import sys
import threading
import time
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from xml.sax.saxutils import escape, quoteattr

OK = ("00", "Approved")
DECLINED = "11"
UNKNOWN_SESSION = ("31", "Unknown session")
BAD_ACTIVATION = ("37", "Wrong activation code")
TRANS_TIME = "%d-%m-%Y %H:%M:%S"  # the transactions' TransServerTime


def field(tag, value):
    return "<%s>%s</%s>" % (tag, escape(str(value)), tag)


def element(tag, attributes, children=""):
    attrs = "".join(" %s=%s" % (k, quoteattr(str(v))) for k, v in attributes.items())
    return "<%s%s>%s</%s>" % (tag, attrs, children, tag) if children else "<%s%s/>" % (tag, attrs)


def luhn_ok(pan):
    digits = [int(c) for c in pan][::-1]
    total = sum(d if i % 2 == 0 else (d * 2 - 9 if d * 2 > 9 else d * 2) for i, d in enumerate(digits))
    return total % 10 == 0


def parse_tlv(hex_text):
    """BER-TLV (hex) → {tag: value hex}, constructed tags are walked into."""
    tags = {}
    try:
        data = binascii.unhexlify(re.sub(r"\s", "", hex_text))
    except (binascii.Error, ValueError):
        return tags
    i = 0
    while i < len(data):
        start = i
        i += 1
        if data[start] & 0x1F == 0x1F:
            while i < len(data) and data[i] & 0x80:
                i += 1
            i += 1
        tag = data[start:i].hex().upper()
        if i >= len(data):
            break
        length = data[i]
        i += 1
        if length & 0x80:
            count = length & 0x7F
            length = int.from_bytes(data[i:i + count], "big")
            i += count
        value = data[i:i + length]
        i += length
        if data[start] & 0x20:
            tags.update(parse_tlv(value.hex()))
        else:
            tags[tag] = value.hex().upper()
    return tags


def card_from_request(req):
    """Card number, expiry (YYMM) and holder from the chip data or the track the reader sent."""
    pan, expiry, holder = "", "", ""
    tlv = req.get("TLV")
    if tlv:
        tags = parse_tlv(tlv)
        pan = tags.get("5A", "").rstrip("F")
        expiry = tags.get("5F24", "")[:4]
        holder = bytes.fromhex(tags.get("5F20", "")).decode("ascii", "replace").strip()
        if not pan and "57" in tags:
            pan, _, rest = tags["57"].partition("D")
            expiry = rest[:4]
    track = req.get("TrackData")
    if not pan and track:
        text = track
        if all(re.fullmatch(r"([0-9A-Fa-f]{2})*", part) for part in track.split(";")):
            decoded = ";".join(bytes.fromhex(part).decode("ascii", "replace") for part in track.split(";"))
            if re.search(r"\d{12,19}[=^D]", decoded):
                text = decoded
        match = re.search(r"B(\d{12,19})\^([^^]*)\^(\d{4})", text)
        if match:
            pan, holder, expiry = match.group(1), match.group(2).strip(), match.group(3)
        else:
            match = re.search(r"(\d{12,19})[=D](\d{4})", text)
            if match:
                pan, expiry = match.group(1), match.group(2)
    return pan, expiry or req.get("ExpDate", ""), holder or req.get("CardHolderName", "")


def expired(expiry):
    if not re.fullmatch(r"\d{4}", expiry or ""):
        return False
    now = datetime.datetime.now()
    return (2000 + int(expiry[:2]), int(expiry[2:])) < (now.year, now.month)


def masked(pan):
    return (pan[0] + "*" + pan[-4:]) if len(pan) > 4 else ("*" + pan)


class Server:
    def __init__(self, data):
        self.data = data
        self.lock = threading.Lock()
        self.replies = {}
        self.sessions = {}
        self.passwords = {op["login"]: self.hash(op["password"]) for op in data["operators"]}
        self.must_change = {op["login"] for op in data["operators"] if op.get("mustChange")}
        self.used_activations = set()
        self.readers = []
        self.day = 1
        self.transactions = {}

    def hash(self, password):
        return hashlib.sha256((self.data["salt"] + password).encode("utf-8")).hexdigest()

    # --- dispatch ---------------------------------------------------------------------------------------------

    def handle(self, body):
        root = ET.fromstring(body)
        op, msg_type, msg_num = root.tag, root.get("MsgType", "Request"), root.get("MsgNum", "")
        req = {}
        for node in root.iter():
            if node is not root and node.tag not in req and len(node) == 0:
                req[node.tag] = (node.text or "").strip()
        req["_root"] = root
        with self.lock:
            key = (op, msg_type, msg_num, body)
            if msg_num and key in self.replies:
                return self.replies[key]
            method = getattr(self, "op_" + op + ("_" + msg_type if msg_type != "Request" else ""), None)
            if method is None:
                method = getattr(self, "op_" + op, None)
            if method is None:
                code, fields = ("30", "Unsupported operation " + op), ""
            else:
                code, fields = method(req)
            reply = '<%s MsgType="Response" MsgNum=%s>%s%s%s</%s>' % (
                op, quoteattr(msg_num), field("ResultCode", code[0]), field("ResultStr", code[1]), fields, op)
            session = self.sessions.get(req.get("Session"))
            if session and "<SessionTimeout>" not in reply:
                reply = reply.replace("</%s>" % op, field("SessionTimeout", self.data["sessionTimeout"]) + "</%s>" % op)
            data = reply.encode("utf-8")
            if msg_num:
                self.replies[key] = data
            print("%s %s %s -> %s %s" % (op, msg_type, msg_num, code[0], code[1]), flush=True)
            return data

    def session(self, req):
        session = self.sessions.get(req.get("Session"))
        if session is None or session["expires"] < time.time():
            self.sessions.pop(req.get("Session"), None)
            return None
        session["expires"] = time.time() + self.data["sessionTimeout"]
        return session

    def in_session(method):
        def wrapper(self, req):
            session = self.session(req)
            if session is None:
                return UNKNOWN_SESSION, field("SessionTimeout", self.data["sessionTimeout"])
            return method(self, req, session)
        return wrapper

    # --- start-up, registration, session ------------------------------------------------------------------------

    def op_Test(self, req):
        langs = "".join(element("Lang", {"txt": l["txt"]}, escape(l["code"])) for l in self.data["languages"])
        rule = self.data["passwordRule"]
        return OK, (field("Info", "Processing server stand-in") + field("Pwd_complexity_reg", rule["reg"])
                    + field("Pwd_complexity_info", rule["info"]) + "<SSLCerts></SSLCerts>"
                    + "<SupportLangs>%s</SupportLangs>" % langs + field("DicLocalName", self.data["dictionary"]))

    def activation(self, req):
        for act in self.data["activations"]:
            if act["code"] == req.get("ReaderNumber") and act["otp"] == req.get("OTP"):
                return act
        return None

    def op_GetReaderFirst(self, req):
        act = self.activation(req)
        if act is None or act["code"] in self.used_activations:
            return BAD_ACTIVATION, ""
        rule = self.data["passwordRule"]
        return OK, (field("ReaderType", act["readerType"]) + field("ReaderTypeStr", act["readerTypeStr"])
                    + field("ReaderNumber", act["code"]) + field("Pwd_complexity_reg", rule["reg"])
                    + field("Pwd_complexity_info", rule["info"]))

    def readers_xml(self):
        keys = self.data["readerKeys"]
        return "<Readers>%s</Readers>" % "".join(element("Reader", {
            "rnm": r["code"], "rtp": r["type"], "rnum": r["number"], "tpk": keys["PK"], "kcv": keys["kcv"],
            "info": r["name"], "tc": "E0F8C8", "tcr": "E0F8C8", "cc": self.data["currency"]["code"],
            "tpcl": "MAGNETIC/CHIP"}) for r in self.readers)

    def add_reader(self, act, req):
        number = req.get("ReaderSN") or act["code"]
        if not any(r["number"] == number for r in self.readers):
            self.readers.append({"name": act["readerTypeStr"], "type": act["readerType"], "number": number,
                                 "code": act["code"]})
        self.used_activations.add(act["code"])

    def open_session(self, login, extra=""):
        session_id = secrets.token_hex(16)
        self.sessions[session_id] = {"login": login, "expires": time.time() + self.data["sessionTimeout"]}
        day_trans = [n for (d, n) in self.transactions if d == self.day]
        currency = self.data["currency"]
        access = "".join(element("Process", {"nm": name}, "1") for name in self.data["access"])
        workflow = self.data["workflow"]
        catalogs = "".join(element("Catalog", {"nm": name}) for name in workflow["catalogs"])
        catalogs = element("Catalogs", {"count": len(workflow["catalogs"])}, catalogs) if catalogs else ""
        code = ("i1", "Password must be changed") if login in self.must_change else OK
        return code, (field("Session", session_id) + field("SessionTimeout", self.data["sessionTimeout"])
                      + field("OperDayNum", self.day) + field("TransNum", max(day_trans or [0]))
                      + field("ForceCloseOperDay", 0) + field("cardNumberCheck", 0)
                      + field("ServerTime", datetime.datetime.now().strftime("%d.%m.%Y %H:%M:%S"))
                      + field("PaymentAdvice", self.data["paymentAdvice"])
                      + element("Access", {"count": len(self.data["access"])}, access)
                      + element("Valuta", currency) + self.readers_xml()
                      + "<WorkFlow>%s%s</WorkFlow>" % (element("Payment", {"fstep": workflow["payment"]}, catalogs),
                                                       element("Register", {"fstep": workflow["register"]}, catalogs))
                      + self.firmwares_xml() + "<SSLCerts></SSLCerts>" + extra)

    def check_password(self, req):
        login = req.get("OpLogin", "")
        return login if login in self.passwords and self.passwords[login] == req.get("OpPwd") else None

    def check_token(self, req):
        login = req.get("OpLogin", "")
        return login if {"login": login, "token": req.get("Token")} in self.data["orderTokens"] else None

    def op_Register2(self, req):
        candidates = [a for a in self.data["activations"]
                      if a["otp"] == req.get("OTP") and a["code"] not in self.used_activations]
        act = next((a for a in candidates if a["code"] == req.get("ReaderNumber")), candidates[0] if candidates else None)
        if act is None:
            return BAD_ACTIVATION, ""
        login = self.check_password(req)
        if login is None:
            return ("03", "Wrong login or password"), ""
        self.add_reader(act, req)
        merchant = "".join(field(k, v) for k, v in self.data["merchant"].items())
        return self.open_session(login, merchant)

    def op_OpenSession2(self, req):
        login = self.check_password(req) or self.check_token(req)
        if login is None:
            return ("03", "Wrong login or password"), ""
        return self.open_session(login)

    @in_session
    def op_Hold(self, req, session):
        session["expires"] += int(req.get("Add") or 0)
        return OK, ""

    def op_CloseSession(self, req):
        self.sessions.pop(req.get("Session"), None)
        return OK, ""

    @in_session
    def op_PwdChange(self, req, session):
        login = session["login"]
        if self.passwords.get(login) != req.get("OldPwd"):
            return ("03", "Wrong password"), ""
        self.passwords[login] = req.get("NewPwd")
        self.must_change.discard(login)
        return OK, ""

    @in_session
    def op_GetReader(self, req, session):
        act = self.activation(req)
        if act is None or act["code"] in self.used_activations:
            return BAD_ACTIVATION, ""
        session["activation"] = act
        return OK, field("ReaderType", act["readerType"]) + field("ReaderTypeStr", act["readerTypeStr"])

    @in_session
    def op_AddReader(self, req, session):
        act = session.pop("activation", None)
        if act is None or act["otp"] != req.get("OTP"):
            return BAD_ACTIVATION, ""
        self.add_reader(act, req)
        return OK, self.readers_xml()

    @in_session
    def op_GetReaderKeys(self, req, session):
        keys = self.data["readerKeys"]
        return OK, field("PhoneIMEI", req.get("PhoneIMEI", "")) + "".join(field(k, keys[k]) for k in ("PK", "DK", "MK"))

    def firmware_path(self):
        return os.path.join(os.path.dirname(os.path.abspath(__file__)), self.data["firmware"]["file"])

    def firmwares_xml(self):
        """The firmware named in data.json, listed only while the terminal has a reader of its type; else an empty list."""
        fw = self.data.get("firmware")
        if not fw or not any(r["type"] == fw["tp"] for r in self.readers):
            return "<Firmwares></Firmwares>"
        file = element("file", {"indx": 1, "nm": os.path.basename(fw["file"]), "sz": os.path.getsize(self.firmware_path())})
        return "<Firmwares>%s</Firmwares>" % element("Firmware", {
            "tp": fw["tp"], "id": fw["id"], "nm": fw["nm"], "mandatory": fw["mandatory"], "dt": fw["dt"]}, file)

    @in_session
    def op_GetFirmware(self, req, session):
        fw = self.data.get("firmware")
        if not fw or req.get("FileName") != os.path.basename(fw["file"]):
            return ("40", "No firmware file " + req.get("FileName", "")), ""
        with open(self.firmware_path(), "rb") as f:
            f.seek(max(int(req.get("Position") or 1) - 1, 0))
            block = f.read(int(req.get("MaxSize") or 0))
        return OK, field("Data", base64.b64encode(block).decode("ascii"))

    def op_GetLicense(self, req):
        return OK, field("License", self.data["license"])

    def dictionary(self, req):
        lang = req.get("Lang") or "eng"
        words = self.data["translations"].get(lang, {})
        items = "".join(element("St", {"vl": key}, escape(text)) for key, text in words.items())
        return OK, (field("Local", self.data["dictionary"]) + field("Lang", lang)
                    + element("Translates", {"timestamp": "1"}, items))

    @in_session
    def op_GetDictionary(self, req, session):
        return self.dictionary(req)

    def op_GetBaseDictionary(self, req):
        return self.dictionary(req)

    def op_NoTranslateFound(self, req):
        return OK, ""

    # --- workflow forms -------------------------------------------------------------------------------------

    @in_session
    def op_GetStepParams(self, req, session):
        workflow = self.data["workflow"]
        params = "".join(element("Param", p) for p in workflow["forms"].get(req.get("TypeWorkFlow"), []))
        asked = [c.get("nm") for c in req["_root"].iter("Catalog")]
        catalogs = "".join(element("Catalog", {"nm": name}, "".join(element("Item", item) for item in items))
                           for name, items in workflow["catalogs"].items() if name in asked)
        return OK, "<Params>%s</Params><Catalogs>%s</Catalogs>" % (params, catalogs)

    @in_session
    def op_SetStepParams(self, req, session):
        values = {p.get("nm"): (p.text or "") for p in req["_root"].iter("Param")}
        for rule in [rule for form in self.data["workflow"]["forms"].values() for rule in form]:
            value = values.get(rule["nm"])
            if value and "mask" in rule and not re.fullmatch(rule["mask"], value):
                return ("15", "Wrong value of " + rule.get("caption", rule["nm"])), ""
        amount = self.data["workflow"]["amount"]
        return OK, field("SM", amount) if amount else ""

    # --- card data, payments, reversals, refunds -------------------------------------------------------------

    @in_session
    def op_Parser(self, req, session):
        pan, expiry, holder = card_from_request(req)
        if len(pan) < 12:
            return ("14", "Card data can not be read"), ""
        return OK, (field("PAN", pan) + field("ExpDate", expiry) + field("CardHolderName", holder)
                    + field("TypeCard", "VISA" if pan.startswith("4") else "MASTERCARD")
                    + field("EXPD", "false" if expired(expiry) else "true") + field("MandatoryCHIP", "false")
                    + field("EMV", "true") + field("CVM", "SIGN") + field("MandatoryPIN", "false"))

    def receipt_fields(self, trans):
        merchant = "".join(field(k, v) for k, v in self.data["merchant"].items())
        return (field("AuthCode", trans["auth"]) + field("RRN", trans["rrn"])
                + field("TransServerTime", trans["time"]) + merchant
                + field("TypeCard", trans.get("typeCard", "")) + field("PAN", trans["pan"]))

    def new_transaction(self, req, kind, amount, pan):
        trans = {"day": int(req.get("OperDayNum") or self.day), "num": int(req.get("TransNum") or 0),
                 "kind": kind, "amount": amount, "pan": pan, "state": "approved", "returned": 0,
                 "auth": "%06d" % random.randint(0, 999999), "rrn": "%012d" % random.randint(0, 10 ** 12 - 1),
                 "time": datetime.datetime.now().strftime(TRANS_TIME), "currency": req.get("CodeVal", ""),
                 "typeCard": "VISA" if pan[:1] == "4" else "MASTERCARD" if pan[:1] == "5" else ""}
        self.transactions[(trans["day"], trans["num"])] = trans
        return trans

    def amount(self, req):
        try:
            return int(req.get("TransAmount") or 0)
        except ValueError:
            return 0

    @in_session
    def op_Payment(self, req, session):
        amount = self.amount(req)
        if amount <= 0:
            return (DECLINED, "Wrong amount"), ""
        if req.get("Cash") == "true":
            trans = self.new_transaction(req, "cash", amount, "")
            return OK, self.receipt_fields(trans)
        pan, expiry, _ = card_from_request(req)
        tlv = field("TLV", "FF")  # the app's word for no issuer data for the card
        declined = tlv + field("TransServerTime", datetime.datetime.now().strftime(TRANS_TIME))
        if pan and not luhn_ok(pan):
            return (DECLINED, "Declined"), field("HostResultCode", "14") + field("HostResultStr", "Invalid card number") + declined
        if expired(expiry):
            return (DECLINED, "Declined"), field("HostResultCode", "54") + field("HostResultStr", "Expired card") + declined
        if amount > self.data["approveLimit"]:
            return (DECLINED, "Declined"), field("HostResultCode", "51") + field("HostResultStr", "Insufficient funds") + declined
        trans = self.new_transaction(req, "card", amount, masked(pan) if pan else req.get("PAN", ""))
        return OK, self.receipt_fields(trans) + field("HostResultCode", "00") + tlv

    @in_session
    def op_Payment_Confirm(self, req, session):
        trans = self.transactions.get((int(req.get("OperDayNum") or 0), int(req.get("TransNum") or 0)))
        if trans is None:
            return ("25", "Transaction not found"), ""
        trans["confirm"] = {k: req.get(k, "") for k in ("ConfirmPhone", "Email")}
        trans["signed"] = bool(req.get("SignScan"))
        return OK, ""

    op_Return_Confirm = op_Payment_Confirm

    @in_session
    def op_Fiscal(self, req, session):
        """A receipt printed on the fiscal printer: noted on the transaction when it is one of ours."""
        trans = self.transactions.get((int(req.get("OperDayNum") or 0), int(req.get("TransNum") or 0)))
        if trans is not None:
            trans["printed"] = self.amount(req)
        return OK, ""

    @in_session
    def op_PaymentFinal(self, req, session):
        return OK, ""

    @in_session
    def op_MobilePayment(self, req, session):
        amount = self.amount(req)
        if amount <= 0 or amount > self.data["approveLimit"]:
            return (DECLINED, "Declined"), ""
        trans = self.new_transaction(req, "mobile", amount, "")
        return OK, self.receipt_fields(trans) + field("TransAmount", amount) + field("HostResultCode", "00")

    def reverse(self, req):
        trans = self.transactions.get((int(req.get("OperDayNum") or 0), int(req.get("TransNum") or 0)))
        if trans is None or trans["state"] != "approved":
            return (DECLINED, "Reversal refused"), (field("HostResultCode", "25")
                                                    + field("HostResultStr", "Original transaction not found"))
        if trans["kind"] == "refund":
            parent = self.transactions.get(trans["orig"])
            if parent:
                parent["returned"] -= trans["amount"]
        trans["state"] = "cancelled"
        return OK, self.receipt_fields(trans) + field("RevAmount", trans["amount"]) + field("HostResultCode", "00")

    @in_session
    def op_Reversal(self, req, session):
        return self.reverse(req)

    @in_session
    def op_Reversal_Continue(self, req, session):
        return self.reverse(req)

    @in_session
    def op_Return_Retrieval(self, req, session):
        cash = req.get("Cash") == "true"
        last4 = (req.get("PAN") or "")[-4:]
        rows = []
        for trans in self.transactions.values():
            left = trans["amount"] - trans["returned"]
            if trans["state"] != "approved" or left <= 0 or trans["kind"] not in ("card", "cash"):
                continue
            if (trans["kind"] == "cash") != cash or (not cash and not trans["pan"].endswith(last4)):
                continue
            if cash and req.get("Date") and trans["time"][:10].replace("-", ".") != req["Date"]:
                continue
            when = datetime.datetime.strptime(trans["time"], TRANS_TIME).strftime("%d.%m.%y %H:%M:%S")
            rows.append("||".join([when, str(left), str(trans["day"]), str(trans["num"]), trans["pan"], "",
                                   trans["currency"], "%d-%d" % (trans["day"], trans["num"])]))
        return OK, "<Trans>%s</Trans>" % "".join(field("Trn", row) for row in rows)

    def refund(self, req, kind):
        orig = (int(req.get("OrigOperDayNum") or 0), int(req.get("OrigTransNum") or 0))
        parent = self.transactions.get(orig)
        amount = self.amount(req)
        if parent is None or parent["state"] != "approved" or parent["kind"] == "refund":
            return (DECLINED, "Refund refused"), (field("HostResultCode", "25")
                                                  + field("HostResultStr", "Original transaction not found"))
        if amount <= 0 or amount > parent["amount"] - parent["returned"]:
            return (DECLINED, "Refund refused"), (field("HostResultCode", "13")
                                                  + field("HostResultStr", "Amount above what is left"))
        parent["returned"] += amount
        trans = self.new_transaction(req, "refund", amount, parent["pan"])
        trans["orig"] = orig
        return OK, self.receipt_fields(trans) + field("HostResultCode", "00")

    @in_session
    def op_Return(self, req, session):
        return self.refund(req, "card")

    @in_session
    def op_ReturnCash(self, req, session):
        return self.refund(req, "cash")

    # --- reconciliation ---------------------------------------------------------------------------------------

    def close_day(self):
        self.day += 1

    @in_session
    def op_Reconciliation_PrimNotification(self, req, session):
        day = int(req.get("OperDayNum") or self.day)
        states = {"approved": {"card": "1", "cash": "1", "mobile": "1", "refund": "2"},
                  "cancelled": {"card": "3", "cash": "3", "mobile": "3", "refund": "4"}}
        reported = {}
        for trn in req["_root"].iter("Trn"):
            parts = (trn.text or "").split("||")
            if len(parts) >= 3 and parts[0].isdigit():
                reported[int(parts[0])] = (parts[1], parts[2])
        differing = []
        for (d, num), trans in self.transactions.items():
            if d == day and reported.get(num) != (states[trans["state"]][trans["kind"]], str(trans["amount"])):
                differing.append(num)
        differing += [n for n, (state, _) in reported.items()
                      if (day, n) not in self.transactions and state in ("1", "2")]
        if differing:
            return ("19", "Totals differ"), "<Trans>%s</Trans>" % "".join(field("Trn", n) for n in sorted(set(differing)))
        self.close_day()
        return OK, self.totals(day)

    def totals(self, day):
        day_trans = [t for (d, _), t in self.transactions.items() if d == day and t["state"] == "approved"]
        payments = [t["amount"] for t in day_trans if t["kind"] != "refund"]
        refunds = [t["amount"] for t in day_trans if t["kind"] == "refund"]
        return (field("PaymentCount", len(payments)) + field("PaymentSum", sum(payments))
                + field("RefundCount", len(refunds)) + field("RefundSum", sum(refunds)))

    @in_session
    def op_Reconciliation_DetailNotification(self, req, session):
        return OK, field("Stat", "1")

    @in_session
    def op_Reconciliation_FinalNotification(self, req, session):
        day = int(req.get("OperDayNum") or self.day)
        self.close_day()
        return OK, self.totals(day)


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if self.headers.get("Content-Encoding") == "gzip" or body[:2] == b"\x1f\x8b":
            body = gzip.decompress(body)
        try:
            reply = self.server.app.handle(body)
            status = 200
        except ET.ParseError:
            reply, status = b"not an XML document", 400
        self.send_response(status)
        self.send_header("Content-Type", "text/xml; charset=UTF-8")
        self.send_header("Content-Length", str(len(reply)))
        self.end_headers()
        self.wfile.write(reply)

    def log_message(self, *args):
        pass


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    args = parser.parse_args()
    with open(args.data, encoding="utf-8") as f:
        data = json.load(f)
    httpd = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    httpd.app = Server(data)
    print("processing server stand-in on http://127.0.0.1:%d" % httpd.server_address[1], flush=True)
    httpd.serve_forever()


if __name__ == "__main__":
    main()
