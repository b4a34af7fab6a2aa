/*
 * Callable that forwards the captured handler, date, thread and throwable to a static F routine
 * when it is called. The result is always null, so callers can only wait for completion or catch
 * the exception.
 */
package com.crashlytics.android;

import java.util.Date;
import java.util.concurrent.Callable;

final class X
    implements Callable
{
    private F handler;
    private Date date;
    private Thread thread;
    private Throwable throwable;

    X(F handler, Date date, Thread thread, Throwable throwable)
    {
        this.handler = handler;
        this.date = date;
        this.thread = thread;
        this.throwable = throwable;
    }

    public final Object call()
        throws Exception
    {
        F.access$1500(this.handler, this.date, this.thread, this.throwable);
        return null;
    }
}
