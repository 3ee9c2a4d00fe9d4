/*
 * Stand-in for Play services' service client base: it keeps the context, looper, service id,
 * settings and listeners it is given, and leaves the service's version, binder wrapping,
 * features, descriptor and start action to the subclass.
 */
package com.google.android.gms.common.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import client.ConnectionFailedListener;
import client.ConnectionListener;
import feature.Feature;
import settings.ClientSettings;

public abstract class a_2 {
    public final Context context;
    public final Looper looper;
    public final int serviceId;
    public final ClientSettings clientSettings;
    public final ConnectionListener listener;
    public final ConnectionFailedListener failedListener;

    public a_2(Context context, Looper looper, int serviceId, ClientSettings clientSettings,
            ConnectionListener listener, ConnectionFailedListener failedListener) {
        this.context = context;
        this.looper = looper;
        this.serviceId = serviceId;
        this.clientSettings = clientSettings;
        this.listener = listener;
        this.failedListener = failedListener;
    }

    public abstract int a();

    public abstract IInterface c(IBinder binder);

    public abstract Feature[] f();

    public abstract boolean m();

    public abstract Bundle h();

    public abstract String k();

    public abstract String l();
}
