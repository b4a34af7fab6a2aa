package com.crashlytics.android;

final class O
    implements Runnable
{
    private F a;

    O(F handler)
    {
        this.a = handler;
    }

    /**
     * Passes the handler's own result, built from n.a, back to its a method.
     */
    public final void run()
    {
        this.a.a(F.access$1700(this.a, n.a));
    }
}
