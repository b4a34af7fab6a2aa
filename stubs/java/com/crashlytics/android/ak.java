// Stand-in for the Crashlytics crash-report library, which no registry serves: the texts the report
// prompt shows, taken from its settings.
package com.crashlytics.android;

final class ak
{
    private final ay settings;

    ak(ay settings)
    {
        this.settings = settings;
    }

    /** Title. */
    String a()
    {
        return this.settings.a;
    }

    /** Message. */
    String b()
    {
        return this.settings.b;
    }

    /** Text of the "Send" (neutral) button. */
    String c()
    {
        return this.settings.c;
    }

    /** Text of the "Always Send" (positive) button. */
    String d()
    {
        return this.settings.g;
    }

    /** Text of the "Don't Send" (negative) button. */
    String e()
    {
        return this.settings.e;
    }
}
