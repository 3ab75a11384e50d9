package com.prideto.rts.appFramework;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prideto.rts.R;
import com.prideto.rts.engine.Game;
import com.prideto.rts.network.NetConnection;
import com.prideto.rts.network.PlayerConnection;

import java.io.IOException;

/**
 * The players of a multiplayer game before it starts, their chat, and the host's start, which
 * starts the same skirmish on every side.
 */
public class MultiplayerBattleroomActivity extends Activity implements View.OnClickListener {
	static final String MAP = "maps/skirmish.txt";
	final Handler handler = new Handler(Looper.getMainLooper());
	TextView playersView;
	TextView chatView;
	EditText chatField;
	View startButton;
	boolean launched;
	final Runnable update = new Runnable() {
		public void run() {
			show();
			handler.postDelayed(this, 250);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenUtils.configure(this, false);
		ThemeSetup.apply(this);
		setContentView(R.layout.multiplayer_battleroom);
		playersView = (TextView) findViewById(R.id.players);
		chatView = (TextView) findViewById(R.id.chatLog);
		chatField = (EditText) findViewById(R.id.chatText);
		startButton = findViewById(R.id.startGame);
		startButton.setOnClickListener(this);
		findViewById(R.id.chatSend).setOnClickListener(this);
		findViewById(R.id.leave).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(update);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(update);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// left before the start: the game is left
		if (isFinishing() && !launched) {
			Game.getInstance().multiplayer.close();
		}
	}

	void show() {
		NetConnection net = Game.getInstance().multiplayer;
		StringBuilder text = new StringBuilder();
		for (String name : net.roster) {
			text.append(name);
			for (PlayerConnection player : net.players) {
				if (name.equals(player.name) && player.ping >= 0) {
					text.append("  (").append(player.ping).append(" ms)");
				}
			}
			text.append('\n');
		}
		text.append(net.status);
		playersView.setText(text);
		chatView.setText(net.chatLog.toHtml(true));
		startButton.setVisibility(net.isHost ? View.VISIBLE : View.GONE);
		startButton.setEnabled(net.roster.size() > 1 && !net.started);
		if (net.started && !launched) {
			launched = true;
			startMatch(net);
		}
	}

	/** Starts the skirmish that the host started, on this side, as this side's team. */
	void startMatch(NetConnection net) {
		Game game = Game.getInstance();
		game.startMatch(this, net.startMap, net.teamCount);
		// the in-game screen (issue 5) takes the match from here
	}

	public void onClick(View view) {
		NetConnection net = Game.getInstance().multiplayer;
		int id = view.getId();
		try {
			if (id == R.id.chatSend) {
				String text = chatField.getText().toString().trim();
				if (!text.isEmpty()) {
					net.sendChat(text);
					chatField.setText("");
				}
			} else if (id == R.id.startGame && startButton.isEnabled()) {
				net.startGame(MAP);
			} else if (id == R.id.leave) {
				finish();
			}
		} catch (IOException e) {
			net.status = e.getMessage();
		}
		show();
	}
}
