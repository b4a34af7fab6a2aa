/*
 * Shadows that add no methods of their own, so the framework's code for TabActivity, TabHost and
 * TabSpec runs in place of Robolectric's default shadows. One stubbed check keeps
 * LocalActivityManager from failing.
 */
package com.ixvero.test;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Hands TabActivity, TabHost and TabSpec back to the real framework code, so that the layout's
 * TabHost is used and each tab's activity is created through LocalActivityManager.
 */
public final class TabShadows {

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Without it LocalActivityManager throws a NullPointerException on SDK 35. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		/**
		 * Answering false makes every intent count as an ordinary activity intent.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
