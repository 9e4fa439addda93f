/*
 * Fetches the device advertising ID from the Google Play services identifier service and caches it
 * in the app_config shared preferences. getAdvertisingId answers from the cache, and on a miss it
 * starts a one-off background thread and returns an empty string. That thread binds to the service
 * and waits for the binder handed over by the connection. It then reads the ID through a raw
 * Binder transaction, stores it and unbinds.
 */
package com.braterix.adlibrary.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingId2 {

    private static final class IdServiceConnection implements ServiceConnection {
        /**
         * Capacity one: the connection callback hands over a single binder that takeBinder blocks
         * for.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
        boolean consumed = false;

        public IBinder takeBinder() throws InterruptedException {
            // A connection yields its binder only once; a second call throws.
            if (consumed) throw new IllegalStateException();
            consumed = true;
            return binderQueue.take();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                binderQueue.put(service);
            } catch (InterruptedException ignored) {

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    private static final class IdServiceProxy implements IInterface {
        private IBinder binder;

        public IdServiceProxy(IBinder binder) {
            this.binder = binder;
        }

        public IBinder asBinder() {
            return binder;
        }

        public String readAdvertisingId() throws RemoteException {
            String id;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.binder.transact(1, data, reply, 0);
                // Rethrows any exception the remote side wrote into the reply before the string is
                // read.
                reply.readException();
                id = reply.readString();
            } finally {
                // Both parcels go back to the pool even when the transaction throws.
                reply.recycle();
                data.recycle();
            }
            return id;
        }
    }

    private static synchronized void savePreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    private static void loadAdvertisingId(Context context) throws PackageManager.NameNotFoundException, RemoteException, InterruptedException {
        // Throws NameNotFoundException when com.android.vending isn't installed, ending the load
        // before any bind.
        context.getPackageManager().getPackageInfo("com.android.vending", 0);
        IdServiceConnection connection = new IdServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // If binding fails nothing is stored, so a later getAdvertisingId call tries again.
        boolean bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (bound) {
            try {
                IdServiceProxy proxy = new IdServiceProxy(connection.takeBinder());
                String id = proxy.readAdvertisingId();
                savePreference(context, "googleAdId", id);
            } finally {
                // Unbinding in finally releases the service even if the read or the save throws.
                context.unbindService(connection);
            }
        }
    }

    private static synchronized String getPreference(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        return settings.getString(key, "");
    }

    public static String getAdvertisingId(final Context context) {
        // An empty stored value counts as a miss, so each call retries the load until an ID is
        // saved.
        String id = getPreference(context, "googleAdId");
        if (!TextUtils.isEmpty(id)) {
            return id;
        } else {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        loadAdvertisingId(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            executor.execute(task);
            // shutdown lets the queued task finish and then ends the thread; this method never
            // waits for the result.
            executor.shutdown();
            return "";
        }
    }
}
