/*
 * Robolectric tests of MenuFragment's sign-in, sign-out and sync, run against the local HTTP
 * server that CounterApi.start runs and that JsonClass reaches through the counter.api property.
 * The results arrive from background threads, so waitFor keeps idling the main looper until a
 * condition on the screen or in the database holds.
 */
package com.minetia.counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;
import android.widget.TextView;

import com.minetia.counter.GlobalFunction.DatabaseHandler;
import com.minetia.counter.GlobalFunction.IdDate;
import com.minetia.counter.GlobalFunction.MyMap;
import com.minetia.counter.GlobalFunction.PushToServer;

import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.CounterApi;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	final long now = System.currentTimeMillis() / 1000;
	final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
	HttpServer server;
	MainActivity activity;

	@Before
	public void startServer() throws Exception {
		server = CounterApi.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
		// Clearing the property makes JsonClass use URLs as given again, so later tests do not
		// reach a stopped server.
		System.clearProperty("counter.api");
	}

	/** Opens the app and its menu. */
	void openMenu() {
		activity = CounterTest.start();
		activity.findViewById(R.id.btnMenu).performClick();
		// Idling runs the fragment transaction, so the menu's views exist before any tap.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void tap(int button) {
		activity.findViewById(button).performClick();
	}

	String userName() {
		return ((TextView) activity.findViewById(R.id.userName)).getText().toString();
	}

	/** Runs the main looper until the background work has shown its result. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The loop runs at most 500 rounds of 10 ms, about five seconds, before the assertion
		// fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void signInShowsTheAccountsNameAndSignOutClearsIt() throws Exception {
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		Account account = new Account("me@example.com", "com.google");
		shadowOf(accounts).addAccount(account);
		// The shadowed AccountManager hands back token1 for this scope. The server's userinfo
		// reply for that token carries the id and name checked below.
		accounts.setAuthToken(account, MenuFragment.SCOPE, "token1");
		openMenu();
		assertEquals("Nobody is signed in", userName());
		tap(R.id.btnSignIn);
		waitFor(() -> userName().equals("User token1"));
		assertEquals("id-token1", db.getGoogleUser().getId());

		tap(R.id.btnSignOut);
		assertEquals("Nobody is signed in", userName());
		assertNull(db.getGoogleUser());
	}

	@Test
	public void signInWithoutAnAccountStoresNobody() {
		openMenu();
		tap(R.id.btnSignIn);
		assertEquals("No Google account on this device", ShadowToast.getTextOfLatestToast());
		assertNull(db.getGoogleUser());
	}

	@Test
	public void syncSendsTheCountersAndShowsWhatTheServerHolds() throws Exception {
		// The user is stored directly, which skips the sign-in request.
		db.loginGoogle("id-token1", "", "User token1");
		db.addData("Ten", now - 10 * 86400);
		db.addData("Twenty", now - 20 * 86400);
		db.updateItem(1, "Ten", now - 5 * 86400, -1);
		openMenu();
		tap(R.id.btnSync);
		assertNotNull(MenuFragment.imageLoader.getAnimation());
		waitFor(() -> MenuFragment.imageLoader.getAnimation() == null);
		// The finished sync closed the menu, so its user line is gone.
		assertNull(activity.findViewById(R.id.userName));
		assertEquals(List.of("Twenty: 20 days", "Ten: 5 days"), CounterTest.rows(activity));
		for (MyMap counter : db.getDataCounter().values()) {
			// Each counter now carries a server id instead of -1.
			assertTrue(counter.getId_u() > 0);
		}
		List<IdDate> reseted = db.getReseted();
		assertEquals(1, reseted.size());
		assertEquals(now - 5 * 86400, reseted.get(0).getDate());

		// Position 1 is Ten. Removing it marks its row as deleted, and after the next sync neither
		// the counter nor its reset is held locally.
		db.removeItem(db.getData().get(1).getId());
		openMenu();
		tap(R.id.btnSync);
		waitFor(() -> MenuFragment.imageLoader.getAnimation() == null);
		assertEquals(List.of("Twenty: 20 days"), CounterTest.rows(activity));
		assertEquals(1, db.getDataCounter().size());
		assertEquals(0, db.getReseted().size());
	}

	@Test
	public void syncNeedsASignedInUserAndAReachableServer() throws Exception {
		db.addData("Ten", now - 10 * 86400);
		openMenu();
		tap(R.id.btnSync);
		assertEquals("Sign in to sync your counters", ShadowToast.getTextOfLatestToast());

		// The server answers success 0 to a request without a login id: nothing is restored.
		new PushToServer(activity, activity, null, MenuFragment.LOGIN_GOOGLE);
		// Without a login id the failure toast shows, and the local counters stay as they were.
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Nepavyko"));
		assertEquals(List.of("Ten: 10 days"), CounterTest.rows(activity));
		assertEquals(1, db.getDataCounter().size());

		db.loginGoogle("id-token1", "", "User token1");
		// With the server stopped the request cannot connect, so JsonClass returns null and the
		// sync fails in the same way.
		server.stop(0);
		// The count taken before the tap tells the new toast apart from the earlier one, whose
		// text is the same.
		int shown = ShadowToast.shownToastCount();
		tap(R.id.btnSync);
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Nepavyko"));
		assertEquals(List.of("Ten: 10 days"), CounterTest.rows(activity));
		// The counter was never synced, so its id_u is still -1.
		assertEquals(-1, db.getDataCounter().get(0).getId_u());
	}
}
