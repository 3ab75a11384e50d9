/*
 * Kinds of particle that spawnParticle matches on; custom gets no preset.
 */
package com.prideto.rts.effects;

public enum ParticleType {
	custom, smoke, teleport, hitGround, playerLand, playerJump, gemCollect, keyDoorOpen, blood
}
