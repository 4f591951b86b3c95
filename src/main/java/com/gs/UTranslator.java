/*
 * Runs the main translation screen. The user picks source and target languages in two spinners,
 * and text arrives by typing, dictation, a shared intent or a picked message. When the text parses
 * as a URL, Translate opens a web page translation in an external browser. Otherwise it starts the
 * background Translate task, which calls the Microsoft Translator HTTP service, rotating through
 * app ids on failure, and cuts the translation out of the XML reply; the UI thread then shows it
 * and stores the source text in DbAdapter, which feeds the autocomplete list for that source
 * language. Text-to-speech and speech-recognition support are checked when the activity starts,
 * and the speaker and microphone buttons are hidden when a feature is missing. The chosen
 * languages and the install-prompt flags are saved to private preferences in onStop and read back
 * in onCreate, and a retained map carries texts and flags across configuration changes.
 */
package com.gs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that is also the TextToSpeech init listener, so the engine reports readiness to onInit,
 * and the cancel listener for the loading dialog shown in onCreate.
 */
public class UTranslator extends Activity implements OnInitListener, OnCancelListener {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
	 * TTS data check, dictation and message-picker results apart.
	 */
	private static final int MY_DATA_CHECK_CODE = 1;
	private static final int RECOGNIZE_SPEECH = 2;
	private static final int GET_SMS = 3;
	private static final int GET_LANGUAGE_DETAILS = 4;
	/**
	 * Private preferences file holding the last source and target language names and the two
	 * "already asked" flags between runs.
	 */
	private static final String PREFS_NAME = "LANGUAGE_PREFERENCES";
	private Spinner s1;
	private Spinner s2;
	private Button bTranslate;
	private ImageButton bFrom;
	private ImageButton bTo;

	private ImageButton bRecord;
	private ImageButton bSwitch;
	AutoCompleteTextView source;
	EditText result;
	private TextToSpeech mTts;
	/**
	 * The installed flags decide whether the speaker and microphone buttons and the install menu
	 * items are shown. The asked flags make each install prompt appear at most once, and onStop
	 * persists them.
	 */
	private boolean mTtsInstalled = false;
	private boolean mVrInstalled = false;
	private boolean mTtsAsked = false;
	private boolean mVrAsked = false;
	/**
	 * The single current translation task; a new click cancels it and replaces it, and the back
	 * key and the 20-second timer cancel it.
	 */
	private AsyncTask<HashMap, Integer, HashMap> mTranslate;
	/**
	 * Read from the default preferences in onStart; when not empty it is the first app id
	 * Translate tries.
	 */
	public static String translation_key;
	private float speechRate;
	private DbAdapter db;
	/**
	 * Holds the timer that cancels a running translation after 20 seconds; it is replaced on each
	 * request and cancelled in onDestroy.
	 */
	Timer temporizador = null;
	/**
	 * One progress dialog shared by the loading step in onCreate and by the Translate task, which
	 * dismisses and replaces it through killp.
	 */
	private ProgressDialog p;
	public Context context;
	/**
	 * TextToSpeech init status stored by onInit and returned by getStatus.
	 */
	private int status;
	/**
	 * Turns on the Log.d output inside Translate.
	 */
	private boolean log = false;
	/**
	 * Static flags mirrored from the default preferences in onStart: sbp_main shows the switch
	 * button, sbp_menu shows the switch menu item, enfb adds a Facebook entry to the share list,
	 * sdb_main enables the history database and autocomplete, sdm_main sends extra analytics
	 * events when a translation attempt throws.
	 */
	public static boolean sbp_main = true;
	public static boolean sbp_menu = true;
	public static boolean enfb = false;
	public static boolean sdb_main = true;
	public static boolean sdm_main = false;
	
	/**
	 * Returns the speech rate in a 1-5 range (default, 3)
	 * 
	 * @param value
	 *            Text value 1-5
	 * @return float value of the speech rate
	 */
	private float getSpeechRate(String value) {
		// A value that does not parse leaves val at 3 and gives 1.0. A number outside 1-5, such as
		// "7", matches no case and also returns the initial 1.0; "4" returns 1.4.
		float f = 1F;
		int val = 3;

		try{
			val = Integer.parseInt(value);
		} catch (Exception e){}
		
		switch (val) {
		case 1:
			f = 0.33F;
			break;
		case 2:
			f = 0.66F;
			break;
		case 3:
			f = 1F;
			break;
		case 4:
			f = 1.4F;
			break;
		case 5:
			f = 1.8F;
			break;
		}

		return f;
	}

	/**
	 * Runs on every start, including the return from the Preferences screen, so changed flags and
	 * the user key apply at once. openDb must come before setSourceAdapter because the adapter
	 * reads from the database, which onStop closes.
	 */
	@Override
	protected void onStart() {
		    super.onStart();
		    try {
			    // This analytics session is ended in onStop.
			    FlurryAgent.onStartSession(this.getApplicationContext(), "YOUR_FLURRY_API_KEY");
			    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
			    sbp_main = prefs.getBoolean("sbp_main", sbp_main);
				sbp_menu = prefs.getBoolean("sbp_menu", sbp_menu);
				enfb = prefs.getBoolean("enfb", enfb);
				sdb_main = prefs.getBoolean("sdb_main", sdb_main);
				sdm_main = prefs.getBoolean("sdm_main", sdm_main);
				// An empty key makes Translate begin its rotation with the first built-in app id.
				translation_key = prefs.getString("translation_key", "");
			    updateIface();
			    openDb();
			    setSourceAdapter();
				} catch (Exception e){
					FlurryAgent.onError("Unexpected", Utils.getStackTrace(e), e.getMessage());
				}
	}

	/**
	 * Builds the screen while a cancelable loading dialog is shown, then wires every button and
	 * spinner listener. The order matters: initSpeech binds the view fields that the adapter,
	 * config and position calls below use.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// This activity is the cancel listener, and its onCancel does nothing, so cancelling
			// only hides the dialog.
			p = ProgressDialog.show(UTranslator.this, "", getString(R.string.loading), true, true, this);
		} catch (Exception e) {
		
		}
		try {
			// get send text action
		    Intent callingIntent = this.getIntent();
		    String text="";
		    if (callingIntent != null) {
		        // Text shared from another app through ACTION_SEND; getStringExtra gives null when
		        // the extra is absent, which the check before setText handles.
		        text = callingIntent.getStringExtra(android.content.Intent.EXTRA_TEXT);
		        FlurryAgent.onEvent("Shared text");
		    }
		    
			context = this.getApplicationContext();
			
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			// Defaults to English as source and Spanish as target on the first run.
			String languageFrom = settings.getString("languageFrom", getString(R.string.ENGLISH));
			String languageTo = settings.getString("languageTo", getString(R.string.SPANISH));
			mTtsAsked = settings.getBoolean("ttsa", false);
			mVrAsked = settings.getBoolean("vra", false);

			setContentView(R.layout.main);

			// Must run before the adapters are set, because initButtons inside it assigns s1, s2
			// and the other view fields.
			initSpeech();

			Languages.initLanguages(getApplicationContext());
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Languages.keys);
			adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
			ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Languages.keysTo);
			adapter2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

			s1.setAdapter(adapter);
			s2.setAdapter(adapter2);

			// Restores retained state after the adapters exist. The preference-based positions set
			// next run afterwards, so they take precedence over the retained spinner values.
			loadConfig();

			updateMicro();
			setPositionFrom(languageFrom);
			setPositionTo(languageTo);
			updateFont(languageFrom, source); //despues de las posiciones
			updateFont(languageTo, result); //despues de las posiciones
			
			if (text != null) {
				source.setText(text);     
			}
            ImageView clear = (ImageView) findViewById(R.id.clear);
            
            clear.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						source.setText("");
						result.setText("");
					}
				});
			bTranslate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty field only shows a toast, and no request is made.
					if(source.getText().toString().equals("")){
						Toast.makeText(getApplicationContext(), "Enter a text to translate, please", Toast.LENGTH_SHORT).show();
					} else {
						try {
							// When neither mobile nor Wi-Fi is connected the click stops with a
							// toast. If the device has no mobile network info, the lookup throws;
							// the catch shows a notice and the translation goes on without the
							// check.
							ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
							
							connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
							if(connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()==NetworkInfo.State.CONNECTED
						            || connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
								
							} else {
								Toast.makeText(getBaseContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
								return;
							}
						} catch (Exception e){
							Toast.makeText(getBaseContext(), R.string.not_a_mobile, Toast.LENGTH_LONG).show();
						}

						String originalPage = source.getText().toString();
						String to = getKeyTo();

						// Falls back to English as target when the selected target has no code.
						if (to == null || to.equals("")) {
							to = "en";
						}

						// Web-page translation address with automatic source detection and the
						// chosen target code; the whole input is URL-encoded as the page
						// parameter.
						String page = "http://translate.google.es/translate?hl=es&sl=auto&tl=" + to + "&u=" + URLEncoder.encode(originalPage);

						try {
							// Throws when the text is not a URL
							new URL(originalPage);
							// Reached only when the input parses as a URL (for example text
							// starting with a protocol), in which case the page opens through a
							// chooser instead of the text service.
							Intent pageIntent = new Intent(android.content.Intent.ACTION_VIEW);
							pageIntent.addCategory(Intent.CATEGORY_BROWSABLE);
							pageIntent.setData(Uri.parse(page));
							FlurryAgent.onEvent("UTranslator onCreate Url");
							startActivity(Intent.createChooser(pageIntent, "Translate page"));
						} catch (MalformedURLException e) {
							FlurryAgent.onEvent("UTranslator onCreate Translation: ");
							try {
								// Cancels any earlier task first so only one task at a time writes
								// into the result field.
								if (mTranslate != null && !mTranslate.isCancelled()) {
									mTranslate.cancel(true);
								}
								mTranslate = new Translate().execute();
								
								//controlo el timeout
								if (temporizador != null){
									temporizador.cancel();
									temporizador = null;
								}
								temporizador = new java.util.Timer();
								
								TimerTask tim = new TimerTask(){
									public void run(){
										if (!mTranslate.isCancelled()){
											mTranslate.cancel(true);
										}
									}
								};
								// After 20 000 ms the timer cancels the task unless it is already
								// cancelled; onCancelled then sets forceExit, so the retry loop
								// stops after its current attempt.
								temporizador.schedule(tim, 1000*20);
								
							} catch (RuntimeException re) {
								FlurryAgent.onEvent(re.getMessage() + " " + re.getCause() + " " + Utils.getStackTrace(re));
							} catch (Exception ex) {
								FlurryAgent.onEvent(ex.getMessage() + " " + ex.getCause() + " " + Utils.getStackTrace(ex));
							}
						}
					}
				}
			});

			bFrom.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Speaks whatever is currently in the source field, using the code of the
					// selected source language.
					speech(getKeyFrom(), R.id.source);
				}

			});

			bTo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					speech(getKeyTo(), R.id.result);
				}
			});

			bRecord.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					
					// The recognizer gets an explicit language only when the source language is in
					// Languages.speechLanguages; otherwise it uses its own default.
					String valueFrom = getValueFrom();
					String keyFrom = getKeyFrom();
					
					if (Languages.speechLanguages.contains(valueFrom)) {
						intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, keyFrom);
					}

					try {
						startActivityForResult(intent, RECOGNIZE_SPEECH);
					} catch (ActivityNotFoundException e) {
						// With no recognizer installed, the install prompt appears only if it has
						// not been shown before.
						if (!mVrAsked){
							FlurryAgent.onEvent("UTranslator RECOGNIZE_SPEECH not found");
							getVrDialog();
						}
					}
				}
			});

			bSwitch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A short press swaps only the languages; a long press also swaps the two
					// texts.
					switchLanguages(false);
					FlurryAgent.onEvent("switch");
				}

			});

			bSwitch.setOnLongClickListener( new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					switchLanguages(true);
					FlurryAgent.onEvent("switch long");
					return true;
				}
			});

			s1.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Each selection refreshes that side's speaker button and font; for the source
					// side updateButton also refreshes the microphone and the suggestions.
					updateButton(position, bFrom);
					updateFont(position, source);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			s2.setOnItemSelectedListener(new OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					updateButton(position, bTo);
					updateFont(position, result);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
				
			});
		} catch (Exception e) {
			FlurryAgent.onError("Unexpected", Utils.getStackTrace(e), e.getMessage());
		}
		// Dismisses the loading dialog once setup ends, even after a failure; an exception here,
		// such as a null dialog, is ignored.
		try {
			p.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * Applies the sbp_main preference to the switch button; onStart calls it after reloading the
	 * flags.
	 */
	public void updateIface(){
		updateSwitchButton(sbp_main);
	}
	
	private void updateSwitchButton(boolean status){
		try {
			if (!status) {
				bSwitch.setVisibility(View.GONE);
			} else {
				bSwitch.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			FlurryAgent.onError("Unexpected", Utils.getStackTrace(e), e.getMessage());
		}
	}
	
	/**
	 * Picks a script-specific typeface from Languages for the selected language name. When the
	 * field already has a typeface other than the target one, its text is cleared first. For
	 * example, choosing Hebrew while the field uses the Arabic face empties the field. Belarusian,
	 * Macedonian, Serbian and Vietnamese share the cyrillic face, and that branch also sets the
	 * text size to 20. Any other language, or any exception, gets Typeface.DEFAULT.
	 */
	private void updateFont(String language, EditText text){
		try {
			if (language.equals(getString(R.string.ARABIC))) {
				if (text != null && text.getTypeface() != null && !text.getTypeface().equals(Languages.arabic)){
					text.setText("");
				}
				text.setTypeface(Languages.arabic);
			} else if (language.equals(getString(R.string.BELARUSIAN)) || language.equals(getString(R.string.MACEDONIAN))
					|| language.equals(getString(R.string.SERBIAN)) || language.equals(getString(R.string.VIETNAMESE))) {
				if (text != null && text.getTypeface() != null && !text.getTypeface().equals(Languages.cyrillic)){
					text.setText("");
				}
				text.setTypeface(Languages.cyrillic);
				text.setTextSize(20);
			} else if(language.equals(getString(R.string.HEBREW))) {
				if (text != null && text.getTypeface() != null && !text.getTypeface().equals(Languages.hebrew)){
					text.setText("");
				}
				text.setTypeface(Languages.hebrew);
			} else if(language.equals(getString(R.string.PERSIAN))) {
				if (text != null && text.getTypeface() != null && !text.getTypeface().equals(Languages.persian)){
					text.setText("");
				}
				text.setTypeface(Languages.persian);
			} else if (language.equals(getString(R.string.THAI))) {
				if (text != null && text.getTypeface() != null && !text.getTypeface().equals(Languages.thai)){
					text.setText("");
				}
				text.setTypeface(Languages.thai);
			} else if(language.equals(getString(R.string.GREEK))) {
				if (text != null && text.getTypeface() != null && !text.getTypeface().equals(Languages.greek)){
					text.setText("");
				}
				text.setTypeface(Languages.greek);
			} else if(language.equals(getString(R.string.HINDI))) {
				if (text != null && text.getTypeface() != null && !text.getTypeface().equals(Languages.hindi)){
					text.setText("");
				}
				text.setTypeface(Languages.hindi);
			}
			else {
				text.setTypeface(Typeface.DEFAULT);
			}
		} catch (Exception e) {
			FlurryAgent.onError("Unexpected", Utils.getStackTrace(e), e.getMessage());
			text.setTypeface(Typeface.DEFAULT);
		}
	}
	
	/**
	 * Converts a spinner position into a name through Languages.keys, then applies the name-based
	 * rules.
	 */
	private void updateFont(int position, EditText text){
		String key = Languages.keys.get(position);
		updateFont(key, text);
		
	}

	/**
	 * Closes any earlier adapter before replacing it, so reopening in onStart does not leave two
	 * connections. sdb_main is passed to the adapter's constructor.
	 */
	private void openDb() {
		try {
			if (db != null) db.close();
			db = new DbAdapter(this.getApplicationContext(), sdb_main);
			db.open();
		} catch (Exception e) {
			FlurryAgent.onError("Unexpected", Utils.getStackTrace(e), e.getMessage());
		}
	}

	/**
	 * Called from onCreate and onRestart. It opens the database, binds the views, starts the
	 * asynchronous TTS data check (answered in onActivityResult) and asks the package manager
	 * whether any activity handles speech recognition; when none does, it shows the recognizer
	 * install prompt.
	 */
	private void initSpeech() {
		try {
			openDb();

			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			initButtons();

			initTts();
	
			PackageManager pm = getPackageManager();
			List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
	
			if (activities.size() != 0) {
				mVrInstalled = true;
				updateMicro();
			} else {
				mVrInstalled = false;
				getVrDialog();
			}
		} catch (Exception e) {
			FlurryAgent.onError("Unexpected", Utils.getStackTrace(e), e.getMessage());
		}
	}

	/**
	 * The check result arrives in onActivityResult under MY_DATA_CHECK_CODE, where the TTS
	 * instance is created if the data is present.
	 */
	private void initTts() {
		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
	}

	private void initButtons() {

		s1 = (Spinner) findViewById(R.id.language_from);
		s2 = (Spinner) findViewById(R.id.language_to);
		bTranslate = (Button) findViewById(R.id.translate);
		bFrom = (ImageButton) findViewById(R.id.speech_from);
		bTo = (ImageButton) findViewById(R.id.speech_to);
		bRecord = (ImageButton) findViewById(R.id.record);
		bSwitch = (ImageButton) findViewById(R.id.switch_button);
		source = (AutoCompleteTextView) findViewById(R.id.source);
		result = (EditText) findViewById(R.id.result);

	}

	/**
	 * Shows the recognizer install prompt only while mVrAsked is false and sets the flag first.
	 * "Yes" opens the store listing and marks the recognizer as installed without checking; "No"
	 * marks it as missing.
	 */
	private void getVrDialog() {
		if (!mVrAsked) {
			mVrAsked = true;
    		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    		alertDialog.setTitle(getString(R.string.req_vs));
    		alertDialog.setMessage(getString(R.string.mesg_vs));
    		alertDialog.setButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
    		      public void onClick(DialogInterface dialog, int which) {
    		    	  installVr();
    		    	  mVrInstalled = true;
    		      }
    		   });
    		alertDialog.setButton2(getString(R.string.no), new DialogInterface.OnClickListener() {
     		      public void onClick(DialogInterface dialog, int which) {
     		    	  mVrInstalled = false;
     		      }
     		   });
    		alertDialog.show();
    	}
	}

	// Save when orientation changes
	@Override
	public Object onRetainNonConfigurationInstance() {
		HashMap config = new HashMap();
		config.put("sf", getValueFrom());
		config.put("st", getValueTo());
		config.put("ef", source.getText().toString());
		config.put("et", result.getText().toString());
		config.put("tts", mTtsInstalled);
		config.put("vr", mVrInstalled);
		config.put("ttsa", mTtsAsked);
		config.put("vra", mVrAsked);

		return config;
	}

	// Load when orientation changes
	public void loadConfig() {
		HashMap config = (HashMap) getLastNonConfigurationInstance();
		if (config != null) {
			setPositionFrom((String) config.get("sf"));
			setPositionTo((String) config.get("st"));
			source.setText((String) config.get("ef"));
			result.setText((String) config.get("et"));
			mTtsInstalled = (Boolean) config.get("tts");
			mVrInstalled = (Boolean) config.get("vr");
			mTtsAsked = (Boolean) config.get("ttsa");
			mVrAsked = (Boolean) config.get("vra");
		}
	}

	/**
	 * Maps the selected display name to a language code; the source side looks it up in
	 * Languages.languages and the target side in Languages.languagesTo.
	 */
	private String getKeyFrom() {
		return Languages.languages.get(getValueFrom());
	}

	private String getValueFrom() {
		int position = s1.getSelectedItemPosition();
		return Languages.getKeyFromPosition(position);
	}

	private String getKeyTo() {
		return Languages.languagesTo.get(getValueTo());
	}

	private String getValueTo() {
		int position = s2.getSelectedItemPosition();
		return Languages.getKeyFromPosition(position);
	}

	/**
	 * indexOf gives -1 for an unknown name; the spinner is still given that position, but the
	 * speaker button is not refreshed.
	 */
	private void setPositionFrom(String key) {
		int position = Languages.keys.indexOf(key);
		setPositionFrom(position);
	}

	private void setPositionFrom(int position) {
		s1.setSelection(position);
		if (position != -1) {
			updateButton(position, bFrom);
		}
	}

	private void setPositionTo(String key) {
		int position = Languages.keysTo.indexOf(key);
		setPositionTo(position);
	}

	private void setPositionTo(int position) {
		s2.setSelection(position);
		if (position != -1) {
			updateButton(position, bTo);
		}
	}

	/**
	 * Sets a speaker button's visibility from the TextToSpeech engine. isAvailable starts one
	 * below LANG_MISSING_DATA, so when mTts is null or the locale lookup fails, the caught
	 * exception leaves a value that is not one of the available results and the button is hidden.
	 * It is also hidden whenever TTS is not installed. For the source button, the microphone
	 * follows Languages.speechLanguages when the default_recognition_language preference is off,
	 * and the suggestions are reloaded once the database exists.
	 */
	private void updateButton(String kLang, ImageButton button) {
		int v;
		try {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			
			if(kLang == null) {
				kLang = "";
			}
			String s = Languages.languages.get(kLang);
			
			Locale l;
			int isAvailable = TextToSpeech.LANG_MISSING_DATA - 1;
			try {
				l = Languages.locales.get(kLang);
				isAvailable = mTts.isLanguageAvailable(l);
			} catch (Exception e) {
				
			}
			if (isAvailable == TextToSpeech.LANG_AVAILABLE || isAvailable == TextToSpeech.LANG_COUNTRY_AVAILABLE
					|| isAvailable == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
				v = View.VISIBLE;
			} else {
				v = View.GONE;
			}

			if (!mTtsInstalled) {
				v = View.GONE;
			}
			
			if (button.equals(bFrom)){
				Boolean default_recognition_language = prefs.getBoolean("default_recognition_language", true);

				if (!default_recognition_language) {
					if (Languages.speechLanguages.contains(kLang)) {
						bRecord.setVisibility(View.VISIBLE);
					} else {
						bRecord.setVisibility(View.GONE);
					}
				}
				
				if (db != null){ // db puede no estar inicializada todavia
					// Actualizo cuando se cambia el from language
					setSourceAdapter();
				}
			}
			button.setVisibility(v);
		} catch (Exception e) {
			FlurryAgent.onError("Unexpected", Utils.getStackTrace(e), e.getMessage());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			if (mTranslate != null && !mTranslate.isCancelled()) {
				FlurryAgent.onEvent("Someone cancelled a translation");
				mTranslate.cancel(true);
				Status s = mTranslate.getStatus();

				if (s == Status.FINISHED || s == Status.PENDING) {
					finish();
				}
			} else {
				finish();
			}
		}
		return false;
	}

	// Recupera los textos guardados en la base de datos
	private void setSourceAdapter() {
		// With sdb_main off an empty array clears the suggestions; a null result from the database
		// keeps the previous adapter.
		String[] texts;
		if (sdb_main){
			texts = db.fetchAllByLanguage(getKeyFrom());
		} else {
			texts = new String[] {};
		}
		if (texts != null) {
			ArrayAdapter<String> adapterText = new ArrayAdapter<String>(UTranslator.this, android.R.layout.simple_dropdown_item_1line, texts);
			source.setAdapter(adapterText);
		}
	}

	/**
	 * Shows the microphone only when a recognizer was found or the user agreed to install one.
	 */
	private void updateMicro() {
		if (mVrInstalled) {
			bRecord.setVisibility(View.VISIBLE);
		} else {
			bRecord.setVisibility(View.GONE);
		}
	}

	private void updateButton(int position, ImageButton button) {
		String key = Languages.keys.get(position);
		updateButton(key, button);
	}

	/**
	 * Speaks a message in the given language code. Volume 0 shows a toast and stops; volumes 1 and
	 * 2 warn but go on. A missing engine is created only when TTS is installed. Missing data or an
	 * unsupported locale returns silently. The rate preference defaults to "3", which
	 * getSpeechRate turns into 1.0, and QUEUE_ADD plays the text after any speech already queued.
	 */
	private void speech(String language, String message) {
		try {
			AudioManager mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int streamVolume = mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (streamVolume == 0) {
				Toast.makeText(getBaseContext(), R.string.volume_muted, Toast.LENGTH_LONG).show();
				return;
			} else if (streamVolume > 0 && streamVolume < 3) {
				Toast.makeText(getBaseContext(), R.string.volume_low, Toast.LENGTH_LONG).show();
			}
	
			if (mTts == null) {
				if (!mTtsInstalled) {
					return;
				}
				createTtsInstance();
			}
	
			Locale loc = new Locale(language);
	
			int localeAvailable = mTts.isLanguageAvailable(loc);
			
			if (localeAvailable == TextToSpeech.LANG_MISSING_DATA || localeAvailable == TextToSpeech.LANG_NOT_SUPPORTED) {
				return;
			}
	
			mTts.setLanguage(loc);
	
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			String sSpeechRate = prefs.getString("speech_rate_value", "3");
			speechRate = getSpeechRate(sSpeechRate);
			mTts.setSpeechRate(speechRate);
	
			mTts.speak(message, TextToSpeech.QUEUE_ADD, null);
		} catch (Exception e) {
			FlurryAgent.onError("Unexpected", Utils.getStackTrace(e), e.getMessage());
		}
	}

	private void speech(String language, int resource) {
		EditText message = (EditText) findViewById(resource);
		speech(language, message.getText().toString());
	}

	/**
	 * Passing this as listener makes the engine call onInit, which then refreshes both speaker
	 * buttons.
	 */
	protected void createTtsInstance() {
		if (mTtsInstalled) {
			mTts = new TextToSpeech(getApplicationContext(), this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == MY_DATA_CHECK_CODE) {
	
				if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
					mTtsInstalled = true;
					createTtsInstance();
				} else if (!mTtsAsked){
					mTtsAsked = true;
					AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		    		alertDialog.setTitle(getString(R.string.req_ss));
		    		alertDialog.setMessage(getString(R.string.mesg_ss));
		    		alertDialog.setButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
		    		      public void onClick(DialogInterface dialog, int which) {
		    		    	  installTts();
		    		    	  mTtsInstalled = true;
		    		      }
		    		   });
		    		alertDialog.setButton2(getString(R.string.no), new DialogInterface.OnClickListener() {
		     		      public void onClick(DialogInterface dialog, int which) {
		     		    	  mTtsInstalled = false;
		     		      }
		     		   });
		    		alertDialog.show();
				}
			}
	
			if (requestCode == RECOGNIZE_SPEECH && resultCode == RESULT_OK) {
				ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (matches.isEmpty()) {
					return;
				}
				String text = "";
				try {
					text = matches.get(0);
				} catch (Exception e2) {
					FlurryAgent.onEvent("No se ha leido texto");
				}
				AutoCompleteTextView t = (AutoCompleteTextView) findViewById(R.id.source);
				t.setText(text);
			}
	
			if (requestCode == GET_SMS && resultCode == RESULT_OK) {
				source.setText(data.getAction());
			}
		} catch (Exception e) {
			FlurryAgent.onError("Unexpected", Utils.getStackTrace(e), e.getMessage());
		}
	}

	/**
	 * Shows a toast instead of failing when no activity can install TTS data.
	 */
	private void installTts() {
		try {
			Intent installIntent = new Intent();
			installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
			startActivity(installIntent);
		} catch (android.content.ActivityNotFoundException anfe) {
			Toast.makeText(getApplicationContext(), R.string.tts_not_found, Toast.LENGTH_LONG).show();
		}
	}

	private void installVr() {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://market.android.com/details?id=com.google.android.voicesearch.x"));
		startActivity(i);
	}

	/**
	 * Saves the selected language names and the asked flags to the private preferences. It then
	 * shuts down the TTS engine and sets it to null so speech builds a new one, and closes the
	 * database, which onStart reopens.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try {
			FlurryAgent.onEndSession(this.getApplicationContext());
			
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			
			editor.putString("languageFrom", getValueFrom());
			editor.putString("languageTo", getValueTo());
			editor.putBoolean("ttsa", mTtsAsked);
			editor.putBoolean("vra", mVrAsked);
	
			editor.commit();
	
			if (mTts != null) {
				mTts.shutdown();
				mTts = null;
			}
	
			db.close();
		} catch (Exception e) {
			FlurryAgent.onError("Unexpected", Utils.getStackTrace(e), e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the timeout timer so it does not outlive the activity.
		super.onDestroy();
		if (temporizador != null) temporizador.cancel();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		initSpeech();
	}


	/**
	 * Engine init callback: stores the status and refreshes both speaker buttons now that
	 * isLanguageAvailable can answer.
	 */
	public void onInit(int status) {
		this.status = status;
		updateButton(getValueFrom(), bFrom);
		updateButton(getValueTo(), bTo);
	}

	public int getStatus() {
		return status;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (mTtsInstalled) {
			menu.findItem(R.id.install_tts).setVisible(false).setEnabled(false);
		}

		if (mVrInstalled) {
			menu.findItem(R.id.install_vr).setVisible(false).setEnabled(false);
		}
		
		if (!sbp_menu){
			menu.findItem(R.id.switch_languages).setVisible(false).setEnabled(false);
		} else {
			menu.findItem(R.id.switch_languages).setVisible(true).setEnabled(true);
			
		}
		
		return true;
	}

	/**
	 * Builds a share picker from every activity that accepts plain-text ACTION_SEND, each row
	 * holding label, icon, package and class name. When enfb is set, a Facebook row is added whose
	 * icon is a resource id instead of a Drawable. The dialog's item index matches the list order,
	 * so m[which] gives the row that was tapped.
	 */
	public void share() {
		try {
			PackageManager pm = getPackageManager();
	
			Intent pmi = new Intent(android.content.Intent.ACTION_SEND);
			pmi.setType("text/plain");
	
			List<ResolveInfo> activities = pm.queryIntentActivities(pmi, 0);
			List l = new ArrayList();
	
			for (ResolveInfo r : activities) {
				Map items = new HashMap();
				items.put("text", r.loadLabel(pm));
				items.put("image", r.loadIcon(pm));
				items.put("package", r.activityInfo.packageName);
				items.put("name", r.activityInfo.name);
				l.add(items);
			}
			if (enfb) {
				 Map items = new HashMap();
			        items.put("text", "UT Facebook");
			        items.put("name", "com.gs.UTShareWithFacebook");
			        items.put("image", R.drawable.facebook_icon);
			        l.add(items);
			}
			SimpleAdapter adapter = new SimpleAdapter(this.getApplicationContext(), l, R.layout.icon_dialog, new String[] { "text", "image" }, new int[] {
					R.id.text, R.id.image });
	
			// Binds labels as text and sets icons from either a Drawable or a resource id;
			// returning false for any other view leaves it to the adapter's default binding.
			SimpleAdapter.ViewBinder viewBinder = new SimpleAdapter.ViewBinder() {
				@Override
				public boolean setViewValue(View view, Object data, String textRepresentation) {
					boolean result = true;
					if (view instanceof TextView) {
						((TextView)view).setText(textRepresentation);
					} else if (view instanceof ImageView) {
					    if (data instanceof Drawable) {
					        ((ImageView)view).setImageDrawable((Drawable)data);
					    } else {
					        ((ImageView)view).setImageResource((Integer)data);
					    }
					} else {
						result = false;
					}
					return result;
				}
			};
	
			adapter.setViewBinder(viewBinder);
	
			final Object[] m = l.toArray();
	
			Builder menu = new AlertDialog.Builder(this);
			menu.setTitle(R.string.share);
			menu.setCancelable(true);
	
			menu.setAdapter(adapter, new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String textToShare = result.getText().toString();
					// The Facebook row goes to FacebookActivity with the translation; any other
					// row gets an explicit SEND intent to its component, carrying the translation
					// as text and sms_body plus a subject line.
					if(((HashMap)m[which]).get("name").equals("com.gs.UTShareWithFacebook")) {
						Intent i = new Intent(getBaseContext(), com.gs.FacebookActivity.class);
						i.putExtra(Intent.EXTRA_TEXT, textToShare);
						startActivity(i);
					} else {
					Intent i = new Intent();
					i.setComponent(new ComponentName((String) ((HashMap)m[which]).get("package"), (String) ((HashMap)m[which]).get("name")));
					i.setAction("android.intent.action.SEND");
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.translated_with));
					i.putExtra(android.content.Intent.EXTRA_TEXT, textToShare);
					i.putExtra("sms_body", textToShare);
					startActivity(i);
					}
				}
			});
			
			AlertDialog alert = menu.create();
			alert.show();
		} catch (Exception e) {
			FlurryAgent.onError("Unexpected", Utils.getStackTrace(e), e.getMessage());
		}
	}

	/**
	 * Writes the translated text to a wav file at a fixed external-storage path through the TTS
	 * engine when the result field is not empty; mTts must be non-null here.
	 */
	public void store_translation() {
		String text = result.getText().toString();

		if (!text.equals("") && text != null) {
			mTts.synthesizeToFile(text, null, "/sdcard/test/mysms.wav");
		}
	}
	
	/**
	 * Both texts and both names are read before the spinners move, because changing the selection
	 * changes fonts through the listeners. Passing true also swaps the source and result texts.
	 */
	private void switchLanguages(Boolean switch_text){
		String f = getValueFrom();
		String tf = source.getText().toString();
		String tt = result.getText().toString();
		String t = getValueTo();

		setPositionFrom(t);
		setPositionTo(f);
		
		if (switch_text) {
			source.setText(tt);
			result.setText(tf);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;

		switch (item.getItemId()) {
		case R.id.send_email:
			startActivity(new Intent(getApplicationContext(), Help.class));
			res = true;
			break;
		case R.id.switch_languages:
			switchLanguages(false);
			res = true;
			break;
		case R.id.share:
			share();
			res = true;
			break;
		case R.id.read_sms:
			Intent intent = new Intent(getApplicationContext(), CustomList.class);
			startActivityForResult(intent, GET_SMS);
			res = true;
			break;
		case R.id.install_tts:
			installTts();
			res = true;
			break;
		case R.id.install_vr:
			installVr();
			res = true;
			break;
		case R.id.delete:
			final Intent translationsActivity = new Intent(getBaseContext(), com.gs.Translations.class);
			startActivity(translationsActivity);
			res = true;
			break;
		case R.id.config:
			Intent settingsActivity = new Intent(getBaseContext(), com.gs.Preferences.class);
			startActivity(settingsActivity);
			res = true;
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}

		return res;
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	/**
	 * Background translation. The params are not used: the task reads the screen fields itself,
	 * leaves the translation in mResult and returns tReturn, whose "toastid" entry names a string
	 * resource that onPostExecute shows as a toast.
	 */
	private class Translate extends AsyncTask<HashMap, Integer, HashMap> implements DialogInterface.OnCancelListener {
		
		/**
		 * mResult first holds the raw reply and then the extracted translation. mSaveDb keeps the
		 * source text before URL encoding for the history. forceExit is set by onCancelled to stop
		 * the retry loop.
		 */
		private String mResult = "";
		private String mSource = "";
		private Boolean forceExit = false;
		private HashMap tReturn = new HashMap();
		private String mSaveDb = "";
		
		private final int GOOGLE = 0;
		private final int MICROSOFT = 1;

		@Override
		protected HashMap doInBackground(HashMap... params) {
			try {

			String to;
			String from;
			String uri;
			
			String details = "";
			from = to = uri = "";
			
		
			try {
				mSource = source.getText().toString();

				mSource = mSource.replaceAll("^i\\s+", "I ");
				mSource = mSource.replaceAll("\\s+i\\s+", " I ");
				mSource = mSource.replaceAll("\\s+i'", " I'");
				
				mSaveDb = mSource;
				

				// On a NullPointerException the target falls back to the literal code shown and
				// the source to an empty string, and each case logs an event.
				try {
					to = getKeyTo();
				} catch (NullPointerException e1) {
					to = "cy";
					FlurryAgent.onEvent("Translate to null");
				}
				uri = "";
				try {
					from = getKeyFrom();
				} catch (NullPointerException e1) {
					from = "";
					FlurryAgent.onEvent("Translate from null");
				}

			} catch (Exception e) {
				FlurryAgent.onEvent("UTranslator Translate: exception:"+uri+" Error: " + e.getMessage() + " " + e.getCause() + " " + Utils.getStackTrace(e));
			}
			
			Boolean retranslate = false;
			int times = 0;

			// Encoded only after mSaveDb is copied, so the history keeps the plain text.
			mSource = URLEncoder.encode(mSource);
			
			String msapi1 = "YOUR_MS_APP_ID_1";
			String msapi2 = "YOUR_MS_APP_ID_2";
			String msapi3 = "YOUR_MS_APP_ID_3";
			String userApi = translation_key;
			
			String msapi = "";
			// Each pass picks the next app id. With a user key K the order is K, id1, id2, id3;
			// without one it is id1, id2, id3, id1. The loop ends on the first attempt that both
			// reads and parses, after 4 attempts, or once forceExit is set.
			do {
				try {
					times++;
					
					// Rotates between the user key and the built-in keys on each retry
					if(msapi.equals("")){
						if(userApi.equals("")){
							msapi = msapi1;
						} else {
							msapi = userApi;
						}
					} else {
						if(msapi.equals(userApi)){
							msapi = msapi1;
						} else {
							if(msapi.equals(msapi1)){
								msapi = msapi2;
							} else {
								if(msapi.equals(msapi2)){
									msapi = msapi3;
								} else {
									if(msapi.equals(msapi3)){
										if(userApi.equals("")){
											msapi = msapi1;
										} else {
											msapi = userApi;
										}
									}
								}
							}
						}
					}
					
					// The text parameter is already encoded above; from and to carry the language
					// codes, and an empty from is sent as an empty parameter.
					uri = " http://api.microsofttranslator.com/V2/Http.svc/Translate?appId="+msapi+"&text="+mSource;
					
					uri+="&from="+from;
					uri+="&to="+to;
	
					if(log){
						Log.d("uri", uri);
					}
					
					// A failed read asks for another attempt with the next app id.
					if(!readUri(uri)){
						retranslate = true;
					} else {
						retranslate = false;
					}
					
					try {
						
						// Takes the characters between the first '>' and the first '<' after index
						// 0, the content of a single XML element. For "<s>Hola</s>", r1 is 2+1=3
						// and r2 is 7, so the result is "Hola". Any other shape empties mResult
						// and sets parse_exception.
						int r1 = mResult.indexOf('>',1) + 1;
						int r2 = mResult.indexOf('<',1);
						
						if(r1 > 1 && r2 > 0 && r2 > r1 && mResult.length() > r2){
							mResult = mResult.substring(r1, r2);
						} else {
							mResult = "";
							FlurryAgent.onEvent("Bing fail:"+uri+mResult);
							tReturn.put("toastid", R.string.parse_exception);
						}
						
						//empty toast
						if(mResult == null || mResult.equals("")) {
							retranslate = true;
							Toast.makeText(getApplicationContext(), getString(R.string.generic_error) + " " + details, Toast.LENGTH_SHORT).show();
						}
						if(log) {
							Log.d("mResult",mResult);
						}
					} catch (ClassCastException e) {
						FlurryAgent.onEvent("UTranslator Translate: JsonException:" + Utils.getStackTrace(e) + "result: " + mResult + "text " + source.getText().toString());
						try {
							tReturn.put("toastid", R.string.parse_exception);
						} catch (Exception e1) {
							FlurryAgent.onEvent("UTranslator Translate: JsonException: Error: " + Utils.getStackTrace(e) + "result: " + mResult + "text " + source.getText().toString());
							tReturn.put("toastid", R.string.parse_exception);
						}
					} catch (Exception e2) {
						FlurryAgent.onError("ERROR", 
								"UTranslator Translate Uri Exception: Error: " + Utils.getStackTrace(e2) + 
								"result: " + mResult + "text " + mSource,
								"IOException"
							);
						
						tReturn.put("toastid", R.string.generic_error);
					}
				} catch (Exception e2) {
					FlurryAgent.onError("ERROR", 
							"UTranslator Translate 0E2:"+uri, 
							e2.getMessage() + " " + e2.getCause() + " " + Utils.getStackTrace(e2)
						);
					
					tReturn.put("toastid", R.string.generic_error);
					if (sdm_main){
						try {
							FlurryAgent.onEvent(uri);
							FlurryAgent.onEvent(mResult);
							FlurryAgent.onEvent(e2.getMessage());
							FlurryAgent.onEvent(Utils.getStackTrace(e2));
							FlurryAgent.onError(
									"ERROR SD main",
									e2.getMessage() + " " + e2.getCause() + " " + Utils.getStackTrace(e2),
									"loged"
								);
						} catch (Exception e) {
						}
					}
					return tReturn;
				}
			} while(retranslate && times < 4 && !forceExit);
			
			if(!retranslate){
				if(log){
					Log.d("retranslate","false");
				}
			}
			if(times >=3){
				if(log){
					Log.d("times",">=");
				}
			}
			if(forceExit) {
				if(log){
					Log.d("forceExit","true");
				}
			}
		
			} catch (Exception e) {
				tReturn.put("toastid", R.string.generic_error);
				FlurryAgent.onError("ERROR",
						"UTranslator Translate: Error: " + Utils.getStackTrace(e) + "result: " + mResult + "text " + mSource,
						"Exception"
					);
			}
			return tReturn;
		}
		

		/**
		 * Reads the whole reply into mResult, joining lines without newlines, and returns true. A
		 * malformed URL sets invalid_text and an IOException sets no_internet_connection; every
		 * failure returns false.
		 */
		private Boolean readUri(String uri) {
			try {
				URL url = new URL(uri);

				InputStream is = url.openStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader in = new BufferedReader(isr);

				String str;
				mResult = "";
				while ((str = in.readLine()) != null) {
					mResult += str;
				}

				in.close();
				
				return true;
			} catch (MalformedURLException e1) {
				FlurryAgent.onEvent("UTranslator Translate: 0E0:"+uri+Utils.getStackTrace(e1) + "text " + source.getText().toString());
				tReturn.put("toastid", R.string.invalid_text);
			} catch (IOException e1) {
				FlurryAgent.onEvent("UTranslator Translate: 0E1:"+uri+Utils.getStackTrace(e1) + " IOException");
				tReturn.put("toastid", R.string.no_internet_connection);
			} catch (Exception e2) {
				FlurryAgent.onError(
						"Unexpected",
						Utils.getStackTrace(e2),
						e2.getMessage()
					);
			}
				
			
			return false;
		}

		// can use UI thread here
		@Override
		protected void onPostExecute(HashMap result) {
			try {
				super.onPostExecute(result);
				try {
					if (mResult != null && !mResult.equals("")) {
						UTranslator.this.result.setText(mResult);
					}
					
					//save text translated
					db.create(mSaveDb, getKeyFrom(), 1);
					setSourceAdapter();
				} catch (Exception e) {
					FlurryAgent.onError("post execute", Utils.getStackTrace(e), "translate");
				}
				killp();
				try {
					toastMessages(tReturn);
				} catch (Exception e) {
					FlurryAgent.onError("error onpostexecute2", "error onpostexecute2" + e.getMessage() + e.getCause() + Utils.getStackTrace(e), "translate get");
				}
			} catch (Exception e){
				FlurryAgent.onError("Unexpected", Utils.getStackTrace(e), e.getMessage());
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			killp();
			p = ProgressDialog.show(UTranslator.this, "", getString(R.string.translating), true, true, this);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			forceExit = true;
			killp();
		}
		/**
		 * Dismisses the shared dialog only while it is showing and sets it to null; errors during
		 * dismissal are ignored.
		 */
		private void killp(){
			if(p != null && p.isShowing()){
				try {
					p.dismiss();
					p = null;
				} catch (Exception e){
				
				}
			}
		}

		@Override
		public void onCancel(DialogInterface arg0) {
		}

		/**
		 * The toastid value is a string resource id, and each put replaces the last, so only the
		 * latest error is shown. For example, a first attempt that cannot connect sets
		 * no_internet_connection, and the parse of the still-empty mResult then overwrites it with
		 * parse_exception.
		 */
		private void toastMessages(HashMap<String, Integer> map){
			int toastMsgid;
			
			if (map != null) {
				if (map.containsKey("toastid")) {
					toastMsgid = map.get("toastid");
					Toast.makeText(getApplicationContext(), toastMsgid, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
