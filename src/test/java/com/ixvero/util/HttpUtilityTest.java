/*
 * Checks how HttpUtility builds addresses on the local server. Post puts a bare path under SERVER
 * + "service2/" but keeps a full address as given. Get also prefixes full addresses that are not
 * under service2. The cookie calls still work with an extra stored cookie after a login.
 */
package com.ixvero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvero.test.AppTest;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

/** The address rules every server call rests on. */
public class HttpUtilityTest extends AppTest {

	@Test
	public void postKeepsAnAddressUnderTheServerAndPrefixesAPathWithService2() throws Exception {
		List<NameValuePair> email = List.of(new BasicNameValuePair("email_address", unique("none") + "@x.example"));

		// A bare path and the full service2 address reach the same check_email call. The random
		// address is not registered, so both answers are false.
		assertEquals("{\"result\":\"false\"}", HttpUtility.Post("check_email.php", email));
		assertEquals("{\"result\":\"false\"}", HttpUtility.Post(SERVER + "service2/check_email.php", email));
		// For Post, a full address outside service2 is kept as it is and finds the page.
		assertTrue(HttpUtility.Post(SERVER + "forgot_password.php", List.of()).contains("Forgot your password?"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void cookieCallsSendEveryStoredCookie() throws Exception {
		String name = unique("ck");
		register(name, "secret1", "");
		HttpUtility.Post("login.php", List.of(new BasicNameValuePair("email_address", name + "@test.example"),
				new BasicNameValuePair("password", "secret1")));
		Field cookies = HttpUtility.class.getDeclaredField("storedCookies");
		cookies.setAccessible(true);
		((List<Cookie>) cookies.get(null)).add(new BasicClientCookie("lang", "en"));
		String ok = "{\"result\":\"ok\"}";

		assertEquals(ok, HttpUtility.PostWithStoreCookie("updateblurb.php", List.of(new BasicNameValuePair("blurb", "hi"))));
		assertEquals(ok, HttpUtility.UploadFile("upload_profilepic.php", "profilepicture", File.createTempFile("pic", ".png")));
	}

	@Test
	public void getPrefixesEverythingNotUnderService2() throws Exception {
		// A bare path gets the same service2 prefix that Post adds.
		assertTrue(HttpUtility.Get("locationv2.php?q=Sydn").contains("\"City\":\"Sydney\""));
		assertTrue(HttpUtility.Get(SERVER + "service2/locationv2.php?q=Sydn").contains("\"City\":\"Sydney\""));
		// Get prefixes service2 even to this full address, so it asks for a path the server does
		// not have, and the result is null.
		assertNull(HttpUtility.Get(SERVER + "forgot_password.php"));
	}
}
