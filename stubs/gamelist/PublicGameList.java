// Stand-in for the public game list, a game's server that can't be had: hosts that "show
// publicly" are announced to it and the multiplayer lobby refreshes its known servers from it.
// It runs on this machine's loopback only (127.0.0.1, port PORT), inside the first instance of the
// game that asks for it. One request a connection, one line: "ANNOUNCE address", "REMOVE address"
// or "LIST"; the answer is the listed addresses, one a line, then an empty line.
package gamelist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashSet;

public class PublicGameList {
	public static final int PORT = 5758;
	private static final LinkedHashSet<String> games = new LinkedHashSet<>();
	private static ServerSocket server;

	/** Starts the list in this process unless this or another instance already serves it. */
	public static synchronized void ensureRunning() {
		if (server != null) {
			return;
		}
		try {
			server = new ServerSocket(PORT, 8, InetAddress.getLoopbackAddress());
		} catch (IOException alreadyServed) {
			return;
		}
		Thread thread = new Thread("public game list") {
			@Override
			public void run() {
				while (true) {
					try (Socket socket = server.accept()) {
						answer(socket);
					} catch (IOException e) {
						// a client that went away
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	static void answer(Socket socket) throws IOException {
		socket.setSoTimeout(5000);
		String line = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
		PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
		synchronized (games) {
			if (line != null && line.startsWith("ANNOUNCE ")) {
				games.add(line.substring(9));
			} else if (line != null && line.startsWith("REMOVE ")) {
				games.remove(line.substring(7));
			} else if ("LIST".equals(line)) {
				for (String game : games) {
					out.println(game);
				}
			}
		}
		out.println();
	}
}
