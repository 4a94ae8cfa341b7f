/*
 * Builds the menu's view, shows the stored Google user's name or a nobody line, and wires three
 * buttons. Sign-in takes the device's Google account, gets a profile-scope token from
 * AccountManager in an AsyncTask, asks Uzklausos whose token it is and stores the answer through
 * DatabaseHandler; sign-out clears it. Sync needs a stored user, starts imageLoader spinning and
 * hands the user's id to PushToServer together with the host MainActivity.
 */
package com.minetia.counter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.minetia.counter.GlobalFunction.DatabaseHandler;
import com.minetia.counter.GlobalFunction.GoogleUser;
import com.minetia.counter.GlobalFunction.PushToServer;
import com.minetia.counter.GlobalFunction.Uzklausos;

import org.json.JSONObject;

/**
 * The menu over MainActivity: who is signed in, Google sign-in and sign-out, and Sync.
 */
public class MenuFragment extends Fragment {
	/** The login type that the server is told for a Google account. */
	static final int LOGIN_GOOGLE = 1;
	/** The OAuth token scope asked of AccountManager: the user's profile. */
	static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
	/** Spins while a sync runs; PushToServer stops it. */
	public static View imageLoader;

	DatabaseHandler db;
	TextView userName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu, container, false);
		db = new DatabaseHandler(getActivity());
		userName = view.findViewById(R.id.userName);
		// Static and set again each time a view is created, so it holds the spinner of the menu
		// created last, the one that sync starts.
		imageLoader = view.findViewById(R.id.imageLoader);
		view.findViewById(R.id.btnSignIn).setOnClickListener(v -> signIn());
		view.findViewById(R.id.btnSignOut).setOnClickListener(v -> {
			db.logoutGoogle();
			showUser();
		});
		view.findViewById(R.id.btnSync).setOnClickListener(v -> sync());
		showUser();
		return view;
	}

	private void showUser() {
		GoogleUser user = db.getGoogleUser();
		// A null user, as after sign-out, shows the nobody text.
		userName.setText(user == null ? getString(R.string.nobody) : user.getName());
	}

	private void toast(int text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
	}

	/** Asks Google, off the main thread, whose the device account's token is, and stores that user. */
	private void signIn() {
		AccountManager manager = AccountManager.get(getActivity());
		// When the device holds several accounts, only the first one is used.
		Account[] accounts = manager.getAccountsByType("com.google");
		if (accounts.length == 0) {
			toast(R.string.noAccount);
			return;
		}
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				try {
					// Any failure, from the token request or from the userinfo call, becomes null,
					// so onPostExecute reports it as a failed sign-in.
					return new Uzklausos().getGoogleAccId(manager.blockingGetAuthToken(accounts[0], SCOPE, true));
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				// This runs on the main thread, so it can touch the views. A reply without id
				// counts as a failure, while optString turns a missing picture or name into an
				// empty string.
				if (json == null || !json.has("id")) {
					toast(R.string.signInFailed);
					return;
				}
				db.loginGoogle(json.optString("id"), json.optString("picture"), json.optString("name"));
				showUser();
			}
		}.execute();
	}

	private void sync() {
		GoogleUser user = db.getGoogleUser();
		if (user == null) {
			toast(R.string.notSignedIn);
			return;
		}
		// The spinner turns once a second about the view's centre and repeats until PushToServer
		// clears it.
		RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		spin.setDuration(1000);
		spin.setRepeatCount(Animation.INFINITE);
		imageLoader.startAnimation(spin);
		// The cast needs the menu to sit over MainActivity. The same activity is passed as the
		// context as well.
		new PushToServer(getActivity(), (MainActivity) getActivity(), user.getId(), LOGIN_GOOGLE);
	}
}
