/*
 * Inflates the static help layout when created and keeps no state of its own.
 */
package fragments;

import android.os.Bundle;

import com.GarriRix.MontrealParking.R;
import com.actionbarsherlock.app.SherlockActivity;

/** Help screen opened from the settings. */
public class Help extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
