// Stand-in for the Crashlytics crash-report library, which no registry serves: the settings the
// report prompt decision gets.
package com.crashlytics.android;

final class aT
{
    // How to ask the user before reports are sent.
    final ay c;

    aT(ay prompt)
    {
        this.c = prompt;
    }
}
