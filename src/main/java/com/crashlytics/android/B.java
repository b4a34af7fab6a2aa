/*
 * Runs a Crashlytics initialization step as a unit of work. a() calls a static Crashlytics routine
 * with the stored context and timeout, then calls e() on the instance's h field. Whether or not
 * either call throws, the shared latch is counted down exactly once, so a thread waiting on it is
 * always released.
 */
package com.crashlytics.android;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

final class B extends i
{
    private Crashlytics crashlytics;
    private Context context;
    private float timeoutSeconds;
    private CountDownLatch latch;

    B(Crashlytics crashlytics, Context context, float timeoutSeconds, CountDownLatch latch)
    {
        super();
        this.crashlytics = crashlytics;
        this.context = context;
        this.timeoutSeconds = timeoutSeconds;
        this.latch = latch;
    }

    @Override
    public final void a()
    {
        try
        {
            Crashlytics.access$1600(this.crashlytics, this.context, this.timeoutSeconds);
            this.crashlytics.h.e();
        }
        catch (Exception e)
        {
            // A failure is logged and swallowed rather than rethrown, and the finally block still
            // counts the latch down.
            ba.b("Problem encountered during Crashlytics initialization.", e);
            return;
        }
        finally
        {
            this.latch.countDown();
        }
    }
}
