// Stand-in for the Crashlytics crash-report library, which no registry serves: a task run on a
// background thread, its work in a().
package com.crashlytics.android;

abstract class i
    implements Runnable
{
    public abstract void a();

    public final void run()
    {
        a();
    }
}
