/*
 * Bound service that runs scripts on hosts, with each run being a Task kept in a pool that clients
 * can read. Clients reach it through the ISKService binder: execute builds a Task, adds it to the
 * pool and starts its thread, and abort finds pool tasks by id. notifyChanges calls
 * onServiceUpdates on every registered monitor, and tasks call it as their output or state
 * changes.
 */
package com.fentarex.scriptkitty.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.danikula.aibolit.Aibolit;
import com.fentarex.scriptkitty.app.entities.Host;
import com.fentarex.scriptkitty.app.entities.Script;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SKService extends Service {
    public static final String TAG = "SK Service";
    private ISKService.Stub mBinder = new ISKService.Stub() {
        public void registerMonitor(ISKServiceMonitor m) throws RemoteException {
            Log.d(TAG, "Registering monitor " + m);
            monitors.add(m);
            Log.d(TAG, "Now monitors: " + monitors.size());
        }

        @Override
        public void unregisterMonitor(ISKServiceMonitor m) throws RemoteException {
            Log.d(TAG, "Unregistering monitor " + m);
            monitors.remove(m);
            Log.d(TAG, "Now monitors: " + monitors.size());
        }

        @Override
        public void execute(Host h, Script script) throws RemoteException {
            Task t = new Task(SKService.this, h, script);
            // The task joins the pool before its thread starts, so when the thread's first
            // notifyChanges fires, monitors already find the task in the pool.
            registerTask(t);
            t.start();
        }

        @Override
        public List<Task> getPool() throws RemoteException {
            // Returns the live pool; a caller in another process receives each Task rebuilt from
            // its parcel.
            return pool;
        }

        @Override
        public void abort(Task task) throws RemoteException {
            for (Task t : pool) {
                // Matches by id rather than by reference, because the argument may be a copy
                // rebuilt from a parcel.
                if (t.id == task.id) {
                    t.abort();
                }
            }
        }
    };
    // Copy-on-write, so binder and task threads may change the lists while others iterate them.
    private List<ISKServiceMonitor> monitors = new CopyOnWriteArrayList<ISKServiceMonitor>();
    private List<Task> pool = new CopyOnWriteArrayList<Task>();

    @Override
    public void onCreate() {
        super.onCreate();
        Aibolit.doInjections(this, this);
        Log.i(TAG, "Started");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Stopped");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Synchronized so notification rounds from several task threads run one after another. A
     * monitor whose call throws is logged and stays registered.
     */
    public synchronized void notifyChanges() {
        Log.i(TAG, "Notifying monitors (" + monitors.size() + ")");
        for (ISKServiceMonitor m : monitors) {
            try {
                m.onServiceUpdates();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void registerTask(Task task) {
        // Only registerTask adds to the pool here, so every task started by execute is listed.
        pool.add(task);
    }
}
