/*
 * Builds and shows a non-cancelable alert dialog on the given activity. A padded, scrollable text
 * view that autolinks its content holds the prompt message, and the title and neutral button label
 * come from the prompt data. Negative and positive buttons are added only when the settings flags
 * d and f are set. Each button listener is given this runnable, whose package-visible fields a and
 * b expose the dialog result and the Crashlytics instance.
 */
package com.crashlytics.android;

import android.app.Activity;
import android.text.util.Linkify;
import android.widget.ScrollView;
import android.widget.TextView;

final class x
    implements Runnable
{
    final Crashlytics b;
    private Activity activity;
    final D a;
    private ak promptData;
    private ay promptSettings;

    x(Crashlytics crashlytics, Activity activity, D dialogResult, ak promptData, ay promptSettings)
    {
        this.b = crashlytics;
        this.activity = activity;
        this.a = dialogResult;
        this.promptData = promptData;
        this.promptSettings = promptSettings;
    }

    public final void run()
    {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this.activity);
        y neutralListener = new y(this);
        // Each padding value below is computed by the same Crashlytics helper from this density
        // and a small integer.
        float density = this.activity.getResources().getDisplayMetrics().density;
        int padding = Crashlytics.access$1400(this.b, density, 5);
        TextView messageView = new TextView(this.activity);
        messageView.setAutoLinkMask(Linkify.ALL);
        messageView.setText(this.promptData.b());
        messageView.setTextAppearance(this.activity, android.R.style.TextAppearance_Medium);
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setFocusable(false);
        ScrollView scrollView = new ScrollView(this.activity);
        // View.setPadding takes its arguments in the order left, top, right, bottom, so the scroll
        // view is padded with 14, 2, 10 and 12 units.
        scrollView.setPadding(Crashlytics.access$1400(this.b, density, 14), Crashlytics.access$1400(this.b, density, 2), Crashlytics.access$1400(this.b, density, 10), Crashlytics.access$1400(this.b, density, 12));
        scrollView.addView(messageView);
        // With setCancelable(false), the back button cannot dismiss the dialog, so it closes only
        // through one of its buttons.
        builder.setView(scrollView).setTitle(this.promptData.a()).setCancelable(false).setNeutralButton(this.promptData.c(), neutralListener);

        if (this.promptSettings.d)
        {
            z negativeListener = new z(this);
            builder.setNegativeButton(this.promptData.e(), negativeListener);
        }

        if (this.promptSettings.f)
        {
            A positiveListener = new A(this);
            builder.setPositiveButton(this.promptData.d(), positiveListener);
        }

        // run() must execute on the activity's main thread, because it creates views and shows a
        // dialog.
        builder.show();
    }
}
