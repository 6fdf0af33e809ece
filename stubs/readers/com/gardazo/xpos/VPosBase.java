// Stand-in for the reader SDK's transport base class, the parent of the SDK's
// VPosBluetooth_VER2: open/close/read/write of frames plus the quit flag that ends a waiting read.
package com.gardazo.xpos;

import android.content.Context;

public abstract class VPosBase {
    private volatile boolean needQuit = false;

    public abstract boolean open();

    public abstract void close();

    public abstract byte[] read();

    public abstract void write(byte[] data);

    protected abstract Context getContext();

    protected abstract void setContext(Context context);

    protected abstract String getSelectedAddress();

    protected abstract void setSelectedAddress(String address);

    protected void setNeedQuit(boolean needQuit) {
        this.needQuit = needQuit;
    }

    protected boolean isNeedQuit() {
        return needQuit;
    }
}
