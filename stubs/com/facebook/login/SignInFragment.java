/*
 * Stand-in for Facebook's sign-in, a sign-in service that is not rebuilt here. It shows one
 * "Log in" button; a tap hands the host a Bundle with a fresh "access_token".
 */
package com.facebook.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.UUID;

public class SignInFragment extends Fragment {

	/** The host activity implements this to hear a completed sign-in. */
	public interface Listener {
		void onSignedIn(Bundle values);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Button logIn = new Button(getActivity());
		logIn.setText("Log in");
		logIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle values = new Bundle();
				values.putString("access_token", UUID.randomUUID().toString());
				((Listener) getActivity()).onSignedIn(values);
			}
		});
		return logIn;
	}
}
