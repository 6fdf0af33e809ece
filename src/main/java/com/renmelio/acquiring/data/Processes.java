/*
 * Public int fields, one per operation kind, all starting at 0, with no accessors.
 */
package com.renmelio.acquiring.data;

public class Processes {

    public int payment;
    public int refund;
    public int reversal;
    public int addReader;
    public int closeDay;
    public int partRefund;
    public int payCash;
    public int addPrinter;
    public int funcPrinter;
    public int personalAccount;
    public int offlineOperation;
    public int paymentAdvice;
}
