/*
 * Fills in the phone services the app needs under Robolectric. prepare grants every permission the
 * manifest requests, installs a proxy SMS service and clears the app's static SMS receivers. It
 * also registers the MediaScanner provider, marks storage mounted and sends sticky Wi-Fi and
 * battery broadcasts. connect can be called again to change the network, and serviceRunning sets
 * what ActivityManager reports.
 */
package com.zallenor.rt2014;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part that Robolectric leaves out: install-time permissions (target 25), an SMS
 * service for SmsManager.getDefault(), which asks the service for its subscription, and the
 * sticky network and battery broadcasts a phone sends to every new receiver, mounted storage, the
 * media scanner and the list of running services.
 */
public class Host {

    public static void prepare(Application app) throws Exception {
        // requestedPermissions comes from the manifest, so any permission added there is granted
        // as well.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        Class<?> sms = Class.forName("com.android.internal.telephony.ISms");
        // A dynamic proxy for the hidden ISms interface, loaded by name: methods returning int
        // give 1, those returning boolean give true, and all others, void ones included, give
        // null.
        Object service = Proxy.newProxyInstance(sms.getClassLoader(), new Class<?>[]{sms}, (proxy, method, args) -> {
            if (method.getReturnType() == int.class)
                return 1; // the one SIM's subscription
            if (method.getReturnType() == boolean.class)
                return true;
            return null;
        });
        // The cache flag is set along with the cached handle so that TelephonyManager hands out
        // this proxy as its SMS service.
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sServiceHandleCacheEnabled", true);
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", service);
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams(); // a new phone has sent none
        // These fields are static, so without this reset a receiver from an earlier app setup in
        // the same JVM would still count as registered.
        ReflectionHelpers.setStaticField(com.zallenor.rt2014.Notification.SMS.class, "sentReceiver", null); // nor registered
        ReflectionHelpers.setStaticField(com.zallenor.rt2014.Notification.SMS.class, "deliveredReceiver", null);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Calls on the MediaStore authority now reach MediaScanner below.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        connect(app, ConnectivityManager.TYPE_WIFI);
        // Sticky, so receivers registered after this still get battery level 80 on USB power.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
    }

    /** Wi-Fi or mobile (a ConnectivityManager type) is the connected network, -1 none, as the system broadcasts it. */
    public static void connect(Application app, int connectedType) {
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        NetworkInfo active = null;
        // Both types get a new NetworkInfo on every call, so a later call switches the earlier
        // network off; with -1 neither type matches and no network is active.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            boolean on = type == connectedType;
            NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, on, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            // mTypeName is set by reflection so that getTypeName reports WIFI or MOBILE.
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            connectivity.setNetworkInfo(type, info);
            if (on)
                active = info;
        }
        connectivity.setActiveNetworkInfo(active);
        // The broadcast carries connectedType even when it is -1.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, connectedType));
    }

    /** The system lists a started service as running. */
    public static void serviceRunning(Application app, Class<?> service) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, service);
        // Replaces the whole list, so only the last service passed counts as running.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
    }

    /**
     * The media scanner that Android asks when an app of target below R hands a camera a file
     * Uri: the scanned file keeps its own Uri here.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers any method by returning the file Uri for the path in arg under EXTRA_STREAM;
         * method and extras are ignored.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; the other operations do nothing and
            // return null or 0.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
