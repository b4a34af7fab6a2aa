// Stand-in for the Crashlytics crash-report library, which no registry serves: its log.
package com.crashlytics.android;

import android.util.Log;

final class ba
{
    static void b(String message, Throwable throwable)
    {
        Log.e("Crashlytics", message, throwable);
    }
}
