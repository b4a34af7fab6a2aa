/*
 * Callback that receives settings of type aT and decides a result from them. Only when the stored
 * context is an Activity and crashlytics.m() returns true does it pass the activity and settings.c
 * to a static Crashlytics routine and return that routine's result.
 */
package com.crashlytics.android;

import android.app.Activity;
import android.content.Context;

final class u
    implements E
{
    private Crashlytics crashlytics;
    private Context context;

    u(Crashlytics crashlytics, Context context)
    {
        this.crashlytics = crashlytics;
        this.context = context;
    }

    @Override
    public final Object a(aT settings)
    {
        if ((this.context instanceof Activity) && this.crashlytics.m())
        {
            return Crashlytics.access$1700(this.crashlytics, (Activity)this.context, settings.c);
        }
        else
        {
            // Every other case returns true, including a context that is not an Activity.
            return Boolean.valueOf(true);
        }
    }
}
