/*
 * Closes the shared game session when created, via Game.getOrCreate, then finishes at once, and
 * finishes again if it is ever resumed.
 */
package com.prideto.rts.appFramework;

import android.app.Activity;
import android.os.Bundle;

import com.prideto.rts.engine.Game;

public class ClosingActivity extends Activity {

	@Override
	protected void onResume() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Game.getOrCreate(this).session.close();
		finish();
	}
}
