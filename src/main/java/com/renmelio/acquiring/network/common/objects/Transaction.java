/*
 * Wraps a single string that Simple XML binds to the text content of the enclosing element; value
 * equality is based on that string alone.
 */
package com.renmelio.acquiring.network.common.objects;

import org.simpleframework.xml.Text;

public class Transaction {
    @Text
    private String data;

    public String getData() {
        return data;
    }

    /**
     * Returns this so that setters can be chained.
     */
    public Transaction setData(String data) {
        this.data = data;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Transaction that = (Transaction) o;
        // Null-safe: two instances with null data are equal, which matches hashCode returning 0
        // for null.
        return !(data != null ? !data.equals(that.data) : that.data != null);

    }

    @Override
    public int hashCode() {
        return data != null ? data.hashCode() : 0;
    }
}
