package com.prideto.rts.network;

import android.util.Log;

import com.prideto.rts.customunits.CustomUnit;
import com.prideto.rts.customunits.ScriptException;
import com.prideto.rts.engine.CommandBatch;
import com.prideto.rts.engine.CommandQueue;
import com.prideto.rts.engine.Game;
import com.prideto.rts.spatial.Unit;

import gamelist.PublicGameList;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The network side of a multiplayer game: hosting on a TCP port of this machine's loopback,
 * joining by address with the host's password, the players, chat, the start and the pings. It
 * talks to the game through its own state (roster, chatLog, started), so that a host and a client
 * can run in one process.
 */
public class NetConnection {
	public static final int DEFAULT_PORT = 5757;
	static final int HOST_ID = 1;
	static final int JOIN = 100;
	static final int JOIN_REPLY = 101;
	static final int ROSTER = 102;
	static final int CHAT = 103;
	static final int START = 104;
	static final int BATCH = 105;
	static final int TURN = 106;
	static final int PING = 108;
	/** Players of a game: the shipped map has two bases. */
	static final int MAX_PLAYERS = 2;
	/**
	 * Frames between an order being given and carried out in a network game, so that it reaches
	 * the other players first.
	 */
	public static final int DELAY = 6;
	/** Milliseconds between a ping and the check for its answer. */
	static final int PING_PERIOD = 2000;
	/** Unanswered pings after which a player is dropped. */
	static final int PING_LIMIT = 3;

	/** The local player's name, as host or client. */
	public String hostName = "Player";
	/** The password of the hosted game, or the one sent on join; null for none. */
	public String password;
	/** Announce the hosted game to the public game list. */
	public boolean isPublic;
	/** Addresses of the known servers, as the lobby lists them. */
	public final List<String> serverList = new CopyOnWriteArrayList<>();
	public final List<PendingRequest> pendingRequests = new ArrayList<>();
	/** Chat and news of the game; while a match is on screen, each line shows over it too. */
	public final ChatLog chatLog = new ChatLog() {
		@Override
		public void addEntry(int level, String title, String text) {
			super.addEntry(level, title, text);
			Game game = Game.getInstance();
			if (started && game != null && game.overlay != null) {
				game.overlay.miniPanel.addMessage(title, text);
			}
		}
	};
	/** The names of the players in the game, host first; a player's team is its place here. */
	public final List<String> roster = new CopyOnWriteArrayList<>();
	/** Connected players: the clients on a host, the host on a client. */
	public final List<PlayerConnection> players = new CopyOnWriteArrayList<>();
	public boolean isHost;
	/** This side's player id, 0 when in no game. */
	public int localId;
	public int port;
	/** The last outcome to show the player: an error, or where the game is. */
	public volatile String status = "";
	/** Set when the host starts: the map and the number of teams, the same on every side. */
	public volatile boolean started;
	public String startMap;
	public int teamCount;
	/** This side's team in the started game. */
	public int localTeam;

	private ServerSocket server;
	private Timer pingTimer;
	private String announced;
	private int nextId = HOST_ID + 1;
	private final List<Integer> rosterIds = new CopyOnWriteArrayList<>();
	/** The other players' orders as they came, for the game's loop to read. */
	private final ConcurrentLinkedQueue<byte[]> incoming = new ConcurrentLinkedQueue<>();
	/** For each other player id, the last frame whose orders have all come. */
	private final ConcurrentHashMap<Integer, Integer> turns = new ConcurrentHashMap<>();
	/** Sync hashes of recent frames, this side's and the others', until compared. */
	private final Map<Integer, Integer> hashes = new ConcurrentHashMap<>();
	private final Map<Integer, Integer> otherHashes = new ConcurrentHashMap<>();
	/** Set once a frame's hashes differed: the games are no longer the same. */
	public volatile boolean outOfSync;

	public static void log(String message) {
		Log.i("net", message);
	}

	/**
	 * Hosts a game on this machine's loopback, on the default port or, with anyPort or when that
	 * is taken, on a free one; false when no port can be had.
	 */
	public boolean hostGame(boolean anyPort) {
		close();
		try {
			try {
				this.server = new ServerSocket(anyPort ? 0 : DEFAULT_PORT, 8, InetAddress.getLoopbackAddress());
			} catch (IOException taken) {
				// another game of this machine hosts on the default port
				this.server = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
			}
		} catch (IOException e) {
			this.status = "Cannot host: " + e.getMessage();
			return false;
		}
		this.port = this.server.getLocalPort();
		this.isHost = true;
		this.localId = HOST_ID;
		this.nextId = HOST_ID + 1;
		this.chatLog.clear();
		updateRoster();
		final ServerSocket listening = this.server;
		new Thread("accept") {
			@Override
			public void run() {
				try {
					while (true) {
						new PlayerConnection(NetConnection.this, listening.accept());
					}
				} catch (IOException e) {
					// closed
				}
			}
		}.start();
		final String address = getAddress();
		if (this.isPublic) {
			this.announced = address;
			new Thread("announce") {
				@Override
				public void run() {
					askPublicList("ANNOUNCE " + address);
				}
			}.start();
		}
		startPings();
		this.status = "Hosting on " + address;
		this.chatLog.addEntry(-1, null, this.status);
		return true;
	}

	/** The address that others join: this machine's loopback and the port. */
	public String getAddress() {
		return InetAddress.getLoopbackAddress().getHostAddress() + ":" + this.port;
	}

	/**
	 * Joins the game at "address[:port]" on this machine's loopback, sending the name and the
	 * password; true once the host has accepted.
	 */
	public boolean joinGame(String address) {
		close();
		this.chatLog.clear();
		String host = address.trim();
		int joinPort = DEFAULT_PORT;
		int colon = host.lastIndexOf(':');
		try {
			if (colon >= 0) {
				joinPort = Integer.parseInt(host.substring(colon + 1));
				host = host.substring(0, colon);
			}
			// only a literal address or localhost is resolved, so that no name is looked up
			InetAddress target = host.matches("[0-9.]+") || host.equals("localhost") ? InetAddress.getByName(host) : null;
			if (target == null || !target.isLoopbackAddress()) {
				this.status = "Only this machine (127.0.0.1) can be joined";
				return false;
			}
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(target, joinPort), 5000);
			PlayerConnection connection = new PlayerConnection(this, socket);
			connection.id = HOST_ID;
			PendingRequest request = new PendingRequest(this, "join");
			request.sentAt = System.currentTimeMillis();
			NetOutputStream out = new NetOutputStream();
			out.writeUTF(this.hostName);
			out.writeString(this.password);
			connection.send(out.createPacket(JOIN));
			synchronized (this.pendingRequests) {
				while (this.pendingRequests.contains(request) && System.currentTimeMillis() - request.sentAt < 10000) {
					this.pendingRequests.wait(500);
				}
				this.pendingRequests.remove(request);
			}
		} catch (IOException | NumberFormatException | InterruptedException e) {
			this.status = "Cannot join " + address + ": " + e.getMessage();
		}
		if (this.localId == 0) {
			close();
			return false;
		}
		if (!this.serverList.contains(address)) {
			this.serverList.add(address);
		}
		startPings();
		this.status = "Joined " + address;
		return true;
	}

	private void startPings() {
		this.pingTimer = new Timer("ping", true);
		this.pingTimer.schedule(new PingTask(this), PING_PERIOD, PING_PERIOD);
	}

	/** Sends a packet to every connected player. */
	public void send(Packet packet) {
		for (PlayerConnection player : this.players) {
			if (player.joined || !this.isHost) {
				player.send(packet);
			}
		}
	}

	private void sendExcept(Packet packet, PlayerConnection except) {
		for (PlayerConnection player : this.players) {
			if (player.joined && player != except) {
				player.send(packet);
			}
		}
	}

	/** Drops the players whose pings went unanswered PING_LIMIT times in a row. */
	public void onPingTimeout() {
		for (PlayerConnection player : this.players) {
			if (player.pingAnswered) {
				player.missedPings = 0;
			} else if (++player.missedPings >= PING_LIMIT) {
				this.chatLog.addEntry(-1, null, player.name + " timed out");
				player.shutdown(false, false);
			}
			player.pingAnswered = false;
		}
	}

	/** Says a line to every player. */
	public void sendChat(String text) throws IOException {
		int team = this.rosterIds.indexOf(this.localId);
		this.chatLog.addEntry(team, this.hostName, text);
		send(chatPacket(team, this.hostName, text));
	}

	private static Packet chatPacket(int team, String name, String text) throws IOException {
		NetOutputStream out = new NetOutputStream();
		out.writeInt(team);
		out.writeUTF(name);
		out.writeUTF(text);
		return out.createPacket(CHAT);
	}

	/**
	 * The host starts the game: every side starts the same skirmish, one team a player in the
	 * roster's order.
	 */
	public void startGame(String map) throws IOException {
		NetOutputStream out = new NetOutputStream();
		out.writeUTF(map);
		out.writeInt(this.rosterIds.size());
		for (int id : this.rosterIds) {
			out.writeInt(id);
		}
		// the host's custom units, which every side must have the same
		CustomUnit.writeCustomUnits(out);
		send(out.createPacket(START));
		begin(map, this.rosterIds.size(), 0);
	}

	/** Sends an order of this side's team to the other players. */
	public void sendBatch(CommandBatch batch) {
		if (!this.started || batch.team == null || batch.team.index != this.localTeam) {
			return;
		}
		try {
			NetOutputStream out = new NetOutputStream();
			out.writeInt(this.localId);
			batch.writeTo(out);
			send(out.createPacket(BATCH));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * After this side ran a frame: every order of this side for the frames up to frame + DELAY - 1
	 * has been sent (one given from now on is for frame + DELAY or later). The turn also carries
	 * the frame's sync hash of the units, which every side must agree on.
	 */
	public void endFrame(int frame) {
		if (!this.started) {
			return;
		}
		int hash = 0;
		for (Unit unit : Unit.allUnits) {
			hash += unit.getSyncHash();
		}
		compareHash(frame, hash, this.hashes, this.otherHashes);
		try {
			NetOutputStream out = new NetOutputStream();
			out.writeInt(this.localId);
			out.writeInt(frame + DELAY - 1);
			out.writeInt(frame);
			out.writeInt(hash);
			send(out.createPacket(TURN));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Keeps a frame's hash of one side and tells in the chat when the other side's differs. */
	private synchronized void compareHash(int frame, int hash, Map<Integer, Integer> mine, Map<Integer, Integer> theirs) {
		Integer other = theirs.remove(frame);
		if (other == null) {
			mine.put(frame, hash);
			mine.remove(frame - 300);
		} else if (other != hash && !this.outOfSync) {
			this.outOfSync = true;
			this.chatLog.addEntry(-1, null, "Out of sync at frame " + frame);
		}
	}

	/**
	 * Before a frame of a network game: hands the other players' orders that came to the queue,
	 * and tells whether all their orders for the frame are in, so that it may run.
	 */
	public boolean readyFor(int frame, CommandQueue queue) {
		// the turns first: the orders that a turn covers came before it
		boolean ready = true;
		for (int id : this.rosterIds) {
			Integer turn = this.turns.get(id);
			if (id != this.localId && (turn == null ? DELAY - 1 : turn) < frame) {
				ready = false;
			}
		}
		try {
			for (byte[] data = this.incoming.poll(); data != null; data = this.incoming.poll()) {
				CommandBatch batch = queue.createBatch(null);
				batch.readFrom(new DataReader(new ByteArrayInputStream(data)));
				queue.submit(batch);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return ready;
	}

	private void begin(String map, int teams, int team) {
		this.incoming.clear();
		this.turns.clear();
		this.hashes.clear();
		this.otherHashes.clear();
		this.outOfSync = false;
		this.startMap = map;
		this.teamCount = teams;
		this.localTeam = team;
		this.started = true;
	}

	void handle(PlayerConnection from, int type, byte[] data) throws IOException {
		DataReader in = new DataReader(new ByteArrayInputStream(data));
		switch (type) {
			case JOIN: {
				String name = in.readUTF();
				String given = in.readString();
				NetOutputStream out = new NetOutputStream();
				boolean accepted = this.password == null || this.password.equals(given);
				if (accepted && (this.started || this.roster.size() >= MAX_PLAYERS)) {
					out.writeBoolean(false);
					out.writeString(this.started ? "The game has started" : "The game is full");
				} else if (!accepted) {
					out.writeBoolean(false);
					out.writeString("Wrong password");
				} else {
					from.id = this.nextId++;
					from.name = name;
					out.writeBoolean(true);
					out.writeString(null);
					out.writeInt(from.id);
				}
				from.send(out.createPacket(JOIN_REPLY));
				if (from.id == 0) {
					from.shutdown(true, false);
					break;
				}
				from.joined = true;
				this.chatLog.addEntry(-1, null, name + " joined");
				updateRoster();
				break;
			}
			case JOIN_REPLY: {
				if (in.readBoolean()) {
					in.readString();
					this.localId = in.readInt();
					from.joined = true;
				} else {
					this.status = in.readString();
				}
				endRequest("join");
				break;
			}
			case ROSTER: {
				this.rosterIds.clear();
				ArrayList<String> names = new ArrayList<>();
				for (int i = in.readInt(); i > 0; i--) {
					this.rosterIds.add(in.readInt());
					names.add(in.readUTF());
				}
				setRoster(names);
				from.name = names.get(0);
				break;
			}
			case CHAT: {
				int team = in.readInt();
				String name = in.readUTF();
				String text = in.readUTF();
				this.chatLog.addEntry(team, name, text);
				if (this.isHost) {
					sendExcept(chatPacket(team, name, text), from);
				}
				break;
			}
			case START: {
				String map = in.readUTF();
				int teams = in.readInt();
				int team = 0;
				for (int i = 0; i < teams; i++) {
					if (in.readInt() == this.localId) {
						team = i;
					}
				}
				try {
					CustomUnit.readCustomUnits(in);
				} catch (ScriptException e) {
					this.status = e.getMessage();
					this.chatLog.addEntry(-1, null, e.getMessage());
					from.shutdown(false, false);
					break;
				}
				begin(map, teams, team);
				break;
			}
			case BATCH:
			case TURN: {
				// the player id, then its turn's frame or the batch
				int player = in.readInt();
				if (type == TURN) {
					this.turns.put(player, in.readInt());
					int frame = in.readInt();
					compareHash(frame, in.readInt(), this.otherHashes, this.hashes);
				} else {
					this.incoming.add(Arrays.copyOfRange(data, 4, data.length));
				}
				if (this.isHost) {
					Packet relayed = new Packet(type);
					relayed.data = data;
					sendExcept(relayed, from);
				}
				break;
			}
			case PING: {
				long sentAt = in.readLong();
				if (in.readByte() == 0) {
					NetOutputStream out = new NetOutputStream();
					out.writeLong(sentAt);
					out.writeByte(1);
					from.send(out.createPacket(PING));
				} else {
					from.ping = (int) (System.currentTimeMillis() - sentAt);
					from.pingAnswered = true;
				}
				break;
			}
			default:
				log("unknown packet " + type);
		}
	}

	private void endRequest(String name) {
		synchronized (this.pendingRequests) {
			for (PendingRequest request : new ArrayList<>(this.pendingRequests)) {
				if (name == null || request.name.equals(name)) {
					this.pendingRequests.remove(request);
				}
			}
			this.pendingRequests.notifyAll();
		}
	}

	/** The host makes the roster from the joined players and sends it to them. */
	private synchronized void updateRoster() {
		if (!this.isHost) {
			return;
		}
		ArrayList<String> names = new ArrayList<>();
		ArrayList<Integer> ids = new ArrayList<>();
		names.add(this.hostName);
		ids.add(HOST_ID);
		for (PlayerConnection player : this.players) {
			if (player.joined && !player.closed) {
				names.add(player.name);
				ids.add(player.id);
			}
		}
		this.rosterIds.clear();
		this.rosterIds.addAll(ids);
		setRoster(names);
		try {
			NetOutputStream out = new NetOutputStream();
			out.writeInt(names.size());
			for (int i = 0; i < names.size(); i++) {
				out.writeInt(ids.get(i));
				out.writeUTF(names.get(i));
			}
			send(out.createPacket(ROSTER));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void setRoster(List<String> names) {
		this.roster.clear();
		this.roster.addAll(names);
	}

	void onDisconnect(PlayerConnection player) {
		if (!this.players.remove(player)) {
			return;
		}
		endRequest(null);
		if (!player.joined) {
			return;
		}
		if (this.isHost) {
			this.chatLog.addEntry(-1, null, player.name + " left");
			updateRoster();
		} else if (this.localId != 0) {
			this.chatLog.addEntry(-1, null, "The host left");
			this.status = "The host left";
			// nobody's orders to wait for, nobody in the game
			this.rosterIds.clear();
			this.roster.clear();
		}
	}

	/** Leaves or ends the game: the listening port, the players, the pings, the public entry. */
	public void close() {
		if (this.pingTimer != null) {
			this.pingTimer.cancel();
			this.pingTimer = null;
		}
		if (this.server != null) {
			try {
				this.server.close();
			} catch (IOException ignored) {
			}
			this.server = null;
		}
		final String entry = this.announced;
		if (entry != null) {
			this.announced = null;
			new Thread("unannounce") {
				@Override
				public void run() {
					askPublicList("REMOVE " + entry);
				}
			}.start();
		}
		this.localId = 0;
		for (PlayerConnection player : this.players) {
			player.shutdown(true, false);
		}
		this.players.clear();
		synchronized (this) {
			this.isHost = false;
			this.started = false;
			this.roster.clear();
			this.rosterIds.clear();
		}
	}

	/**
	 * Sends one line to the public game list and returns the lines of its answer; the list runs
	 * on this machine's loopback.
	 */
	public static List<String> askPublicList(String line) {
		ArrayList<String> answer = new ArrayList<>();
		PublicGameList.ensureRunning();
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), PublicGameList.PORT)) {
			socket.setSoTimeout(5000);
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			out.println(line);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			for (String l = in.readLine(); l != null && !l.isEmpty(); l = in.readLine()) {
				answer.add(l);
			}
		} catch (IOException e) {
			log("public list: " + e.getMessage());
		}
		return answer;
	}
}
