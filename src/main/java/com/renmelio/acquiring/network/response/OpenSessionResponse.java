/*
 * Maps the OpenSession2 reply into read-only fields, and RegisterResponse inherits the mapping for
 * Register2. It reads the session id and timeout, the operator's access, currency, readers,
 * firmware list, server time and payment advice. It also reads the workflow, commission, the day
 * and transaction counters, a sync timeout and a flag that forces the operating day closed. Every
 * element is optional and unknown ones are ignored, so getters, lists included, return null for
 * anything the server left out.
 */
package com.renmelio.acquiring.network.response;

import com.renmelio.acquiring.firmware.data.Firmware;
import com.renmelio.acquiring.network.response.enums.PaymentAdviceType;
import com.renmelio.acquiring.network.response.objects.Access;
import com.renmelio.acquiring.network.response.objects.Currency;
import com.renmelio.acquiring.network.response.objects.Reader;
import com.renmelio.acquiring.network.response.objects.WorkFlow;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply to OpenSession2: the session, what the operator may do and the terminal's settings.
 */
@Root(name = "OpenSession2", strict = false)
public class OpenSessionResponse extends BaseResponse {

    @Element(name = "Session", required = false)
    private String session;

    @Element(name = "SessionTimeout", required = false)
    private Integer sessionTimeout;

    @Element(name = "Access", required = false)
    private Access access;

    /**
     * The Valuta element maps to Currency, which reads its values from attributes rather than
     * child elements.
     */
    @Element(name = "Valuta", required = false)
    private Currency currency;

    /**
     * Wrapped lists: Readers holds Reader entries and Firmwares holds Firmware entries. An absent
     * wrapper leaves the list null, not empty.
     */
    @ElementList(name = "Readers", entry = "Reader", required = false)
    private List<Reader> readerList;

    @ElementList(name = "Firmwares", entry = "Firmware", required = false)
    private List<Firmware> firmwareList;

    @Element(name = "ServerTime", required = false)
    private String serverTime;

    @Element(name = "PaymentAdvice", required = false)
    private PaymentAdviceType paymentAdvice;

    @Element(name = "WorkFlow", required = false)
    private WorkFlow workFlow;

    @Element(name = "Commission", required = false)
    private String commission;

    /**
     * These counters use the same OperDayNum and TransNum element names that
     * CountersRequestDataCollector sends.
     */
    @Element(name = "OperDayNum", required = false)
    private Integer operationalDayNumber;

    @Element(name = "TransNum", required = false)
    private Integer transactionNumber;

    @Element(name = "SyncTimeOut", required = false)
    private Integer syncTimeOut;

    @Element(name = "ForceCloseOperDay", required = false)
    private Boolean forceCloseOperationalDayFlag;

    public String getSession() {
        return session;
    }

    public Integer getSessionTimeout() {
        return sessionTimeout;
    }

    public Access getAccess() {
        return access;
    }

    public Currency getCurrency() {
        return currency;
    }

    public List<Reader> getReaderList() {
        return readerList;
    }

    public List<Firmware> getFirmwareList() {
        return firmwareList;
    }

    public String getServerTime() {
        return serverTime;
    }

    public PaymentAdviceType getPaymentAdvice() {
        return paymentAdvice;
    }

    public WorkFlow getWorkFlow() {
        return workFlow;
    }

    public String getCommission() {
        return commission;
    }

    public Integer getOperationalDayNumber() {
        return operationalDayNumber;
    }

    public Integer getTransactionNumber() {
        return transactionNumber;
    }

    public Integer getSyncTimeOut() {
        return syncTimeOut;
    }

    /**
     * An absent flag means the operating day need not be closed.
     */
    public boolean getForceCloseOperationalDayFlag() {
        // Checking null first avoids the NullPointerException that unboxing an absent Boolean
        // would throw. The result is true only when the element was present and parsed as true.
        return forceCloseOperationalDayFlag != null && forceCloseOperationalDayFlag;
    }
}
