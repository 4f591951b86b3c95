/*
 * Stand-in for the Facebook client of the Facebook Android SDK, a sign-in service that is not
 * rebuilt here. It signs in to nothing and posts nothing: every dialog answers as one closed with
 * nothing posted, an empty Bundle.
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onError(DialogError e);

		void onFacebookError(FacebookError e);

		void onCancel();
	}

	public Facebook(String appId) {
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		listener.onComplete(new Bundle());
	}
}
