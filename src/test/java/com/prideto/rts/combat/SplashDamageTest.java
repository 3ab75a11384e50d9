package com.prideto.rts.combat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prideto.rts.engine.Game;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashDamageTest {
	private Game game;

	@Before
	public void startMatch() {
		Context context = RuntimeEnvironment.getApplication();
		game = Game.getOrCreate(context);
		game.loadResources(context);
		game.startMatch(context, "maps/skirmish.txt", 2);
	}

	/** A shell of the given owner bursts at (400,400), 50 wide, for 40 splash damage. */
	private static void explodeAt400(Unit owner) {
		Projectile shell = Projectile.create(owner, 400.0F, 400.0F);
		shell.explosionX = 400.0F;
		shell.explosionY = 400.0F;
		shell.splashRadius = 50.0F;
		shell.splashDamage = 40.0F;
		shell.splashDamage(1.0F);
	}

	private Unit place(Game game, int team, float x) {
		Unit unit = Unit.create(UnitType2.tank);
		unit.posX = x;
		unit.posY = 400.0F;
		unit.setTeam(game.teams.get(team));
		return unit;
	}

	@Test
	public void splashHurtsEnemiesOnly() {
		Unit owner = place(game, 0, 300.0F);
		Unit friend = place(game, 0, 410.0F);
		Unit enemy = place(game, 1, 390.0F);
		explodeAt400(owner);
		assertEquals(friend.maxHealth, friend.health, 0.0F);
		assertTrue(enemy.health < enemy.maxHealth);
		assertEquals(owner.maxHealth, owner.health, 0.0F);
	}

	@Test
	public void ownerlessSplashHurtsTheUnitsNear() {
		Unit near = place(game, 0, 410.0F);
		explodeAt400(null);
		assertTrue(near.health < near.maxHealth);
	}
}
