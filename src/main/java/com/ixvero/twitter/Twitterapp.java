/*
 * Signs the user in to Twitter through OAuth and posts statuses through twitter4j. authorize
 * fetches a request token on a worker thread, then shows the authorization page in a WebView
 * dialog on the UI thread; when that page redirects to CALLBACK_URL, webViewClient passes the
 * verifier to getAccessToken, which trades it on another worker thread, stores the token, secret
 * and screen name, and reports back on the UI thread. oAuth and requestToken are shared between
 * these steps, so getAccessToken only works after authorize has set them, and updateStatus only
 * after a token has been stored.
 */
package com.ixvero.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import global.IxveRo.R;

import java.util.Properties;

import twitter4j.AccessToken;
import twitter4j.OAuthAuthorization;
import twitter4j.RequestToken;
import twitter4j.Twitter;

/**
 * Twitter sign-in (OAuth in a WebView dialog) and status updates through twitter4j. The access
 * token is kept in SharedPreferences.
 */
public class Twitterapp {

	private static final String LogTag = "Twitterapp";
	/**
	 * Must be the same string passed when asking for the request token, as webViewClient
	 * recognises the redirect only by this prefix.
	 */
	static final String CALLBACK_URL = "twitterapp://callback";

	private static final String PREFS_NAME = "twitter";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_TOKEN_SECRET = "access_token_secret";
	private static final String KEY_SCREEN_NAME = "screen_name";

	private Activity context;
	private String consumerKey;
	private String secretKey;
	private SharedPreferences prefs;
	private TwDialogListener listener;

	/**
	 * Set by authorize on its worker thread and read by getAccessToken; both stay null until
	 * authorize has succeeded.
	 */
	private OAuthAuthorization oAuth;
	private RequestToken requestToken;

	/** The sign-in dialog, while it is shown. */
	Dialog dialog;

	/** Catches the callback URL the authorization page sends the user on to. */
	final WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith(CALLBACK_URL)) {
				getAccessToken(Uri.parse(url).getQueryParameter("oauth_verifier"));
				// Returning true keeps the WebView from loading the callback address; any other
				// address loads normally inside the dialog.
				return true;
			}
			return false;
		}
	};

	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	public Twitterapp(Activity context, String consumerKey, String secretKey) {
		this.context = context;
		this.consumerKey = consumerKey;
		this.secretKey = secretKey;
		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void setListener(TwDialogListener listener) {
		this.listener = listener;
	}

	public boolean hasAccessToken() {
		// Only the token key is checked; the secret and screen name are written and removed
		// together with it.
		return prefs.getString(KEY_TOKEN, null) != null;
	}

	/**
	 * The screen name kept with the token, or "".
	 */
	public String getUsername() {
		return prefs.getString(KEY_SCREEN_NAME, "");
	}

	public void resetAccessToken() {
		// commit writes synchronously, so hasAccessToken returns false as soon as this returns.
		prefs.edit().remove(KEY_TOKEN).remove(KEY_TOKEN_SECRET).remove(KEY_SCREEN_NAME).commit();
	}

	/**
	 * Posts the status with the kept token. Blocks, so call it off the UI thread.
	 */
	public void updateStatus(String status) throws Exception {
		// Builds a new client on every call from the stored token and secret; if none are stored,
		// both getString calls return null and those nulls are passed on.
		Twitter twitter = Twitter.newBuilder()
				.load(endpoints())
				.oAuthConsumer(consumerKey, secretKey)
				.oAuthAccessToken(prefs.getString(KEY_TOKEN, null), prefs.getString(KEY_TOKEN_SECRET, null))
				.build();
		twitter.v1().tweets().updateStatus(status);
	}

	/**
	 * Gets a request token off the UI thread, then shows the authorization page in a dialog.
	 */
	public void authorize() {
		new Thread() {
			@Override
			public void run() {
				try {
					oAuth = OAuthAuthorization.newBuilder()
							.load(endpoints())
							.oAuthConsumer(consumerKey, secretKey)
							.build();
					// A network call, which is why it runs on this worker thread rather than on
					// the UI thread.
					requestToken = oAuth.getOAuthRequestToken(CALLBACK_URL);
					final String authUrl = requestToken.getAuthorizationURL();
					// The dialog and its WebView must be created on the UI thread, so the page is
					// shown from there.
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDialog(authUrl);
						}
					});
				} catch (Exception ex) {
					Log.e(LogTag, "Request token failed: " + ex.toString());
					reportError(ex.toString());
				}
			}
		}.start();
	}

	private void showDialog(String url) {
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(webViewClient);
		webView.loadUrl(url);

		// Kept in the field so dismissDialog can close it after success or failure.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.show();
	}

	/**
	 * Trades the verifier for the access token off the UI thread and keeps it.
	 */
	private void getAccessToken(final String verifier) {
		new Thread() {
			@Override
			public void run() {
				try {
					AccessToken accessToken = oAuth.getOAuthAccessToken(requestToken, verifier);
					final String screenName = accessToken.getScreenName();
					// Token, secret and screen name go into one editor and one commit, so they are
					// stored together.
					prefs.edit()
							.putString(KEY_TOKEN, accessToken.getToken())
							.putString(KEY_TOKEN_SECRET, accessToken.getTokenSecret())
							.putString(KEY_SCREEN_NAME, screenName)
							.commit();
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissDialog();
							if (listener != null) {
								listener.onComplete(screenName);
							}
						}
					});
				} catch (Exception ex) {
					Log.e(LogTag, "Access token failed: " + ex.toString());
					reportError(ex.toString());
				}
			}
		}.start();
	}

	/**
	 * Failures from both worker threads pass through here, so the dialog is closed and the
	 * listener told on the UI thread.
	 */
	private void reportError(final String message) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissDialog();
				if (listener != null) {
					listener.onError(message);
				}
			}
		});
	}

	private void dismissDialog() {
		// The null check makes a second call harmless, and clearing the field lets a later sign-in
		// show a fresh dialog.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * twitter4j's OAuth and REST addresses, from the string resources.
	 */
	private Properties endpoints() {
		// Points twitter4j at the request-token, authorization, access-token and REST addresses
		// held in the string resources.
		Properties props = new Properties();
		props.setProperty("oauth.requestTokenURL", context.getString(R.string.twitter_request_token_url));
		props.setProperty("oauth.authorizationURL", context.getString(R.string.twitter_authorize_url));
		props.setProperty("oauth.accessTokenURL", context.getString(R.string.twitter_access_token_url));
		props.setProperty("restBaseURL", context.getString(R.string.twitter_rest_url));
		return props;
	}
}
