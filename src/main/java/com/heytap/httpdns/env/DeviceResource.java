/*
 * Holds what the HTTP-DNS classes take from the device, fixed once it is constructed. HostCache
 * and DnsListManager read the logger and the carrier from DeviceInfo, and DomainUnitManager reads
 * the logger and adg.
 */
package com.heytap.httpdns.env;

import android.content.Context;
import android.content.SharedPreferences;

import com.heytap.common.Logger;
import com.heytap.common.device.DeviceInfo;

import java.util.concurrent.ExecutorService;

/**
 * What the HTTP-DNS clients take from the device; the one executor handed in runs both their
 * callbacks and their background I/O.
 */
public class DeviceResource {
    private final Context context;
    private final Logger logger;
    private final SharedPreferences sharedPreferences;
    private final DeviceInfo deviceInfo;
    private final ExecutorService executor;

    public DeviceResource(Context context, Logger logger, SharedPreferences sharedPreferences,
                          DeviceInfo deviceInfo, ExecutorService executor) {
        this.context = context;
        this.logger = logger;
        this.sharedPreferences = sharedPreferences;
        this.deviceInfo = deviceInfo;
        this.executor = executor;
    }

    public Context getContext() {
        return context;
    }

    public Logger getLogger() {
        return logger;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Returns the same executor as getIoExecutor.
     */
    public ExecutorService getThreadExecutor() {
        return executor;
    }

    /**
     * The same object as getThreadExecutor, so shutting down either one stops both kinds of work,
     * and a single-thread executor makes callbacks wait behind I/O.
     */
    public ExecutorService getIoExecutor() {
        return executor;
    }
}
