/*
 * Reports a version code that is always zero, whatever the device.
 */
package com.pelsavio.tmmssuite.compat;

public class DeviceInfo {
    
    public static int getVersionCode() {
        return 0;
    }

}
