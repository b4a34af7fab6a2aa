/*
 * Application subclass that keeps process-wide handles to itself and to its application context,
 * and tracks network connectivity. onCreate stores the context, starts Crashlytics only if the
 * network is connected at launch, and then creates the sync-service intent. setNetworkState
 * records each reported state and shows a toast on a change. It then starts the sync service when
 * the app is online and offline mode is not forced.
 */
package com.ixvero;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ixvero.service.NetworkState;
import com.ixvero.service.NetworkWatcher;
import com.ixvero.service.SyncService;

public class ExitApplication extends Application {

    private static boolean forceOffline = false;
    private String offlineMessage = "No internet detected - IxveRo will still run but with limited functions";
    private String onlineMessage = "Internet detected - IxveRo will run normally";
    private static ExitApplication instance;
    private static Context context;

    public ExitApplication(){
        // The instance is set in the constructor, so getInstance works before onCreate.
        // getAppContext returns null until onCreate runs.
        instance = this;
    }

    public static Context getAppContext() {
        return context;
    }

    public static ExitApplication getInstance() {
        return instance;
    }

    public static boolean isOnline() {
        // A forced offline flag overrides the real network state.
        return !forceOffline && ExitApplication.getInstance().getNetworkState() == NetworkState.CONNECTED;
    }

    public static void setForceOffline(boolean offline) {
        forceOffline = offline;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // initialize application context
        context = this.getApplicationContext();

        // Init Crashlytics
        if ( this.getNetworkState() == NetworkState.CONNECTED) {
            // Crashlytics is not started later if connectivity returns after launch.
            Crashlytics.start(this.getAppContext());
        }

        // initialize offline sync service
        syncIntent = new Intent(this, SyncService.class);
    }

    private NetworkState networkState;

    Intent syncIntent;

    /**
     * Returns current state of network availability.
     *
     * If called initially, then checks current state.
     *
     * @return current state of network availability.
     */
    public NetworkState getNetworkState() {
        // The first call asks NetworkWatcher to check availability. If that check does not set the
        // state, null is returned.
        if (networkState == null) {
            NetworkWatcher.checkNetworkAvailability();
        }

        return networkState;
    }

    public void setNetworkState(NetworkState networkState) {
        // A toast is shown when the first known state is not CONNECTED, or when the state differs
        // from the previous one. For example, null to CONNECTED shows nothing, and CONNECTED to
        // CONNECTED shows nothing.
        if ((this.networkState == null && networkState != NetworkState.CONNECTED)
                || ((this.networkState != null) && (this.networkState != networkState))) {
            try {
                // A failure while showing the toast is only logged, so the new state is still
                // stored.
                Toast.makeText(getAppContext(), ((networkState == NetworkState.CONNECTED) ? onlineMessage
                        : offlineMessage), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.w("Application", e.getMessage());
            }
        }
        this.networkState = networkState;
        Log.d("NetworkChange", networkState.toString());

        startOfflineSync();
    }

    public void startOfflineSync(){
        // syncIntent stays null until the end of onCreate, so a state change reported before then
        // starts no sync.
        if (syncIntent != null && isOnline()) {
            context.startService(syncIntent);
        }
    }
}
