/*
 * Static helpers send form posts, GETs, a JSON post and multipart file uploads with the Apache
 * HttpClient, each on a fresh client that is shut down when the call ends. setServerAddress must
 * run first, since relative paths are resolved against the ServiceURL it derives. Cookies from the
 * first Post or Post_url response are kept in storedCookies, and PostWithStoreCookie and
 * UploadFile replay them as a Cookie header until clearCookies drops them. Most methods return the
 * body of a 200 response as text, and null for other statuses or for the errors they catch.
 */
package com.ixvero.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public abstract class HttpUtility {
	/**
	 * Server root given to setServerAddress; Post uses it for its prefix test and Postwithjson
	 * builds its URL on it.
	 */
	public static String BaseURL;
	/**
	 * BaseURL plus "service2/", so an address "A/" gives "A/service2/". Relative paths in Post,
	 * Get, PostWithStoreCookie and UploadFile are appended to it.
	 */
	private static String ServiceURL;
	/**
	 * Filled by the first Post or Post_url call made while this is null; later responses do not
	 * replace it.
	 */
	private static List<Cookie> storedCookies;
	private static final String LogTag = "HttpUtility";

	/**
	 * Setting null lets the next Post or Post_url capture a fresh cookie list.
	 */
	public static void clearCookies() {
		storedCookies = null;
	}

	public static void setServerAddress(String serverAddress) {
		BaseURL = serverAddress;
		ServiceURL = serverAddress + "service2/";
	}

	public static String Post(String postURL, List<NameValuePair> valuePairs)
			throws IOException {
		String info = null;
		// Unlike the other methods, the prefix test here is against BaseURL, so any URL already
		// under the server root is left as is and anything else gets ServiceURL prepended.
		if (!postURL.startsWith(BaseURL)) {
			postURL = ServiceURL + postURL;
		}
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(postURL);
		// Only the parameter names go into the logged text, giving for example {user, pass, };
		// values are not logged.
		String postBody = "{";
		for (NameValuePair valuePair : valuePairs) {
			postBody += valuePair.getName() + ", ";
		}
		postBody += "}";
		Log.i(LogTag, "Post: " + postURL + " " + postBody);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(valuePairs, HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpPost);
			// The cookie store is read after execute, so it holds what this exchange set, and it
			// is read only while no list is stored.
			if (storedCookies == null) {
				storedCookies = httpClient.getCookieStore().getCookies();
			}
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					info = EntityUtils.toString(entity);
				}
			}
		} catch (final ClientProtocolException e) {
			// ClientProtocolException is logged and gives null, while other IOExceptions leave
			// this method through its throws clause.
			Log.e(LogTag, e.toString());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return info;
	}

	/**
	 * Posts to postURL exactly as given, with no prefixing, and logs every parameter name and the
	 * response body; protocol and I/O errors are both logged and give null.
	 */
	public static String Post_url(String postURL, List<NameValuePair> valuePairs) {
		String info = null;
		for (NameValuePair pair : valuePairs) {
			Log.i(LogTag, pair.getName());
		}
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(postURL);
		Log.i(LogTag, "Post_url: " + postURL);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(valuePairs, HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpPost);
			if (storedCookies == null) {
				storedCookies = httpClient.getCookieStore().getCookies();
			}
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					info = EntityUtils.toString(entity);
					Log.i(LogTag, info);
				}
			}
		} catch (final ClientProtocolException e) {
			Log.e(LogTag, e.toString());
		} catch (final IOException e) {
			Log.e(LogTag, e.toString());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return info;
	}

	public static ArrayList<String> Postwithjson(JSONArray json) {
		String postURL = BaseURL + "api/findContacts.php";
		HttpClient httpClient = new DefaultHttpClient();
		// A 10 000 ms connect timeout; no read timeout is set here.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
		ArrayList<String> stringArray = new ArrayList<String>();
		try {
			Log.i(LogTag, "Postwithjson: " + postURL);
			HttpPost request = new HttpPost(postURL);
			StringEntity se = new StringEntity(json.toString(), HTTP.UTF_8);
			se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			request.setEntity(se);
			HttpResponse response = httpClient.execute(request);
			// Any non-null response is read whatever its status, so an error body would also be
			// split into items.
			if (response != null) {
				InputStream in = response.getEntity().getContent();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));

				// split the response at commas, skipping '[', ']' and '"'
				StringBuilder sb = new StringBuilder();
				try {
					// Brackets and quotes are dropped and each ',' closes an item, keeping
					// whitespace. The text after the last comma is the last item: ["a","b"] gives
					// a and b.
					for (int c; (c = reader.read()) != -1;) {
						String p = Character.toString((char) c);
						if (p.equals("[") || p.equals("]") || p.equals("\"")) {
							continue;
						} else if (p.equals(",")) {
							stringArray.add("" + sb);
							sb.setLength(0);
							continue;
						} else {
							sb.append((char) c);
						}
					}
					if (sb.length() > 0) {
						stringArray.add("" + sb);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		// The list is empty when the request fails before any item is added; items read before an
		// I/O error are kept.
		return stringArray;
	}

	public static String Get(String getUrl) throws Exception {
		String strResult = null;
		// A URL already starting with ServiceURL is kept; everything else, including a full URL
		// under BaseURL, gets ServiceURL prepended.
		if (!getUrl.startsWith(ServiceURL)) {
			getUrl = ServiceURL + getUrl;
		}
		// create the HttpClient
		HttpClient httpClient = new DefaultHttpClient();
		// create the GET request
		HttpGet httpGet = new HttpGet(getUrl);
		try {
			Log.i(LogTag, "Get: " + getUrl);
			// execute the GET request and read the result
			HttpResponse httpResponse = httpClient.execute(httpGet);
			StatusLine statusLine = httpResponse.getStatusLine();
			if (statusLine.getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					strResult = EntityUtils.toString(entity);
					Log.i(LogTag, strResult);
				}
			} else {
				// The catch just below handles this exception, so a non-200 status ends as a log
				// line and a null result rather than reaching the caller.
				throw new IOException("Invalid response from server: "
						+ statusLine.toString());
			}
		} catch (final IOException e) {
			Log.d("error", e.getLocalizedMessage());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return strResult;
	}

	public static String PostWithStoreCookie(String postURL,
			List<NameValuePair> valuePairs) {
		String info = null;
		if (!postURL.startsWith(ServiceURL)) {
			postURL = ServiceURL + postURL;
		}
		for (NameValuePair pair : valuePairs) {
			Log.i(LogTag, pair.getName());
		}
		DefaultHttpClient mHttpClient = new DefaultHttpClient();
		try {
			Log.i(LogTag, "PostWithStoreCookie: " + postURL);

			HttpPost mPost = new HttpPost(postURL);
			mPost
					.setEntity(new UrlEncodedFormEntity(valuePairs, HTTP.UTF_8));

			// Each stored cookie is appended to the existing Cookie header, separated by "; ", so
			// cookies a=1 and b=2 give a=1; b=2.
			if (storedCookies != null) {
				for (Cookie cookie : storedCookies) {
					Header previous = mPost.getFirstHeader("Cookie");
					mPost.setHeader("Cookie", (previous == null ? "" : previous.getValue() + "; ")
							+ cookie.getName() + "=" + cookie.getValue());
				}
			}

			HttpResponse response = mHttpClient.execute(mPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					info = EntityUtils.toString(entity);
					Log.i(LogTag, info);
				}
			}
		} catch (ClientProtocolException e) {
			Log.e(LogTag, e.toString());
		} catch (IOException e) {
			Log.e(LogTag, e.toString());
		} finally {
			mHttpClient.getConnectionManager().shutdown();
		}
		return info;
	}

	public static String UploadFile(String postURL, String fileName, File file) {
		if (!postURL.startsWith(ServiceURL)) {
			postURL = ServiceURL + postURL;
		}
		String info = null;
		HttpClient httpclient = new DefaultHttpClient();
		try {
			Log.i(LogTag, "UploadFile: " + postURL);
			HttpParams params = httpclient.getParams();
			// Socket read timeout of 120 000 ms, two minutes, applied while waiting on the
			// upload's response data.
			params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 120000);
			HttpPost httppost = new HttpPost(postURL);

			Log.i(LogTag, "file size " + file.length());

			MultipartEntity mpEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);

			FileBody reqEntity = new FileBody(file);
			// The file travels as one multipart part whose field name is fileName.
			mpEntity.addPart(fileName, reqEntity);

			if (storedCookies != null) {
				for (Cookie cookie : storedCookies) {
					Header previous = httppost.getFirstHeader("Cookie");
					httppost.setHeader("Cookie", (previous == null ? "" : previous.getValue() + "; ")
							+ cookie.getName() + "=" + cookie.getValue());
				}
			}

			httppost.setEntity(mpEntity);
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					info = EntityUtils.toString(entity);
				}
			}
			Log.i(LogTag, "response : " + info);
			Log.i(LogTag, "upload file " + fileName + " success");
		} catch (Exception ex) {
			// Any exception, including one thrown while building the request, is logged here and
			// the method returns null.
			Log.i(LogTag, "upload file error " + ex.toString());
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return info;
	}
}
