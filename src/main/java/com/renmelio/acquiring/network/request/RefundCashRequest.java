/*
 * Describes a ReturnCash message for a cash refund. The constructor sends auth, counters with
 * stan, and terminal position data. It also sends a transaction collector holding amount, rrn and
 * two transaction numbers, plus an optional Rgid terminal id. No card or reader collector is
 * included.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.request.collectors.AuthRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.CountersRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.PositionAndTimeRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.TransactionRequestDataCollector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

@Root(name = "ReturnCash")
public class RefundCashRequest extends BaseRequest {

    @Element
    @IgnoreRoot
    private AuthRequestDataCollector authRequestDataCollector;

    @Element
    @IgnoreRoot
    private CountersRequestDataCollector countersRequestDataCollector;

    @Element
    @IgnoreRoot
    private PositionAndTimeRequestDataCollector positionAndTimeRequestDataCollector;

    @Element
    @IgnoreRoot
    private TransactionRequestDataCollector transactionRequestDataCollector;

    /**
     * required = false lets mobileTerminalId be null, in which case Simple XML leaves the Rgid
     * element out instead of failing.
     */
    @Element(name = "Rgid", required = false)
    private Integer mobileTerminalId;

    /**
     * Thirteen arguments, with several Integer and String parameters side by side, so a call that
     * swaps two of them still compiles.
     */
    public RefundCashRequest(final Integer mobileTerminalId,
                             final String cashierId,
                             final String sessionId,
                             final Integer sessionNumber,
                             final Integer opNumber,
                             final Integer stan,
                             final String implementation,
                             final String tid,
                             final String signature,
                             final Long amount,
                             final String rrn,
                             final Integer baseTr,
                             final Integer chargeTr) {

        this.authRequestDataCollector = new AuthRequestDataCollector(cashierId, null, sessionId, null);
        this.countersRequestDataCollector = new CountersRequestDataCollector(sessionNumber, opNumber, stan);
        // implementation, tid and signature fill slots one, three and four; the second stays null.
        this.positionAndTimeRequestDataCollector = new PositionAndTimeRequestDataCollector(
                implementation, null, tid, signature
        );
        // amount, rrn, baseTr and chargeTr fill slots one, four, five and six. The payment type
        // and check-and-confirm slots stay null.
        this.transactionRequestDataCollector = new TransactionRequestDataCollector(
                amount, null, null, rrn, baseTr, chargeTr
        );

        this.mobileTerminalId = mobileTerminalId;
    }
}
