/*
 * Shows a help page with troubleshooting advice for the translation service, including steps for
 * getting a personal translation key to enter in the configuration panel. A button opens an email
 * to support through a chooser, with the app version added to the subject. The page is a TextView
 * filled from an HTML string built in code, and the email is an ACTION_SEND intent.
 */
package com.gs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Help extends Activity{
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        TextView helpText = (TextView)findViewById(R.id.help_text);
        String help = "<h1>Please read this before sending any issue</h1>"+
        "<p>If you can't write in the translate box, try changing language to another one and back or switching the device orientation.</p>"+
        "<p>If you are receiving the message \"Could not comunicate with the translation service.\" or \"Please, check the internet connection\" the translation service is saturated, you can add a translation key for your personal use in the application configuration.</p>"+
        "<p>1.- If you don’t already have one, you’ll need a Windows Live ID. You can get one by visiting https://signup.live.com/signup.aspx and signing up.</p>"+
        "<p>2.- To get your Bing App ID, visit http://www.bing.com/developers/appids.aspx, and sign in with your Windows Live ID.</p>"+
        "<p>3.- Click the “Get started by applying for an AppId now” link</p>"+
        "<p>4.- Complete the “create a new AppId” form, accept the terms of agreement, and submit the form by clicking “agree”</p>"+
        "<p>5.- Your new AppId will be generated and will appear with the Application Name and AppId. It’ll be a long hexadecimal string."+
           		   " You can disable, enable, and delete IDs that appear here.</p>"+
        "<p>6.- Copy the generated key and paste it in Universal Translator configuration panel.</p>"+
        "<p>For any other issue or suggestion, use the button below.</p>";
        // Html.fromHtml parses the markup and toString keeps only the characters, so the TextView
        // shows plain text without heading or paragraph styling.
        helpText.setText(Html.fromHtml(help).toString());
        
        Button sendEmail = (Button)findViewById(R.id.send_email);
        sendEmail.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
            	sendEmail();
            }
           });
    }
    public void sendEmail() {
        // ACTION_SEND with the text/plain type lets any app that accepts plain text handle the
        // email, and the chooser below lets the user pick one.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@example.com"});
        String version = "";
        try {
        	PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        	// If the package lookup fails, version stays empty and the subject becomes the issue
        	// string followed by a single space.
        	version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {}
         
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.issue)+" "+version);
        // Wrapping the intent in a chooser shows the app picker each time, with "Send email" as
        // its title.
        startActivity(Intent.createChooser(emailIntent, "Send email"));
    }

}
