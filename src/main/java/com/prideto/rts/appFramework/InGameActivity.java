package com.prideto.rts.appFramework;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.prideto.rts.R;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.GameView;
import com.prideto.rts.minimap.GameInterface;

/**
 * The in-game screen of the match that Game holds: its game view runs the loop while the screen
 * shows and stops while it is paused. The menu (and the pause button) has the entries of
 * GameInterface: pause, which stops play and resumes it, and close, which leaves the match.
 */
public class InGameActivity extends Activity implements View.OnClickListener, Runnable {
	Game game;
	GameView gameView;
	GameInterface controls;
	Button pauseButton;
	/** Whether the pause button reads "Resume". */
	boolean pausedShown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.game = Game.getInstance();
		if (this.game == null || this.game.overlay == null) {
			finish();
			return;
		}
		ScreenUtils.configure(this, true);
		setContentView(R.layout.in_game);
		this.gameView = (GameView) findViewById(R.id.gameView);
		this.pauseButton = (Button) findViewById(R.id.pause);
		this.pauseButton.setOnClickListener(this);
		this.controls = new GameInterface(this.game, getString(R.string.pause), getString(R.string.close));
		this.gameView.controls = this.controls;
		this.gameView.frameListener = this;
		this.game.gameView = this.gameView;
		this.game.input.sensitivity = this.game.settings.sensitivity;
		this.gameView.requestFocus();
		this.game.replays.startRecording();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.gameView != null) {
			this.gameView.start();
			this.game.music.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (this.gameView != null) {
			this.gameView.stop();
			this.game.music.pause();
			// leaving the screen saves the game, for Resume; leaving the match keeps its replay
			if (!Game.networked) {
				this.game.replays.saveGame();
			}
			if (isFinishing()) {
				this.game.replays.stopRecording();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < this.controls.getMenuSize(); i++) {
			menu.add(Menu.NONE, i, i, this.controls.getMenuName(i));
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		this.controls.runMenuEntry(item.getItemId());
		return true;
	}

	/** The pause button: the menu's first entry. */
	public void onClick(View view) {
		this.controls.runMenuEntry(0);
	}

	/** After each frame: carries out the menu's requests; the pause button tells whether the game is paused. */
	public void run() {
		if (this.game.pauseRequested) {
			this.game.pauseRequested = false;
			this.game.state.paused = !this.game.state.paused;
		}
		// the game pauses by the menu's request, or by itself at a replay's end
		if (this.game.state.paused != this.pausedShown) {
			this.pausedShown = this.game.state.paused;
			this.pauseButton.setText(this.pausedShown ? R.string.resume : R.string.pause);
		}
		if (this.game.closeRequested) {
			this.game.closeRequested = false;
			this.game.multiplayer.close();
			finish();
		}
	}
}
