package com.crashlytics.android;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

/**
 * Runs Crashlytics setup and always releases the latch, so a thread waiting on it never stays
 * blocked.
 */
final class B extends i
{
    private Crashlytics d;
    private Context a;
    private float b;
    private CountDownLatch c;

    B(Crashlytics crashlytics, Context context, float value, CountDownLatch latch)
    {
        super();
        this.d = crashlytics;
        this.a = context;
        this.b = value;
        this.c = latch;
    }

    @Override
    public final void a()
    {
        try
        {
            Crashlytics.access$1600(this.d, this.a, this.b);
            this.d.h.e();
        }
        catch (Exception e)
        {
            // The exception is logged and swallowed, so the caller only sees the latch released.
            ba.b("Problem encountered during Crashlytics initialization.", e);
            return;
        }
        finally
        {
            // Runs on success, on a caught exception and on any other throwable.
            this.c.countDown();
        }
    }
}
