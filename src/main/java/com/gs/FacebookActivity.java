/*
 * Posts the text received in the launching intent's EXTRA_TEXT through the Facebook stream.publish
 * dialog, and shows a toast when the dialog reports its outcome. onCreate reads the text, saves
 * this activity as the toast context, and calls post. post builds a Facebook client and opens the
 * dialog with SimpleListener as its callback. The back button just finishes the activity.
 */
package com.gs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class FacebookActivity extends Activity {

	protected final String APP_API_ID = "YOUR_FACEBOOK_APP_ID";
	private String text = "";
	Button back;
	private boolean isAction = false;
	protected Facebook facebookClient;
	private Context mContext;
	@Override
	// Set up the back button and post the shared text
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fb);
		
		Intent callingIntent = getIntent();
		if (callingIntent != null) {
			text = callingIntent.getStringExtra(Intent.EXTRA_TEXT);
		}
		// Assigned before post so that SimpleListener's toasts have a context when the dialog
		// finishes.
		mContext = this;
		post(text);
		back = (Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				finish();
			}
			
		});
	}
	public void post(String text){
		facebookClient = new Facebook(APP_API_ID);

		Log.d("text",text);

		 try {
		 Bundle parameters = new Bundle();
		 parameters.putString("message",text);
		 SimpleListener sl=new SimpleListener();
		 // The text goes in the message parameter. Any exception while opening the dialog is
		 // logged and otherwise ignored.
		 facebookClient.dialog(this, "stream.publish",parameters , sl);
		
		 
		 } catch (Exception ex) {
		 Log.d("msg", ex.toString());
		 }

	}
	class SimpleListener implements com.facebook.android.Facebook.DialogListener {

		public void onComplete(Bundle values) {
			Log.d("facebook", "onComplete");
			// An empty result bundle counts as skipped and a post_id key as posted; any other
			// bundle shows no toast.
			if (values.isEmpty()) {
				Toast.makeText(mContext, "Skipped", Toast.LENGTH_LONG).show();
			}
			if (values.containsKey("post_id")) {
				Toast.makeText(mContext, "Posted", Toast.LENGTH_LONG).show();
			}
		}

		public void onError(DialogError e) {
			Log.d("facebook", "onError");
		}

		public void onFacebookError(FacebookError e) {
			Log.d("facebook", "onFacebookError");
		}

		public void onCancel() {
			Log.d("facebook", "onCancel");
		}
	}

}
