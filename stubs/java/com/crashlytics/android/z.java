// Stand-in for the Crashlytics crash-report library, which no registry serves: the report prompt's
// "Don't Send" (negative) button.
package com.crashlytics.android;

import android.content.DialogInterface;

final class z
    implements DialogInterface.OnClickListener
{
    private x prompt;

    z(x prompt)
    {
        this.prompt = prompt;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        this.prompt.a.a(false);
        dialog.dismiss();
    }
}
