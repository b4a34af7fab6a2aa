/*
 * Runnable that passes its handler and n.a to a static F routine, then hands the result back to
 * the handler's a method.
 */
package com.crashlytics.android;

final class O
    implements Runnable
{
    private F handler;

    O(F handler)
    {
        this.handler = handler;
    }

    public final void run()
    {
        this.handler.a(F.access$1700(this.handler, n.a));
    }
}
