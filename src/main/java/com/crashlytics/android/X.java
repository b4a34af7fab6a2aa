package com.crashlytics.android;

import java.util.Date;
import java.util.concurrent.Callable;

final class X
    implements Callable
{
    private F d;
    private Date a;
    private Thread b;
    private Throwable c;

    X(F handler, Date date, Thread thread, Throwable throwable)
    {
        this.d = handler;
        this.a = date;
        this.b = thread;
        this.c = throwable;
    }

    /**
     * Returns null so the work can be submitted and awaited as a Future. Any exception reaches the
     * Future's caller.
     */
    public final Object call()
        throws Exception
    {
        F.access$1500(this.d, this.a, this.b, this.c);
        return null;
    }
}
