/*
 * Builds a Reconciliation message that reports a batch of transactions. The constructor passes the
 * PrimNotification type to BaseRequest and fills auth, counters and a date-time collector. It
 * keeps the caller's transaction list, and each Transaction is written as a Trn entry inside a
 * Trans element.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.common.objects.Transaction;
import com.renmelio.acquiring.network.request.collectors.AuthRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.CountersRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.PositionAndTimeRequestDataCollector;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

@Root(name = "Reconciliation")
public class PrimaryReconciliationRequest extends BaseRequest {

    private static final String PRIMARY_RECONCILIATION_MSG_TYPE = "PrimNotification";

    @Element
    @IgnoreRoot
    private AuthRequestDataCollector authRequestDataCollector;

    @Element
    @IgnoreRoot
    private CountersRequestDataCollector countersRequestDataCollector;

    @Element
    @IgnoreRoot
    private PositionAndTimeRequestDataCollector positionAndTimeRequestDataCollector;

    @ElementList(entry = "Trn", empty = false, inline = true)
    @Path("Trans")
    private List<Transaction> transactions;


    public PrimaryReconciliationRequest(final List<Transaction> transactions,
                                        final String cashierId,
                                        final String sessionId,
                                        final Integer sessionNumber,
                                        final Integer opNumber,
                                        final String dateTime) {
        super(PRIMARY_RECONCILIATION_MSG_TYPE);
        authRequestDataCollector = new AuthRequestDataCollector(cashierId, null, sessionId, null);
        // No stan is taken here, so the third counter slot is null.
        countersRequestDataCollector = new CountersRequestDataCollector(
                sessionNumber, opNumber, null
        );
        // Only the first of the four slots is filled, with dateTime.
        positionAndTimeRequestDataCollector = new PositionAndTimeRequestDataCollector(dateTime, null, null, null);

        // The list reference is kept, not copied. Changes the caller makes to it before
        // serialization therefore show up in the message.
        this.transactions = transactions;
    }
}
