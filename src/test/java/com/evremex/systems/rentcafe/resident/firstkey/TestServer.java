package com.evremex.systems.rentcafe.resident.firstkey;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/**
 * Starts the server stand-in in-process on a free port, points the app at it ({@code ws.url})
 * and stores the resident's credentials where the app's web services read them.
 */
public final class TestServer {

	public static final String USERNAME = "resident@example.com";
	public static final String PASSWORD = "Resident1";

	private TestServer() {
	}

	/** A fresh stand-in with its seed state; the caller stops it. No snackbar stays queued from before. */
	public static StubServer start() throws Exception {
		clearSnackbarQueue();
		final StubServer server = new StubServer();
		System.setProperty("ws.url", server.start(0));
		return server;
	}

	/**
	 * The library's snackbar queue is a static that outlives a test, and it holds the snackbars it
	 * queues only weakly: one queued behind a snackbar that an earlier test left showing is lost if
	 * the garbage collector runs first.
	 */
	private static void clearSnackbarQueue() throws Exception {
		final Class<?> manager = Class.forName("com.google.android.material.snackbar.SnackbarManager");
		final Method getInstance = manager.getDeclaredMethod("getInstance");
		getInstance.setAccessible(true);
		final Object instance = getInstance.invoke(null);
		for (String name : new String[] {"currentSnackbar", "nextSnackbar"}) {
			final Field field = manager.getDeclaredField(name);
			field.setAccessible(true);
			field.set(instance, null);
		}
	}

	public static void signIn(Context context, String username, String password) {
		context.getSharedPreferences(context.getString(R.string.pref_key), Context.MODE_PRIVATE).edit()
				.putString(context.getString(R.string.pref_key_username), username)
				.putString(context.getString(R.string.pref_key_password), password)
				.commit();
	}

	public static void signIn(Context context) {
		signIn(context, USERNAME, PASSWORD);
	}

	/** Runs the main looper (the tasks' replies) until the condition holds, 5 s at most, then asserts it. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.getAsBoolean());
	}
}
