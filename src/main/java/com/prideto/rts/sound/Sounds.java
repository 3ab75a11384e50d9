package com.prideto.rts.sound;

import android.content.Context;

import com.prideto.rts.R;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;

public class Sounds {
	
	public static Sound attackSound;
	public static Sound moveSound;
	public static Sound clickSound;
	public static Sound interfaceErrorSound;
	
	public static Sound missileFireSound;
	public static Sound missileHitSound;
	public static Sound unitExplodeSound;
	public static Sound buildingExplodeSound;
	
	public static Sound tankFiringSound;
	public static Sound cannonFiringSound;
	public static Sound gunFireSound;
	public static Sound firing3Sound;
	public static Sound firing4Sound;
	
	public static Sound largeGunFire1Sound;
	public static Sound largeGunFire2Sound;
	public static Sound lightingBurstSound;
	
	public static Sound plasmaFireSound;
	public static Sound plasmaFire2Sound;
	
	public static Sound bugDieSound;
	public static Sound bugAttackSound;
	
	public static Sound nukeExplodeSound;
	public static Sound nukeLaunchSound;
	
	public static SoundFactory factory;
	static {
		// Created at class load, before loadSounds supplies the context.
		factory = new AndroidSoundFactory();
	}
	
	public static void init() {
		
	}
	
	/**
	 * Read on every play, so toggling the option takes effect on the next sound.
	 */
	public boolean isEnabled() {
		return Game.getInstance().settings.soundEnabled;
	}
	
	/**
	 * Call once only. A second call keeps the first context, and startThread throws when the
	 * thread already exists.
	 */
	public void loadSounds(Context context) {
		// The context must be set first, since it creates the SoundPool that loadSound uses.
		factory.setContext(context);
		
		attackSound = factory.loadSound(R.raw.attack);
		moveSound = factory.loadSound(R.raw.move);
		clickSound = factory.loadSound(R.raw.click);
		
		missileFireSound = factory.loadSound(R.raw.missile_fire);
		missileHitSound = factory.loadSound(R.raw.missile_hit);
		unitExplodeSound = factory.loadSound(R.raw.unit_explode);
		buildingExplodeSound = factory.loadSound(R.raw.buiding_explode);
		
		tankFiringSound = factory.loadSound(R.raw.tank_firing);
		cannonFiringSound = factory.loadSound(R.raw.cannon_firing);
		gunFireSound = factory.loadSound(R.raw.gun_fire);
		
		lightingBurstSound = factory.loadSound(R.raw.lighting_burst);
		
		plasmaFireSound = factory.loadSound(R.raw.plasma_fire);
		plasmaFire2Sound = factory.loadSound(R.raw.plasma_fire2);
		
		firing3Sound = factory.loadSound(R.raw.firing3);
		firing4Sound = factory.loadSound(R.raw.firing4);
		
		largeGunFire1Sound = factory.loadSound(R.raw.large_gun_fire1);
		largeGunFire2Sound = factory.loadSound(R.raw.large_gun_fire2);
		
		bugDieSound = factory.loadSound(R.raw.bug_die);
		bugAttackSound = factory.loadSound(R.raw.bug_attack);
		
		interfaceErrorSound = factory.loadSound(R.raw.interface_error);
		
		nukeExplodeSound = factory.loadSound(R.raw.nuke_explode);
		nukeLaunchSound = factory.loadSound(R.raw.nuke_launch);
		
		// Started only after every sound has been loaded.
		factory.startThread();
	}
	
	/**
	 * The name is looked up as given, with no normalizing. An unknown name throws rather than
	 * returning null.
	 */
	public Sound getSound(String name) {
		
		Sound sound = factory.sounds.get(name);
		
		if (sound == null) {
			throw new RuntimeException("Could not find sound:" + name);
		}
		
		return sound;
	}
	
	/** rate - Sets the playback rate of the sound. A rate of 0.5 will play the sound at half the original recording rate, a rate of 1.0 will play back the sound at its original recording rate, and a rate of 2.0 will play back the sound at twice the original recording rate.
	 * leftVolume - The volume level of the sound, as a value between 0.0 and 1.0
	 * rightVolume - The volume level of the sound, as a value between 0.0 and 1.0. Set to 0.0 if the sound is to play only in the left earphone.
	 * loop - The number of times to play the sound. Set to -1 to play the sound in a loop. Set to 0 to play the sound once. All positive integers mean repeating the sound that many times.
	 * priority - Stream priority (0-lowest). For now the value is ignored. But could be used for voice priority system. */
	
	public void playSound(Sound sound, float volume) {
		if (isEnabled()) {
			// Same volume on both channels, priority 1, played once, normal rate.
			sound.queuePlay(volume, volume, 1, 0, 1f);
		}
	}
	
	public void playSoundAt(Sound sound, float volume, float x, float y) {
		if (isEnabled()) {
			Game game = Game.getInstance();
			
			if (game.quietMode) {
				// Quiet mode scales the volume to 1/16, for example 0.8 becomes 0.05.
				volume = volume / 16f;
			}
			
			float cameraCenterX = game.cameraX + game.viewHalfWidth;
			float cameraCenterY = game.cameraY + game.viewHalfHeight;
			
			// The camera center is cut to whole numbers before measuring.
			float distance2 = MathUtil.distanceSq((int) cameraCenterX, (int) cameraCenterY, x, y);
			
			// sounds further away than twice the half view width are not played
			float maxSoundRange = (game.viewHalfWidth * 2f);
			// Squared values are compared so that out-of-range sounds skip the square root.
			float maxSquared = maxSoundRange * maxSoundRange;
			
			if (distance2 > maxSquared) {
				return;
			}
			
			// after initial square check, apply sqrt
			distance2 = (float) Math.sqrt(distance2);
			
			// fade out linearly beyond the half view width
			float playAt;
			// With viewHalfWidth 400, a distance of 400 or less plays at full volume. A distance
			// of 600 gives 0.5, and 800 gives 0. Anything past 800 was already rejected.
			if (distance2 > game.viewHalfWidth) {
				playAt = 1f - ((distance2 - game.viewHalfWidth) / game.viewHalfWidth);
			} else {
				playAt = 1f;
			}
			volume = volume * playAt;
			
			// Also skips a negative or zero input volume.
			if (volume <= 0) {
				return;
			}
			
			// clamp to the maximum volume
			if (volume > 1) {
				// Volume can exceed 1 only if the caller passed more than 1.
				volume = 1;
			}
			
			sound.queuePlay(volume, volume, 1, 0, 1);
		}
	}
}
