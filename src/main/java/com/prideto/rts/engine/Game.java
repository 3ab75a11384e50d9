package com.prideto.rts.engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.util.Log;

import com.prideto.rts.appFramework.IntroLoadListener;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.effects.ParticleManager;
import com.prideto.rts.engine.graphics.SpriteRenderer;
import com.prideto.rts.engine.localization.Localization;
import com.prideto.rts.engine.pathfinding.PathGrid;
import com.prideto.rts.game.Team;
import com.prideto.rts.game.map.GameMap;
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.SpatialGrid;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.tank.ArtilleryUnit;
import com.prideto.rts.tank.BuilderUnit;
import com.prideto.rts.tank.ExperimentalTank;
import com.prideto.rts.tank.HeavyHoverTank;
import com.prideto.rts.tank.HeavyTank;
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

	/** The map file of the match, in assets. */
	public String mapFile;
	/** The files of the last game and the replays. */
	public final Replays replays;
	/** Whether a last game is saved, for Resume. */
	public boolean hasSavedGame;

	Game(Context context) {
		this.context = context.getApplicationContext();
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
		// Sounds load once a process: their playing thread runs from the first load on.
		if (Sounds.unitExplodeSound == null) {
			this.sounds.loadSounds(context);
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
		Entity.all.clear();
		Projectile.activeProjectiles.clear();
		this.effects.clearAll();

		this.tick = 0;
		this.mapFile = mapFile;
		this.map = GameMap.load(context, mapFile);
		this.pathGrid = new PathGrid(this.map);
		this.unitGrid.setup(this.map);
		this.teams.clear();
		for (int i = 0; i < teamCount; i++) {
			this.teams.add(new Team(i));
		}
		this.viewRect.set(0.0F, 0.0F, this.viewHalfWidth * 2.0F, this.viewHalfHeight * 2.0F);
		this.spawnRangeX = 0.0F;
		this.spawnRangeY = 0.0F;
	}

	/** One frame of play: paths, every entity, collisions, then the effects. */
	public void update(float dt) {
		this.profiler.start(TimingStat.update);
		this.tick++;
		this.pathGrid.process();
		for (Entity entity : Entity.all) {
			if (!entity.removed) {
				entity.update(dt);
			}
		}
		CombatUnit.updateAllCollisions(dt);
		this.unitGrid.reindexAll();
		this.effects.update(dt);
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
}
