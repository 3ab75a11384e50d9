package com.prideto.rts.appFramework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prideto.rts.R;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.ServerListHelper;

import java.net.InetAddress;

/**
 * The multiplayer lobby: the player's name, host a game, join one by address, and the known
 * servers, to which the public game list adds.
 */
public class MultiplayerLobbyActivity extends Activity {
	EditText hostNameField;
	EditText addressField;
	/** The password sent on join; blank for none. */
	EditText passwordField;
	Button clearButton;
	CharSequence clearListLabel;
	ArrayAdapter<CharSequence> adapter;
	TextView statusView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenUtils.configure(this, false);
		ThemeSetup.apply(this);
		setContentView(R.layout.multiplayer_lobby);
		final Game game = Game.getOrCreate(this);
		game.lobbyClient.load(this);
		game.multiplayer.hostName = game.lobbyClient.playerName;

		hostNameField = (EditText) findViewById(R.id.playerName);
		hostNameField.setText(game.lobbyClient.playerName);
		hostNameField.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				game.multiplayer.hostName = s.toString();
			}
		});
		addressField = (EditText) findViewById(R.id.address);
		addressField.setText(game.lobbyClient.serverAddress);
		passwordField = (EditText) findViewById(R.id.joinPassword);
		statusView = (TextView) findViewById(R.id.status);
		statusView.setText(getString(R.string.this_machine, getInetAddress()));

		adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.serverList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new LobbyItemClickListener(this));

		findViewById(R.id.host).setOnClickListener(new HostGameClickListener(this));
		findViewById(R.id.join).setOnClickListener(new JoinClickListener(this));
		clearButton = (Button) findViewById(R.id.clearList);
		clearButton.setOnClickListener(new ClearListClickListener(this));
		clearButton.setEnabled(false);
		clearListLabel = getText(R.string.list_cleared);

		ServerListHelper.current = new ServerListHelper(adapter, clearButton);
		ServerListHelper.current.fetch();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ServerListHelper.current.refresh();
	}

	/** Joins on a worker thread while dialog 0 shows; a failure's reason is shown after. */
	public void joinServer(String address) {
		String password = passwordField.getText().toString();
		Game.getInstance().multiplayer.password = password.trim().length() == 0 ? null : password;
		showDialog(0);
		final JoinServerRunnable join = new JoinServerRunnable(this, address);
		new Thread("join") {
			@Override
			public void run() {
				join.run();
				showStatus(Game.getInstance().multiplayer.status);
			}
		}.start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(this).setMessage(R.string.joining).setCancelable(false).create();
	}

	public void showStatus(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				statusView.setText(text);
			}
		});
	}

	/** This machine's address for multiplayer: the loopback. */
	public String getInetAddress() {
		return InetAddress.getLoopbackAddress().getHostAddress();
	}
}
