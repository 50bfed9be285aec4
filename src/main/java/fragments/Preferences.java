/*
 * Shows the settings screen built from a preference resource and hooks two of its entries to
 * actions. The "feedback" entry opens an email chooser through newEmail, and the "help" entry
 * starts the Help activity.
 */
package fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;
import android.widget.Toast;

import com.GarriRix.MontrealParking.R;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class Preferences extends SherlockPreferenceActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.layout.preference);

		// findPreference returns null when the key is absent from the resource, so the "feedback"
		// and "help" keys must both exist or the listener calls throw.
		final Preference feedbackButton = findPreference("feedback");
		feedbackButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				newEmail(); 
				return true;
			}
		});  

		final Preference helpButton = findPreference("help");
		helpButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				help(); 
				return true;
			}
		});  

	}

	public void newEmail() {
		Log.d("Prefs", "newEmail");
		String subject = getString(R.string.emailsubject);
		String send = getString(R.string.sendemail);
		final Intent i = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type asks for handlers of email messages, not every app that can
		// share text.
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@parkingapp.example"});

		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		try {
			// If no activity can take the intent, a short toast is shown instead of the activity
			// crashing.
			startActivity(Intent.createChooser(i, send));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, R.string.noemailclients,
					Toast.LENGTH_SHORT).show();
		}
	}

	public void help() {
		startActivity(new Intent(Preferences.this, Help.class));
	}
}
