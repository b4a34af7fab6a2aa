/*
 * Decides among three network states and stores the result on the ExitApplication singleton.
 * checkNetworkAvailability first asks ConnectivityManager whether any network is connected, and
 * only then probes the server address from the string resources through isServerReachable, which
 * blocks the caller for up to seven seconds.
 */
package com.ixvero.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ixvero.ExitApplication;

import global.IxveRo.R;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Works out the network state and reports it to ExitApplication.
 */
public class NetworkWatcher {

	private static final String LogTag = "NetworkWatcher";
	/**
	 * Milliseconds, applied separately to connecting and to reading, so one probe can take up to
	 * 6000 ms.
	 */
	private static final int TIMEOUT = 3000;

	/**
	 * CONNECTED when a network is up and the server answers, NOT_REACHABLE when the network is
	 * up but the server does not answer, DISCONNECTED without a network. Returns once reported.
	 */
	public static void checkNetworkAvailability() {
		Context context = ExitApplication.getAppContext();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		NetworkState state;
		if (info == null || !info.isConnected()) {
			state = NetworkState.DISCONNECTED;
		}
		else {
			state = isServerReachable(context.getString(R.string.server_address)) ? NetworkState.CONNECTED
					: NetworkState.NOT_REACHABLE;
		}
		ExitApplication.getInstance().setNetworkState(state);
	}

	/**
	 * Any HTTP answer counts. The request runs on its own thread, joined here, as Android refuses
	 * network calls on the main thread.
	 */
	private static boolean isServerReachable(final String serverAddress) {
		// A one-element array because the anonymous thread can only capture final locals; the
		// probe writes it and the caller reads it after the join.
		final boolean[] answered = new boolean[1];
		Thread probe = new Thread() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(serverAddress).openConnection();
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					// The status code is not checked, so a 404 or 500 still counts as the server
					// having answered.
					connection.getResponseCode();
					answered[0] = true;
				} catch (Exception ex) {
					Log.w(LogTag, "Server not reachable: " + ex.toString());
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		};
		probe.start();
		try {
			// Waits 2 * 3000 + 1000 = 7000 ms, the two timeouts plus a second; if that runs out or
			// the wait is interrupted, answered[0] is read as it stands, which is false unless the
			// probe already got an answer.
			probe.join(2 * TIMEOUT + 1000);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
		return answered[0];
	}
}
