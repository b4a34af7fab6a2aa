// Stand-in for the Crashlytics crash-report library, which no registry serves. Crash reports are
// written as files under the app's files folder; "sending" them moves them into a "sent" folder,
// as there is no report server here. The app's own classes B, O, u, x, X and Z run on it.
package com.crashlytics.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class Crashlytics
{
    // Seconds start() waits for initialisation, and the crash handler for a report to be written.
    private static final float TIMEOUT_SECONDS = 4f;
    // Minutes a report prompt waits for the user's choice.
    private static final long PROMPT_MINUTES = 2;
    private static final String PREFERENCES = "com.crashlytics.android";
    private static final String ALWAYS_SEND = "always_send";

    private static Crashlytics instance;

    private final Context context;
    private final E prompt;
    private final aT settings;
    // The uncaught-exception handler, set by initialisation.
    volatile F h;

    private Crashlytics(Context context)
    {
        this.context = context;
        this.prompt = new u(this, context);
        this.settings = new aT(new ay("Send Crash Report?",
            "The app stopped unexpectedly last time. Send a crash report to help fix the problem?",
            "Send", true, "Don't Send", true, "Always Send"));
    }

    /**
     * Starts crash reporting for the app: initialisation runs through B on a background thread,
     * waited for at most TIMEOUT_SECONDS. A later call starts afresh with its own context.
     */
    public static synchronized void start(Context context)
    {
        Crashlytics previous = instance;
        instance = new Crashlytics(context);
        if (previous != null && previous.h != null)
        {
            previous.h.shutdown();
        }
        CountDownLatch latch = new CountDownLatch(1);
        new Thread(new B(instance, context, TIMEOUT_SECONDS, latch), "Crashlytics Initializer").start();
        try
        {
            latch.await((long)(TIMEOUT_SECONDS * 1000), TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * True while the user is to be asked before reports are sent: until "Always Send" is chosen.
     */
    boolean m()
    {
        return !preferences().getBoolean(ALWAYS_SEND, false);
    }

    /** Remembers that reports are sent from now on without asking (the prompt's "Always Send"). */
    void setAlwaysSend(boolean alwaysSend)
    {
        preferences().edit().putBoolean(ALWAYS_SEND, alwaysSend).commit();
    }

    private SharedPreferences preferences()
    {
        return this.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Sets up F as the default uncaught-exception handler, keeping reports under the files folder. */
    private void initialize(Context context, float timeoutSeconds)
    {
        File reports = new File(context.getFilesDir(), "crash-reports");
        reports.mkdirs();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof F)
        {
            // An earlier start's handler: hand on to the one it replaced, not to it.
            previous = ((F)previous).previousHandler();
        }
        this.h = new F(previous, reports, this.prompt, this.settings, timeoutSeconds);
        Thread.setDefaultUncaughtExceptionHandler(this.h);
    }

    /**
     * Shows the report prompt on the activity's UI thread and waits for the choice: TRUE to send,
     * FALSE not to, null when no choice was made in time. Not to be called on the UI thread.
     */
    private Boolean askToSend(Activity activity, ay promptSettings)
    {
        D choice = new D();
        activity.runOnUiThread(new x(this, activity, choice, new ak(promptSettings), promptSettings));
        return choice.a(PROMPT_MINUTES, TimeUnit.MINUTES);
    }

    private static int dpToPx(float density, int dp)
    {
        return (int)(dp * density + 0.5f);
    }

    static int access$1400(Crashlytics crashlytics, float density, int dp)
    {
        return dpToPx(density, dp);
    }

    static void access$1600(Crashlytics crashlytics, Context context, float timeoutSeconds)
    {
        crashlytics.initialize(context, timeoutSeconds);
    }

    static Boolean access$1700(Crashlytics crashlytics, Activity activity, ay promptSettings)
    {
        return crashlytics.askToSend(activity, promptSettings);
    }
}
