package com.crashlytics.android;

import android.app.Activity;
import android.content.Context;

final class u
    implements E
{
    private Crashlytics b;
    private Context a;

    u(Crashlytics crashlytics, Context context)
    {
        this.b = crashlytics;
        this.a = context;
    }

    @Override
    public final Object a(aT settings)
    {
        // Only an Activity context with m() true reaches the Crashlytics call. Anything else
        // yields true without calling it.
        if ((this.a instanceof Activity) && this.b.m())
        {
            return Crashlytics.access$1700(this.b, (Activity)this.a, settings.c);
        }
        else
        {
            return Boolean.valueOf(true);
        }
    }
}
