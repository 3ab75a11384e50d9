package com.prideto.rts.engine;

import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.prideto.rts.network.NetConnection;

import java.util.List;

/**
 * Shows the known servers (game.multiplayer.serverList) in the lobby's list, and adds to them the
 * games of the public game list. current is the helper of the lobby on screen.
 */
public class ServerListHelper {
	public static ServerListHelper current;
	final ArrayAdapter<CharSequence> adapter;
	final Button clearButton;
	final CharSequence clearLabel;

	public ServerListHelper(ArrayAdapter<CharSequence> adapter, Button clearButton) {
		this.adapter = adapter;
		this.clearButton = clearButton;
		this.clearLabel = clearButton.getText();
	}

	/** Shows the list as it is now; the clear button is on while there is something to clear. */
	public void refresh() {
		List<String> servers = Game.getInstance().multiplayer.serverList;
		this.adapter.clear();
		this.adapter.addAll(servers);
		if (!servers.isEmpty()) {
			this.clearButton.setText(this.clearLabel);
			this.clearButton.setEnabled(true);
		}
	}

	/** Asks the public game list, on a worker thread, and shows what it adds. */
	public void fetch() {
		final List<String> servers = Game.getInstance().multiplayer.serverList;
		new Thread("server list") {
			@Override
			public void run() {
				for (String address : NetConnection.askPublicList("LIST")) {
					if (!servers.contains(address)) {
						servers.add(address);
					}
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						refresh();
					}
				});
			}
		}.start();
	}
}
