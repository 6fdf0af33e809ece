/*
 * Receives a network error, the finished data, and progress counts as ints.
 */
package com.renmelio.acquiring.firmware;

public interface ResponseCallBack {

    void onNetworkError();

    void onRequestFinish(String data);

    void onProgressBarStatus();

    void startProgressBarStatus(int size);

    void onAllSizeFw(int parts);
}
