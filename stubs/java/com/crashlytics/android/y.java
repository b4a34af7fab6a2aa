// Stand-in for the Crashlytics crash-report library, which no registry serves: the report prompt's
// "Send" (neutral) button.
package com.crashlytics.android;

import android.content.DialogInterface;

final class y
    implements DialogInterface.OnClickListener
{
    private x prompt;

    y(x prompt)
    {
        this.prompt = prompt;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        this.prompt.a.a(true);
        dialog.dismiss();
    }
}
