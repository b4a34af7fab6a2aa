/*
 * A JUnit runner that starts the local app server before Robolectric runs the test class.
 * HttpUtility's calls then have a server to answer them.
 */
package com.ixvero.test;

import appserver.AppServer;

import java.io.UncheckedIOException;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric, with the app server stand-in started first (once per JVM, outside the sandbox), so
 * that the app finds it when ExitApplication starts. A stand-in already listening on the port (the
 * README's start command) is used as it is.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		try {
			// start throws UncheckedIOException when the port cannot be bound. The runner takes
			// that to mean a server is already listening there.
			AppServer.start(AppServer.DEFAULT_PORT);
		} catch (UncheckedIOException alreadyRunning) {
			// the port is taken: by the stand-in, started by hand
		}
	}
}
