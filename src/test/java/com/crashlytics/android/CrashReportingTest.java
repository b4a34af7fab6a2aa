/*
 * Tests crash reporting end to end against the app's files directory. Each test swaps the
 * process-wide default uncaught-exception handler for a recorder and puts the original back
 * afterwards, so crashes the reporter hands on land in handedOn instead of ending the test run.
 * Reports are counted in the crash-reports directory and, once sent, in its sent subdirectory. In
 * each scenario the test expects reports written after one Crashlytics.start to be sent, or asked
 * about, on the next start.
 */
package com.crashlytics.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixvero.test.AppTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Crash reporting through the app's own classes B, X, Z, O, u and x. */
public class CrashReportingTest extends AppTest {

	/**
	 * Reports are looked for here; count treats a directory that does not exist yet as empty.
	 */
	private final File reports = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash-reports");
	private final File sent = new File(reports, "sent");
	private final List<Throwable> handedOn = new ArrayList<>();
	/**
	 * Captured before each test; restoring it keeps the recorder from leaking into later tests.
	 */
	private Thread.UncaughtExceptionHandler atStart;

	@Before
	public void handOnToARecorder() {
		atStart = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
	}

	@After
	public void restoreTheHandler() {
		Thread.setDefaultUncaughtExceptionHandler(atStart);
	}

	@Test
	public void aCrashIsReportedHandedOnAndSentAtTheNextStart() throws Exception {
		assertTrue(atStart instanceof F);
		Crashlytics.start(RuntimeEnvironment.getApplication());
		F handler = (F) Thread.getDefaultUncaughtExceptionHandler();

		RuntimeException crash = new RuntimeException("thread crash");
		Thread thread = new Thread(() -> {
			throw crash;
		}, "worker of the app");
		// An uncaught exception on this thread goes to the default handler, which is expected to
		// write a report and then pass the exception on to the recorder.
		thread.start();
		thread.join();
		RuntimeException ownCrash = new RuntimeException("own crash");
		// Runs the handler's own call on its executor, read by reflection, and waits on get so the
		// second report exists before the checks.
		executor(handler).submit(() -> handler.uncaughtException(Thread.currentThread(), ownCrash)).get();

		// Order matters: the worker's crash must be handed on before the directly reported one.
		assertEquals(List.of(crash, ownCrash), handedOn);
		File[] written = reports.listFiles(n.a);
		assertEquals(2, written.length);
		String both = read(written[0]) + read(written[1]);
		assertTrue(both.contains("Thread: worker of the app") && both.contains("thread crash"));
		// The directly reported crash is expected to carry Fatal: false, and the thread crash its
		// thread name.
		assertTrue(both.contains("Fatal: false") && both.contains("own crash"));

		Crashlytics.start(RuntimeEnvironment.getApplication());
		// Sending happens in the background, so the test polls until both files appear under sent
		// and then expects none left directly in reports.
		waitUntil(() -> count(sent) == 2);
		assertEquals(0, count(reports));
	}

	@Test
	public void withAnActivityThePromptDecides() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Crashlytics.start(activity);
		crash();
		Crashlytics.start(activity);
		// With an activity the next start is expected to ask first; prompt waits for a dialog
		// other than the one passed.
		AlertDialog dontSend = prompt(null);
		assertEquals("Don't Send", dontSend.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dontSend.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Don't Send is expected to delete the report without sending it.
		waitUntil(() -> count(reports) == 0);
		assertEquals(0, count(sent));

		crash();
		Crashlytics.start(activity);
		// Always Send sends this report and, as the last step checks, later ones without a new
		// dialog.
		prompt(dontSend).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Always Send
		waitUntil(() -> count(sent) == 1);

		crash();
		// Remembered so the test can show that no further prompt appears after Always Send.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		Crashlytics.start(activity);
		waitUntil(() -> count(sent) == 2);
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	private void crash() {
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
	}

	private static AlertDialog prompt(AlertDialog earlier) throws InterruptedException {
		// Compares by reference, so passing the earlier dialog waits until a different one is the
		// latest.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != earlier);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static ExecutorService executor(F handler) throws Exception {
		java.lang.reflect.Field field = F.class.getDeclaredField("executor");
		field.setAccessible(true);
		return (ExecutorService) field.get(handler);
	}

	private static int count(File dir) {
		File[] files = dir.listFiles(n.a);
		return files == null ? 0 : files.length;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
