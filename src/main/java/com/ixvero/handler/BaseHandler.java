/*
 * Static helpers that subclasses use to POST to a URL through HttpUtility and return the response
 * as a JSONObject, a JSONArray or a raw string, with variants that post with a stored cookie or
 * upload a file. Each helper catches every Exception, hands it to HandleException, and returns
 * null, so null is the caller's only sign of failure, whether from the request or from JSON
 * parsing.
 */
package com.ixvero.handler;

import android.util.Log;

import com.ixvero.service.NetworkWatcher;
import com.ixvero.util.HttpUtility;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class BaseHandler {

	private static final String LogTag = "BaseHandler";

	/**
	 * An IOException also triggers a network availability check through NetworkWatcher; every
	 * exception is logged under the "BaseHandler" tag.
	 */
	private static void HandleException(Exception ex) {
		if (ex instanceof IOException) {
			NetworkWatcher.checkNetworkAvailability();
		}
		Log.e(LogTag, ex.toString());
	}

	protected static JSONObject PostAndGetJSONObject(String postURL,
			List<NameValuePair> valuePairs) {
		JSONObject result = null;
		try {
			String str = HttpUtility.Post(postURL, valuePairs);
			// A response that is not JSON object text makes the constructor throw, so the method
			// returns null.
			result = new JSONObject(str);
		} catch (Exception ex) {
			HandleException(ex);
		}
		return result;
	}

	protected static JSONArray PostAndGetJSONArray(String postURL,
			List<NameValuePair> valuePairs) {
		JSONArray result = null;
		try {
			String str = HttpUtility.Post(postURL, valuePairs);
			// Same as PostAndGetJSONObject, but the body must be a JSON array.
			result = new JSONArray(str);
		} catch (Exception ex) {
			HandleException(ex);
		}
		return result;
	}

	protected static String PostAndGetString(String postURL,
			List<NameValuePair> valuePairs) {
		String result = null;
		try {
			result = HttpUtility.Post(postURL, valuePairs);
		} catch (Exception ex) {
			HandleException(ex);
		}

		return result;
	}

	protected static String PostAndGetStringWithStoredCookie(String postURL,
			List<NameValuePair> valuePairs) {
		String result = null;
		try {
			// Uses HttpUtility.PostWithStoreCookie instead of Post; errors are handled the same
			// way.
			result = HttpUtility.PostWithStoreCookie(postURL, valuePairs);
		} catch (Exception ex) {
			HandleException(ex);
		}

		return result;
	}

	protected static JSONObject PostAndGetJSONObjectWithStoredCookie(
			String postURL, List<NameValuePair> valuePairs) {
		JSONObject result = null;
		try {
			String str = HttpUtility.PostWithStoreCookie(postURL, valuePairs);
			result = new JSONObject(str);
		} catch (Exception ex) {
			HandleException(ex);
		}
		return result;
	}

	protected static JSONObject UploadFile(String postURL, String filename,
			File file) {
		JSONObject result = null;
        try {
            // Sends the file under the given filename and expects a JSON object reply.
            String str = HttpUtility.UploadFile(postURL, filename, file);
            result = new JSONObject(str);
        }
        catch (Exception ex) {
        	HandleException(ex);
        }
        return result;
	}
}
