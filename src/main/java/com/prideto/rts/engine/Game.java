package com.prideto.rts.engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import com.prideto.rts.ai.GameWorld;
import com.prideto.rts.appFramework.IntroLoadListener;
import com.prideto.rts.buildings.BuildingUnit;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.combat.state.GameState;
import com.prideto.rts.customunits.CustomUnit;
import com.prideto.rts.effects.ParticleManager;
import com.prideto.rts.engine.graphics.SpriteRenderer;
import com.prideto.rts.engine.localization.Localization;
import com.prideto.rts.engine.pathfinding.PathGrid;
import com.prideto.rts.game.Team;
import com.prideto.rts.game.map.Fog;
import com.prideto.rts.game.map.GameMap;
import com.prideto.rts.minimap.Minimap;
import com.prideto.rts.minimap.SelectionOverlay;
import com.prideto.rts.network.NetConnection;
import com.prideto.rts.naval.AttackSubmarine;
import com.prideto.rts.naval.BattleShip;
import com.prideto.rts.naval.BuilderShip;
import com.prideto.rts.naval.GunBoat;
import com.prideto.rts.naval.ScoutShip;
import com.prideto.rts.naval.WaterUnit;
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.SpatialGrid;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.tank.ArtilleryUnit;
import com.prideto.rts.tank.BuilderUnit;
import com.prideto.rts.tank.ExperimentalTank;
import com.prideto.rts.tank.HeavyHoverTank;
import com.prideto.rts.tank.HeavyTank;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.tank.HoverBase;
import com.prideto.rts.tank.HoverTank;
import com.prideto.rts.tank.HoverTankUnit;
import com.prideto.rts.tank.Hovercraft;
import com.prideto.rts.tank.LandUnit;
import com.prideto.rts.tank.LaserTank;
import com.prideto.rts.tank.MammothTank;
import com.prideto.rts.tank.MegaTank;
import com.prideto.rts.tank.Tank;
import com.prideto.rts.tank.TankDestroyer;
import com.prideto.rts.units.Ladybug;
import com.prideto.rts.unit.air.AirShip;
import com.prideto.rts.unit.air.AirUnit;
import com.prideto.rts.unit.air.AmphibiousJet;
import com.prideto.rts.unit.air.Dropship;
import com.prideto.rts.unit.air.Gunship;
import com.prideto.rts.unit.air.Helicopter;


import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;


/**
 * The running game: the model of one match (map, teams, units, paths, effects) and its loop of
 * update and draw. One instance, created by the start and reached by getInstance().
 */
public class Game {
	static Game instance;
	public static boolean timingEnabled = false;
	/** No music: the players are never made. */
	public static boolean audioDisabled;

	public final Context context;
	public final Settings settings = new Settings();
	public final Session session = new Session(this);
	public SpriteRenderer renderer;
	public Sounds sounds = new Sounds();
	public ParticleManager effects = new ParticleManager();
	public Combat combat = new Combat();
	public Profiler profiler = new Profiler(this);
	public GameView gameView;
	/** The network side of a multiplayer game. */
	public final NetConnection multiplayer = new NetConnection();
	/** The lobby's player name and last address, kept across starts. */
	public final LobbyClient lobbyClient = new LobbyClient();
	public GameMap map;
	public PathGrid pathGrid;
	public SpatialGrid unitGrid = new SpatialGrid();
	public ArrayList<Team> teams = new ArrayList<>();
	private final SortOrderComparator drawOrder = new SortOrderComparator();
	/** Frames run since the match started. */
	public int tick;
	/** Divides every positional sound's volume by 16. */
	public boolean quietMode;
	/** A sandbox match: no opponent, every building offered. */
	public boolean sandbox;
	/** No purchase exists here, so the game runs as the demo: types outside it stay locked. */
	public boolean demoMode = true;
	/** Top-left of the view in world units. */
	public float cameraX;
	public float cameraY;
	public float viewHalfWidth = 400.0F;
	public float viewHalfHeight = 240.0F;
	/** The view in screen units. */
	public RectF viewRect = new RectF();
	/** Margin around the view in which effects are still made. */
	public float visibleRange = 100.0F;
	public int spawnBaseX;
	public int spawnBaseY;
	public float spawnRangeX;
	public float spawnRangeY;

	public boolean isSandbox() {
		return this.sandbox;
	}
	/** The match is a network game. */
	public static boolean networked;
	/** The skirmish map of New game. */
	public static final String SKIRMISH_MAP = "maps/skirmish.txt";
	public final GameState state = new GameState();
	/** The team of the player of this device. */
	public Team localTeam;
	/** The orders of every team, carried out on their frames. */
	public final CommandQueue commandBatches = new CommandQueue();
	public final InputState input = new InputState();
	public final MusicPlayer music = new MusicPlayer();
	public final FloatingText floatingText = new FloatingText();
	/** The in-game touch and key controls, and the minimap; made for each match. */
	public SelectionOverlay overlay;
	public Minimap minimap;
	/** The local team's fog of war, for the minimap. */
	public Fog fog;
	/** Set by the in-game menu; the in-game screen acts on them after the frame. */
	public boolean pauseRequested;
	public boolean closeRequested;
	/** Screen pixels per world unit; zoomScale is the pulse shown when units are selected. */
	public float zoom = 1.0F;
	public float zoomScale;
	/** The screen in pixels, the sidebar on its right and the size of the minimap atop it. */
	public float screenWidth = 800.0F;
	public float screenHeight = 480.0F;
	public float sidebarWidth;
	public float bottomBarY;
	public float uiScale = 1.0F;
	public float minimapSize;
	/** The left edge of the minimap: presses right of it on no map point scroll the sidebar. */
	public float minimapWidthLimit;
	/** The view in world units. */
	public final Rect visibleRect = new Rect();
	public boolean showTouchIndicators;
	/** The ring around selected units. */
	private final Paint selectionPaint = new Paint();
	/** Touch input, one entry a finger, as the frames see it. */
	public final boolean[] touchDown = new boolean[10];
	private final float[] touchX = new float[10];
	private final float[] touchY = new float[10];
	private final int[] touchId = new int[10];
	private int touchCount;
	private final ArrayDeque<MotionEvent> touchEvents = new ArrayDeque<>();
	private final boolean[] keysDown = new boolean[256];

	/** The map file of the match, in assets. */
	public String mapFile;
	/** The files of the last game and the replays. */
	public final Replays replays;
	/** Whether a last game is saved, for Resume. */
	public boolean hasSavedGame;

	Game(Context context) {
		this.context = context.getApplicationContext();
		this.selectionPaint.setStyle(Paint.Style.STROKE);
		this.selectionPaint.setStrokeWidth(2.0F);
		this.selectionPaint.setARGB(220, 80, 255, 80);
		this.replays = new Replays(this);
		this.hasSavedGame = this.replays.saveFile.exists();
	}

	/** The game, or null before the start created it. */
	public static Game getInstance() {
		return instance;
	}

	public static synchronized Game getOrCreate(Context context) {
		if (instance == null) {
			instance = new Game(context);
		}
		return instance;
	}

	/**
	 * Creates the game if needed and loads, on a worker thread, what the start needs; the
	 * listener is called back when done.
	 */
	public static void startLoading(Activity activity, final IntroLoadListener listener) {
		final Game game = getOrCreate(activity);
		new Thread("load") {
			@Override
			public void run() {
				game.settings.load(game.context);
				game.loadResources(game.context);
				listener.onLoaded();
			}
		}.start();
	}

	/** Wall-clock milliseconds since boot, for double-tap and recall times. */
	public static long currentTime() {
		return SystemClock.uptimeMillis();
	}

	/** Converts a size in density-independent units to pixels. */
	public int toPixels(float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static void debug(String message) {
		Log.d("rts", message);
	}

	public static void logDebug(String msg) {
		Log.d("rts", msg);
	}

	public static void log(String tag, String message) {
		Log.i(tag, message);
	}

	public static void logInfo(String message) {
		Log.i("rts", message);
	}

	public static void logError(String message) {
		Log.e("rts", message);
	}

	/**
	 * The names of the entries directly in a folder of the assets, none when it is missing. Some
	 * hosts list the files of subfolders too, as "folder/file": those give the folder's name.
	 */
	public static String[] listFiles(String path, boolean fullPath) {
		try {
			java.util.LinkedHashSet<String> names = new java.util.LinkedHashSet<>();
			for (String name : instance.context.getAssets().list(path)) {
				names.add(name.contains("/") ? name.substring(0, name.indexOf('/')) : name);
			}
			return names.toArray(new String[0]);
		} catch (java.io.IOException e) {
			return new String[0];
		}
	}

	/**
	 * Loads the art of every unit type and effect; the loaders must run before the first unit of a
	 * type is made.
	 */
	public void loadResources(Context context) {
		this.renderer = new SpriteRenderer(context.getResources());
		Localization.load(context);
		this.effects.loadDefinitions(context);
		Projectile.loadImages();
		LandUnit.loadIcons();
		HoverBase.loadIcons2();
		Tank.loadSprites();
		TankDestroyer.loadSprites();
		MegaTank.loadSprites();
		ArtilleryUnit.loadImages();
		HeavyTank.loadImages();
		LaserTank.loadImages();
		MammothTank.loadImages();
		ExperimentalTank.loadImages();
		BuilderUnit.loadImages();
		HoverTank.loadImages();
		HeavyHoverTank.loadImages();
		HoverTankUnit.loadImages();
		Hovercraft.loadImages();
		Ladybug.loadSprites();
		com.prideto.rts.buildings.BuildingUnit.loadImages();
		com.prideto.rts.buildings.CommandCenter.loadImages2();
		com.prideto.rts.buildings.ExperimentalFactory.loadImages3();
		com.prideto.rts.buildings.Extractor.loadImages4();
		com.prideto.rts.buildings.Fabricator.loadImages5();
		com.prideto.rts.buildings.LandFactory.loadImages6();
		com.prideto.rts.buildings.LaserDefence.loadImages7();
		com.prideto.rts.buildings.Turret.loadAssets();
		com.prideto.rts.buildings.AntiAirTurret.loadAssets2();
		com.prideto.rts.buildings.AntiNukeLauncher.loadAssets();
		com.prideto.rts.buildings.Wall.loadAssets();
		com.prideto.rts.buildings.AirFactory.loadFrames();
		com.prideto.rts.buildings.SeaFactory.loadFrames();
		com.prideto.rts.buildings.SupplyDepot.loadFrames();
		com.prideto.rts.buildings.RepairBay.loadSprites();
		com.prideto.rts.buildings.NukeLauncher.loadIcons();
		WaterUnit.loadSharedAssets();
		GunBoat.loadSprites();
		ScoutShip.loadSprites();
		BattleShip.loadSprites();
		BuilderShip.loadSprites();
		AttackSubmarine.loadAssets();
		AirUnit.loadIcons();
		Helicopter.loadImages();
		Gunship.loadImages();
		Dropship.loadImages();
		AirShip.loadTextures();
		AmphibiousJet.loadTextures();
		// Sounds load once a process: their playing thread runs from the first load on.
		if (Sounds.unitExplodeSound == null) {
			this.sounds.loadSounds(context);
		}
		loadCustomUnits();
	}

	/**
	 * Reads the custom units of the assets; a bad file is reported and left out, and the units
	 * read before it stay in play.
	 */
	void loadCustomUnits() {
		CustomUnit.loadedUnits.clear();
		try {
			CustomUnit.loadCustomUnits();
		} catch (RuntimeException e) {
			logError("Custom units: " + e.getMessage());
			CustomUnit.useAllUnits();
		}
	}

	/**
	 * Starts a match on a map file of the assets: the map, its fog, the path grid, the neighbour
	 * grid and the given number of teams, each the enemy of the others.
	 */
	public void startMatch(Context context, String mapFile, int teamCount) {
		for (Unit unit : Unit.allUnits.toArray()) {
			unit.destroy();
		}
		Entity.clearAll();
		Projectile.activeProjectiles.clear();
		this.effects.clearAll();

		this.tick = 0;
		this.mapFile = mapFile;
		this.replays.playing = false;
		this.commandBatches.clear();
		this.commandBatches.delay = this.multiplayer.started ? NetConnection.DELAY : 1;
		networked = this.multiplayer.started;
		this.state.paused = false;
		this.map = GameMap.load(context, mapFile);
		this.pathGrid = new PathGrid(this.map);
		this.unitGrid.setup(this.map);
		this.teams.clear();
		for (int i = 0; i < teamCount; i++) {
			this.teams.add(new Team(i));
		}
		this.localTeam = this.teams.get(0);
		this.viewRect.set(0.0F, 0.0F, this.viewHalfWidth * 2.0F, this.viewHalfHeight * 2.0F);
		this.spawnRangeX = 0.0F;
		this.spawnRangeY = 0.0F;
	}

	/** One frame of play: paths, every entity, collisions, then the effects. */
	public void update(float dt) {
		// a network game runs a frame once the other players' orders for it are all in
		if (this.multiplayer.started && !this.multiplayer.readyFor(this.tick + 1, this.commandBatches)) {
			return;
		}
		this.profiler.start(TimingStat.update);
		this.tick++;
		// The computer players (teams with computer set) give their orders here, before the
		// orders due this frame are carried out.
		this.replays.playFrame(this.tick);
		for (Team team : this.teams) {
			// a replay carries the computer's recorded orders
			if (team.computer && !this.replays.playing) {
				if (team.player == null) {
					team.player = new GameWorld(team);
				}
				team.player.update(dt);
			}
		}
		this.commandBatches.runFrame(this.tick);
		this.pathGrid.process();
		for (Entity entity : Entity.all) {
			if (!entity.removed) {
				entity.update(dt);
			}
		}
		CombatUnit.updateAllCollisions(dt);
		this.unitGrid.reindexAll();
		this.effects.update(dt);
		this.multiplayer.endFrame(this.tick);
		this.profiler.stop(TimingStat.update);
	}

	/**
	 * Draws the view through renderer's canvas: the map, then units and projectiles in sortOrder
	 * between the two layers of effects, then their overlays.
	 */
	public void draw(float dt) {
		this.profiler.start(TimingStat.draw);
		this.map.draw(this.renderer, this.cameraX, this.cameraY);
		this.effects.drawLayer(dt, 1);
		Entity[] drawn = Entity.all.toArray(new Entity[0]);
		Arrays.sort(drawn, this.drawOrder);
		for (Entity entity : drawn) {
			if (!entity.removed && entity.isInView(this)) {
				entity.draw(dt);
			}
		}
		for (Entity entity : drawn) {
			if (!entity.removed && entity.isInView(this)) {
				entity.drawOverlay(dt);
			}
		}
		this.effects.drawLayer(dt, 2);

		this.profiler.stop(TimingStat.draw);
	}

	/**
	 * New game: a skirmish on the shipped map, the local team (0, on the left) against one
	 * computer team (1, on the right), each with a command center and a builder; then the in-game
	 * controls and the minimap. A type whose class is not in the program is left out.
	 */
	public void startSkirmish(Context context) {
		startMatch(context, SKIRMISH_MAP, 2);
		this.localTeam = this.teams.get(0);
		this.teams.get(1).computer = true;
		float mapWidth = this.map.tilesWide * GameMap.TILE_SIZE;
		// the centre of the tile at the middle of the map's height, as buildings stand on tiles
		float middleY = this.map.tilesHigh / 2 * GameMap.TILE_SIZE + GameMap.TILE_SIZE / 2.0F;
		for (Team team : this.teams) {
			team.credits = 2000;
			// the computer's base clear of the sidebar, so that the first view shows both bases
			float baseX = team.index == 0 ? 90.0F : mapWidth - 190.0F;
			float side = team.index == 0 ? 1.0F : -1.0F;
			placeUnit(UnitType2.commandCenter, team, baseX, middleY);
			placeUnit(UnitType2.builder, team, baseX + side * 60.0F, middleY + 40.0F);
		}
		startControls(context);
		moveCameraTo(0.0F, middleY);
	}

	/** The in-game controls of the local team, the minimap and its fog, for a match just set up. */
	public void startControls(Context context) {
		this.fog = new Fog(this.map.tilesWide, this.map.tilesHigh);
		this.minimap = new Minimap();
		this.minimap.initPaints(context);
		this.overlay = new SelectionOverlay();
		this.overlay.demoMode = this.demoMode;
		this.overlay.loadResources(context);
		this.overlay.active = true;
		if (this.music.context == null) {
			this.music.init(this.context);
		}
		this.music.reset();
		layout(this.screenWidth, this.screenHeight);
		// built now, so that the minimap's first update already places the units on it
		this.minimap.rebuild();
	}

	/** A new unit of the type for the team at (x, y), in play; null when its class is missing. */
	public Unit placeUnit(UnitType2 type, Team team, float x, float y) {
		Unit unit = Unit.create(type);
		if (unit != null) {
			unit.posX = x;
			unit.posY = y;
			unit.setTeam(team);
			if (unit instanceof BuildingUnit) {
				this.pathGrid.markOccupied((CombatUnit) unit);
			}
		}
		return unit;
	}

	/** Lays the in-game screen out for its size: the sidebar on the right, the minimap atop it. */
	public void layout(float width, float height) {
		this.screenWidth = width;
		this.screenHeight = height;
		this.uiScale = this.context.getResources().getDisplayMetrics().density;
		this.sidebarWidth = 130.0F * this.uiScale;
		this.minimapSize = this.sidebarWidth;
		this.minimapWidthLimit = width - this.minimapSize;
		// the bottom bar holds the confirm buttons, 66 px high at uiScale 1; the order panel sits above it
		this.bottomBarY = height - 66.0F * this.uiScale;
		this.viewHalfWidth = (width - this.sidebarWidth) / 2.0F / this.zoom;
		this.viewHalfHeight = height / 2.0F / this.zoom;
		this.viewRect.set(0.0F, 0.0F, width - this.sidebarWidth, height);
	}

	/** Centres the view on a world point, as far as the map allows. */
	public void moveCameraTo(float x, float y) {
		this.cameraX = x - this.viewHalfWidth;
		this.cameraY = y - this.viewHalfHeight;
		clampCamera();
	}

	/** Keeps the view on the map, and visibleRect on the view. */
	public void clampCamera() {
		float maxX = this.map.tilesWide * GameMap.TILE_SIZE - 2.0F * this.viewHalfWidth;
		float maxY = this.map.tilesHigh * GameMap.TILE_SIZE - 2.0F * this.viewHalfHeight;
		this.cameraX = Math.max(0.0F, Math.min(this.cameraX, maxX));
		this.cameraY = Math.max(0.0F, Math.min(this.cameraY, maxY));
		this.visibleRect.set((int) this.cameraX, (int) this.cameraY,
				(int) (this.cameraX + 2.0F * this.viewHalfWidth), (int) (this.cameraY + 2.0F * this.viewHalfHeight));
	}

	/**
	 * The play part of a frame: the controls and the camera; then, unless paused, the orders due,
	 * the units, projectiles, particles and collisions (update), the minimap and the fog; and the
	 * music.
	 */
	public void step(float dt) {
		this.overlay.update(dt);
		clampCamera();
		if (!this.state.paused) {
			update(dt);
			this.minimap.update(dt);
			if (this.tick % 30 == 0 && this.fog.update(this.map, this.localTeam)) {
				this.minimap.alerting = true;
			}
		}
		this.music.update(dt);
		this.profiler.report(false);
	}

	/**
	 * The drawing part of a frame, on renderer's canvas: the view, the sidebar, the minimap, then
	 * the controls, which also take the taps of the frame (orders, buttons) and end its input.
	 */
	public void render(float dt) {
		for (Unit unit : Unit.allUnits.toArray()) {
			if (unit instanceof CombatUnit && ((CombatUnit) unit).previewing) {
				// a building shown where it would be placed lives until the next drawing
				unit.destroy();
			}
		}
		this.renderer.canvas.drawColor(0xFF000000);
		this.renderer.save();
		this.renderer.canvas.clipRect(this.viewRect);
		draw(dt);
		for (Unit unit : Unit.allUnits) {
			if (unit.selected && !unit.dead) {
				this.renderer.drawCircle(unit.posX - this.cameraX, unit.posY - this.cameraY - unit.posZ, unit.radius + 4.0F, this.selectionPaint);
			}
		}
		this.floatingText.draw(dt);
		this.renderer.restore();
		this.overlay.drawResourceBar(dt);
		this.minimap.draw(dt);
		this.overlay.updateCommands(dt);
	}

	/** Sets a paint's text size for the screen: size in density-independent pixels. */
	public void scalePaint(Paint paint, float size) {
		paint.setTextSize(size * this.uiScale);
	}

	/** Takes a touch event of the game view; frames see it once they reach it (endFrame). */
	public synchronized void queueTouch(MotionEvent event) {
		this.touchEvents.add(MotionEvent.obtain(event));
	}

	public boolean hasTouch() {
		return true;
	}

	public int getTouchCount() {
		return this.touchCount;
	}

	public float getTouchX(int i) {
		return this.touchX[i];
	}

	public float getTouchY(int i) {
		return this.touchY[i];
	}

	public int getTouchId(int i) {
		return this.touchId[i];
	}

	public boolean hasCameraKeys() {
		return true;
	}

	public void setKey(int keyCode, boolean down) {
		if (keyCode >= 0 && keyCode < this.keysDown.length) {
			this.keysDown[keyCode] = down;
		}
	}

	public boolean isKeyDown(int keyCode) {
		return keyCode >= 0 && keyCode < this.keysDown.length && this.keysDown[keyCode];
	}

	/** Whether either key is down, as the two keys of one action (an arrow and its letter). */
	public boolean isKeyRangeDown(int keyCode, int otherKeyCode) {
		return isKeyDown(keyCode) || isKeyDown(otherKeyCode);
	}

	/**
	 * Ends the input of a frame: the queued touch events are taken up to the next press or lift,
	 * so that every press and every lift is seen by a frame of its own, however fast the taps.
	 */
	public synchronized void endFrame() {
		while (!this.touchEvents.isEmpty()) {
			MotionEvent event = this.touchEvents.poll();
			int action = event.getActionMasked();
			int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
			boolean allUp = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
			this.touchCount = 0;
			for (int i = 0; i < event.getPointerCount() && !allUp && this.touchCount < this.touchDown.length; i++) {
				if (i != lifted) {
					this.touchX[this.touchCount] = event.getX(i);
					this.touchY[this.touchCount] = event.getY(i);
					this.touchId[this.touchCount] = event.getPointerId(i) + 1;
					this.touchCount++;
				}
			}
			for (int i = 0; i < this.touchDown.length; i++) {
				this.touchDown[i] = i < this.touchCount;
			}
			event.recycle();
			if (action != MotionEvent.ACTION_MOVE) {
				break;
			}
		}
	}
}
