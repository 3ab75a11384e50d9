package com.prideto.rts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.prideto.rts.engine.Game;
import com.prideto.rts.game.Team;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A two-team match on the shipped map, as the program starts one, for tests of play. */
@RunWith(RobolectricTestRunner.class)
public abstract class MatchTest {
	protected Game game;
	protected Team blue;
	protected Team red;
	/** The play time of a frame of runUntil, in 60ths of a second. */
	protected float frameTime = 1.0F;

	@Before
	public void startMatch() {
		Context context = RuntimeEnvironment.getApplication();
		game = Game.getOrCreate(context);
		game.loadResources(context);
		game.startMatch(context, Game.SKIRMISH_MAP, 2);
		game.renderer.canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		blue = game.teams.get(0);
		red = game.teams.get(1);
	}

	/** The next test starts a new Game, as the next start of the app would. */
	@After
	public void endSession() {
		game.session.close();
	}

	protected CombatUnit place(UnitType type, Team team, float x, float y) {
		CombatUnit unit = (CombatUnit) Unit.create(type);
		unit.posX = x;
		unit.posY = y;
		unit.setTeam(team);
		return unit;
	}

	/** Runs frames, drawing every tenth, until done or the limit; true when done. */
	protected boolean runUntil(int frames, BooleanSupplier done) {
		for (int i = 0; i < frames; i++) {
			game.update(this.frameTime);
			if (i % 10 == 0) {
				game.draw(this.frameTime);
			}
			if (done.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}
}
