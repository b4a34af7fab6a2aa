// Stand-in for the Crashlytics crash-report library, which no registry serves: the
// uncaught-exception handler. Reports are files in its reports folder, written on its own
// single thread; pending ones are "sent" by moving them into the "sent" subfolder.
package com.crashlytics.android;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

final class F
    implements Thread.UncaughtExceptionHandler
{
    // Set once a later start has replaced this handler: its reports are no longer written.
    final AtomicBoolean m = new AtomicBoolean(false);
    // The handler's own thread, which writes the reports.
    private volatile Thread worker;

    private final Thread.UncaughtExceptionHandler previous;
    private final File reports;
    private final E prompt;
    private final aT settings;
    private final float timeoutSeconds;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory()
    {
        public Thread newThread(Runnable runnable)
        {
            Thread thread = new Thread(runnable, "Crashlytics Exception Handler");
            thread.setDaemon(true);
            worker = thread;
            return thread;
        }
    });

    F(Thread.UncaughtExceptionHandler previous, File reports, E prompt, aT settings, float timeoutSeconds)
    {
        this.previous = previous;
        this.reports = reports;
        this.prompt = prompt;
        this.settings = settings;
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * Writes the crash report, then hands the exception on to the handler that was the default
     * before. From another thread the report is written through X on the handler's own thread,
     * waiting at most the timeout; a crash of that thread itself writes it through Z right here,
     * as waiting on its own queue would never end.
     */
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        try
        {
            if (thread == this.worker)
            {
                new Z(this, new Date(), thread, throwable).run();
            }
            else
            {
                Future<?> report = this.executor.submit((Callable<?>)new X(this, new Date(), thread, throwable));
                report.get((long)(this.timeoutSeconds * 1000), TimeUnit.MILLISECONDS);
            }
        }
        catch (Exception e)
        {
            ba.b("Crashlytics could not write the crash report.", e);
        }
        finally
        {
            if (this.previous != null)
            {
                this.previous.uncaughtException(thread, throwable);
            }
        }
    }

    /** Queues the handling of the reports stored so far. */
    void e()
    {
        this.executor.execute(new O(this));
    }

    /**
     * Asks (through the prompt) whether to send the reports: sent ones move to "sent", declined
     * ones are deleted, and with no answer they stay for the next start.
     */
    void a(File[] files)
    {
        if (files.length == 0)
        {
            return;
        }
        Object send = this.prompt.a(this.settings);
        if (Boolean.TRUE.equals(send))
        {
            File sent = new File(this.reports, "sent");
            sent.mkdirs();
            for (File file : files)
            {
                file.renameTo(new File(sent, file.getName()));
            }
        }
        else if (Boolean.FALSE.equals(send))
        {
            for (File file : files)
            {
                file.delete();
            }
        }
    }

    /**
     * Stops taking work once the queued work is done (a later start replaces this handler); a
     * crash report not yet written by then is skipped.
     */
    void shutdown()
    {
        this.m.set(true);
        this.executor.shutdown();
    }

    /** The handler this one hands on to. */
    Thread.UncaughtExceptionHandler previousHandler()
    {
        return this.previous;
    }

    private void writeReport(Date date, Thread thread, Throwable throwable, boolean fatal)
        throws IOException
    {
        String name = (fatal ? "crash-" : "logged-") + date.getTime() + "-" + UUID.randomUUID() + n.b;
        PrintWriter writer = new PrintWriter(new FileWriter(new File(this.reports, name)));
        try
        {
            writer.println("Date: " + date);
            writer.println("Thread: " + thread.getName());
            writer.println("Fatal: " + fatal);
            throwable.printStackTrace(writer);
        }
        finally
        {
            writer.close();
        }
    }

    static void access$1500(F handler, Date date, Thread thread, Throwable throwable)
        throws IOException
    {
        handler.writeReport(date, thread, throwable, true);
    }


    static void access$2700(F handler, Date date, Thread thread, Throwable throwable)
    {
        try
        {
            handler.writeReport(date, thread, throwable, false);
        }
        catch (IOException e)
        {
            ba.b("Crashlytics could not write the exception report.", e);
        }
    }

    static File[] access$1700(F handler, FilenameFilter filter)
    {
        File[] files = handler.reports.listFiles(filter);
        return files == null ? new File[0] : files;
    }
}
