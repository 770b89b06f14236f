/*
 * Lets a bound client reach the service object directly; RadioServiceConnection casts getService()
 * back to AudioService.
 */
package com.mivorio.dev542436.app509354;

import android.app.Service;
import android.os.Binder;

/**
 * The binder a bound service hands its clients: it gives them the service itself.
 */
public class ServiceBinder extends Binder {
    /**
     * Fixed for the binder's life.
     */
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
