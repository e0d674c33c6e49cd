/*
 * Binds the given context to SKService when constructed, creating the service if needed, and
 * passes the resulting ISKService to the client once the connection arrives. The public service
 * field stays null until then; volatile makes its value visible to other threads once set.
 * disconnect unbinds with the same connection object, so it belongs after the constructor.
 */
package com.fentarex.scriptkitty.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fentarex.scriptkitty.app.service.ISKService;
import com.fentarex.scriptkitty.app.service.SKService;

public class ServiceConnector {
    private Context context;
    public volatile ISKService service;
    private ServiceConnection mConnection;

    public ServiceConnector(Context context, final IServiceClient client) {
        final ServiceConnector connector = this;
        mConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                connector.service = ISKService.Stub.asInterface(service);
                client.onServiceConnected(connector.service);
            }

            // A disconnect leaves the service field holding the last interface it was given.
            public void onServiceDisconnected(ComponentName className) {}
        };
        context.bindService(new Intent(context, SKService.class), mConnection, Context.BIND_AUTO_CREATE);
        this.context = context;
    }

    public void disconnect() {
        context.unbindService(mConnection);
    }
}
