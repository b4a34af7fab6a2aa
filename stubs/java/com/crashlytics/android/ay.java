// Stand-in for the Crashlytics crash-report library, which no registry serves: the report prompt's
// settings: its texts and which optional buttons it has.
package com.crashlytics.android;

final class ay
{
    final String a;
    final String b;
    final String c;
    // Whether the prompt has the "Don't Send" (negative) button, and its text.
    final boolean d;
    final String e;
    // Whether the prompt has the "Always Send" (positive) button, and its text.
    final boolean f;
    final String g;

    ay(String title, String message, String sendText, boolean showDontSend, String dontSendText,
        boolean showAlwaysSend, String alwaysSendText)
    {
        this.a = title;
        this.b = message;
        this.c = sendText;
        this.d = showDontSend;
        this.e = dontSendText;
        this.f = showAlwaysSend;
        this.g = alwaysSendText;
    }
}
