package com.renmelio.acquiring.network.response;

import com.renmelio.acquiring.network.common.objects.Transaction;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply to the Retrieval message of Return: the transactions that can be refunded, one row of
 * fields each.
 */
@Root(name = "Return", strict = false)
public class RetrievalResponse extends BaseResponse {

    @Element(name = "SessionTimeout", required = false)
    private Integer sessionTimeout;

    @ElementList(name = "Trans", entry = "Trn", required = false)
    private List<Transaction> transactions;

    public Integer getSessionTimeout() {
        return sessionTimeout;
    }

    public List<Transaction> getTransactions() {
        return transactions;
    }
}
