/*
 * Configuration screen for a host app's plug-in protocol, offering three buttons, each with a
 * listener bound to this activity. finish turns action into a result Intent carrying a bundle with
 * a version code and the message, plus a display blurb capped at 250 characters. Pressing back
 * cancels instead. On Honeycomb and later the title is the calling app's label; on older versions
 * it is built from a breadcrumb extra.
 */
package com.tornetra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;

public final class EditActivity extends Activity {
    /**
     * Defaults to toggle, so finishing without changing it sends toggle.
     */
    String action = "toggle";
    /**
     * Set only by a back press, which makes finish report RESULT_CANCELED.
     */
    private boolean cancelled = false;
	
	@Override
    public final void finish() {     
        if (this.cancelled) {
            this.setResult(RESULT_CANCELED);
        } else {
    		String message = this.action;   
    		// An empty action is treated the same as a cancel.
    		if (message.length() == 0) {
    			setResult(RESULT_CANCELED);
    		}  else {
	            final Intent resultIntent = new Intent();
	    		
	            final Bundle resultBundle = new Bundle();
	            resultBundle.putInt("com.tornetra.extra.INT_VERSION_CODE", 70 /* Raw version code */);
				resultBundle.putString("com.tornetra.extra.STRING_MESSAGE", message);

	            resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", resultBundle);
				
				// Example: a 300-character message gives a 250-character blurb, while the bundle
				// keeps the full message.
				if (message.length() > 250) {
					resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", message.substring(0, 250)); 
				} else {
					resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", message);
				}
	    		
	    		setResult(RESULT_OK, resultIntent);
    		}
        }
		
		// setResult is called before super.finish so that the result is attached when the activity
		// closes.
		super.finish();
    }
	
	private static CharSequence resolveTitle(final Context context, final Intent intent, 
			String oldTitle) {
		// The context is required for the string lookups below.
		if (context == null) {
			throw new IllegalArgumentException("context cannot be null");
		}
		
		// A null title becomes empty, and the breadcrumb is applied only when a title was given.
		if (oldTitle == null) {
			oldTitle = "";
		} else if (intent != null) {			
			try {
				/*
				 * The breadcrumb is combined with the app name and the title.
				 */
				String breadcrumb = intent.getStringExtra("com.twofortyfouram.locale.intent.extra.BREADCRUMB");
				if (breadcrumb != null) {
					oldTitle = context.getString(
							R.string.com_twofortyfouram_locale_sdk_client_breadcrumb,
							breadcrumb,
							context.getString(R.string.app_name), 
							oldTitle);
				}
			} catch (final Exception e) {
				// Any failure while building the breadcrumb falls back to an empty title.
				oldTitle = "";
			}
		}
		
		return oldTitle;
	}
	
    @Override
    public final void onBackPressed() {
        this.cancelled = true;
        super.onBackPressed();
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.toggle_edit);
 		        
       
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            CharSequence callingApplicationLabel = null;
            try {
                // A lookup failure leaves the label null, so the default title stays.
                callingApplicationLabel = this.getPackageManager().getApplicationLabel(this.getPackageManager().getApplicationInfo(this.getCallingPackage(), 0));
            } catch (final PackageManager.NameNotFoundException nnfe) {

            }

            if (null != callingApplicationLabel) {
                this.setTitle(callingApplicationLabel);
            }
        } else {
    		// Older versions combine the host's breadcrumb extra, the app name and the config
    		// message into the title.
    		setTitle(resolveTitle(this.getApplicationContext(), this.getIntent(), getString(R.string.facelock_config_message)));
        }
		
		((Button) findViewById(R.id.button1)).setOnClickListener(new EnableClickListener(this));
		((Button) findViewById(R.id.button2)).setOnClickListener(new DisableClickListener(this));
		((Button) findViewById(R.id.button3)).setOnClickListener(new ToggleClickListener(this));
    }
}
