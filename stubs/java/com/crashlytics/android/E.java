// Stand-in for the Crashlytics crash-report library, which no registry serves: decides, from the
// settings, whether stored reports are sent.
package com.crashlytics.android;

interface E
{
    /** Boolean.TRUE to send, Boolean.FALSE not to, null for no decision. */
    Object a(aT settings);
}
