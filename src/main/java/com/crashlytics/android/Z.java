package com.crashlytics.android;

import java.util.Date;

final class Z
    implements Runnable
{
    private F d;
    private Date a;
    private Thread b;
    private Throwable c;

    Z(F handler, Date date, Thread thread, Throwable throwable)
    {
        this.d = handler;
        this.a = date;
        this.b = thread;
        this.c = throwable;
    }

    public final void run()
    {
        // The handler's m flag is read when this runs, not when it is built, so a late set still
        // skips the call.
        if (!this.d.m.get())
        {
            F.access$2700(this.d, this.a, this.b, this.c);
        }
    }
}
