/*
 * Runnable that forwards a captured date, thread and throwable, together with the handler, to a
 * static F routine.
 */
package com.crashlytics.android;

import java.util.Date;

final class Z
    implements Runnable
{
    private F handler;
    private Date date;
    private Thread thread;
    private Throwable throwable;

    Z(F handler, Date date, Thread thread, Throwable throwable)
    {
        this.handler = handler;
        this.date = date;
        this.thread = thread;
        this.throwable = throwable;
    }

    public final void run()
    {
        // The handler's m flag is checked at run time, so a run made after the flag is set does
        // nothing.
        if (!this.handler.m.get())
        {
            F.access$2700(this.handler, this.date, this.thread, this.throwable);
        }
    }
}
