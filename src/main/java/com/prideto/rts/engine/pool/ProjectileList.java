package com.prideto.rts.engine.pool;

import com.prideto.rts.combat.Projectile;

import java.util.ArrayList;

/**
 * The projectiles in flight.
 */
public class ProjectileList extends ArrayList<Projectile> {
}
