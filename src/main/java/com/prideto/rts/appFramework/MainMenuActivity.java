package com.prideto.rts.appFramework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prideto.rts.R;
import com.prideto.rts.engine.Game;

/**
 * The main menu: a button for each screen.
 */
public class MainMenuActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenUtils.configure(this, false);
		ThemeSetup.apply(this);
		setContentView(R.layout.main_menu);
		findViewById(R.id.newGame).setOnClickListener(this);
		findViewById(R.id.multiplayer).setOnClickListener(this);
		findViewById(R.id.help).setOnClickListener(this);
		findViewById(R.id.settings).setOnClickListener(this);
		findViewById(R.id.exit).setOnClickListener(this);
	}

	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.newGame) {
			Game.getOrCreate(this).startSkirmish(this);
			startActivity(new Intent(this, InGameActivity.class));
		} else if (id == R.id.multiplayer) {
			startActivity(new Intent(this, MultiplayerLobbyActivity.class));
		} else if (id == R.id.help) {
			startActivity(new Intent(this, QuickHelpActivity.class));
		} else if (id == R.id.settings) {
			startActivity(new Intent(this, SettingsActivity.class));
		} else if (id == R.id.exit) {
			startActivity(new Intent(this, ClosingActivity.class));
			finish();
		}
	}
}
