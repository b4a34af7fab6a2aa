// Stand-in for the Crashlytics crash-report library, which no registry serves: the report prompt's
// "Always Send" (positive) button.
package com.crashlytics.android;

import android.content.DialogInterface;

final class A
    implements DialogInterface.OnClickListener
{
    private x prompt;

    A(x prompt)
    {
        this.prompt = prompt;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        // Sends these and, from now on, the later ones without asking.
        this.prompt.b.setAlwaysSend(true);
        this.prompt.a.a(true);
        dialog.dismiss();
    }
}
