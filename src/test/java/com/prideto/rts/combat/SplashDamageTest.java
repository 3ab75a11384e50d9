/*
 * Checks who takes splash damage from a shell burst. With an owner, only enemies within the radius
 * are hurt; with no owner, any unit near the burst is hurt.
 */
package com.prideto.rts.combat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prideto.rts.MatchTest;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType2;

import org.junit.Test;

public class SplashDamageTest extends MatchTest {
	/** A shell of the given owner bursts at (400,400), 50 wide, for 40 splash damage. */
	private static void explodeAt400(Unit owner) {
		// splashDamage(1.0F) is called directly on a shell created at the burst point, so the
		// blast happens without any flight.
		Projectile shell = Projectile.create(owner, 400.0F, 400.0F);
		shell.explosionX = 400.0F;
		shell.explosionY = 400.0F;
		shell.splashRadius = 50.0F;
		shell.splashDamage = 40.0F;
		shell.splashDamage(1.0F);
	}

	@Test
	public void splashHurtsEnemiesOnly() {
		// The friend and the enemy are each 10 from the burst, inside the 50 radius, while the
		// owner is 100 away and outside it.
		Unit owner = place(UnitType2.tank, blue, 300.0F, 400.0F);
		Unit friend = place(UnitType2.tank, blue, 410.0F, 400.0F);
		Unit enemy = place(UnitType2.tank, red, 390.0F, 400.0F);
		explodeAt400(owner);
		assertEquals(friend.maxHealth, friend.health, 0.0F);
		assertTrue(enemy.health < enemy.maxHealth);
		assertEquals(owner.maxHealth, owner.health, 0.0F);
	}

	@Test
	public void ownerlessSplashHurtsTheUnitsNear() {
		Unit near = place(UnitType2.tank, blue, 410.0F, 400.0F);
		explodeAt400(null);
		assertTrue(near.health < near.maxHealth);
	}
}
