// Stand-in for the Crashlytics crash-report library, which no registry serves: the user's choice in
// the report prompt, which another thread waits for.
package com.crashlytics.android;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class D
{
    private final CountDownLatch chosen = new CountDownLatch(1);
    private volatile boolean send;

    /** Records the choice and wakes the waiting thread. */
    void a(boolean send)
    {
        this.send = send;
        this.chosen.countDown();
    }

    /** Waits at most the given time: the choice, or null when none was made. */
    Boolean a(long timeout, TimeUnit unit)
    {
        try
        {
            if (this.chosen.await(timeout, unit))
            {
                return Boolean.valueOf(this.send);
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        return null;
    }
}
