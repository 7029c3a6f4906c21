// Stand-in for the Baidu location SDK's options (the SDK can't be had here).
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;

    /** The stand-in always asks Android's GPS provider. */
    public void setOpenGps(boolean openGps) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
