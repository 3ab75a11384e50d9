/*
 * Runs visual effects from a fixed pool of 130 particle objects. Each spawn helper goes through
 * spawnParticle and then acquireParticle, which claims a pool slot if liveCount is under the cap
 * for the requested quality; the helper then sets the animation, life, fade and velocity fields.
 * loadDefinitions must run before any spawn, update or draw call, because it fills both the pool
 * and the sprite sheet table that particles index by animType. Each frame, update advances the
 * registered particles and now and then turns a destructible map tile into a smoke column.
 * drawLayer and drawFixedToScreen draw the registered particles by layer and by screen anchoring.
 */
package com.prideto.rts.effects;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.prideto.rts.R;
import com.prideto.rts.game.map.MapTile;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;

public class ParticleManager {
	/**
	 * Counts the particles registered through acquireParticle and is decremented in clearAll.
	 * Because the caps below are compared with ">", a verylow request still succeeds at 80 live
	 * particles and fails from 81 on.
	 */
	public int liveCount = 0;
	
	/**
	 * Per-quality caps checked in acquireParticle. Quality.critical is not checked against any of
	 * them, so only the 130-slot pool limits it.
	 */
	public final int veryLowLimit = 80;
	public final int lowLimit = 100;
	public final int highLimit = 110;
	public final int veryHighLimit = 120;
	
	RectF bounds = new RectF();
	Rect clipRect = new Rect();
	Paint paint = new Paint();
	
	/**
	 * Shared paint, created once when the class loads: red at alpha 80 of 255, anti-aliased, 2 px
	 * wide with round caps.
	 */
	public static Paint debugPaint;
	static {
		debugPaint = new Paint();
		debugPaint.setARGB(80, 255, 0, 0);
		debugPaint.setAntiAlias(true);
		debugPaint.setStrokeWidth(2);
		debugPaint.setStrokeCap(Paint.Cap.ROUND);
	}
	
	/**
	 * Slots stay null until loadDefinitions creates the particles, and every scan here reads all
	 * 130 slots.
	 */
	public static final Particle[] pool;
	static {
		pool = new Particle[130];
	}
	
	/**
	 * Sprite sheets indexed by a particle's animType; loadDefinitions fills indices 0 to 9 of the
	 * 15.
	 */
	public static Silhouette[] definitions;
	
	public ParticleManager() {
	}
	
	/**
	 * Set by setForcedLevel and cleared by the next spawnParticle call.
	 */
	Quality forcedLevel = null;
	
	/**
	 * Returns a registered particle or null. First it applies the cap for the level, then it takes
	 * the first unregistered slot. Only if no slot is free, and only for critical or veryhigh, it
	 * takes the first slot whose quality is lower than high. Example: with liveCount 105, a high
	 * request passes its cap (105 ≤ 110) and a low request fails (105 > 100).
	 */
	public Particle acquireParticle(Quality qualityLevel) {
		
		if (qualityLevel == Quality.verylow) {
			if (liveCount > veryLowLimit) return null;
		}
		
		if (qualityLevel == Quality.low) {
			if (liveCount > lowLimit) return null;
		}
		
		if (qualityLevel == Quality.high) {
			if (liveCount > highLimit) return null;
		}
		
		if (qualityLevel == Quality.veryhigh) {
			if (liveCount > veryHighLimit) return null;
		}
		
		// First pass: the first unregistered slot of any quality.
		Particle p = findFreeParticle(true, null);
		if (p == null) {
			// important particles may take over one of lower than high quality
			if (qualityLevel == Quality.critical || qualityLevel == Quality.veryhigh) {
				// The registered flag is ignored here, so this can return a live particle;
				// spawnParticle then resets it, which cuts that effect short.
				p = findFreeParticle(false, Quality.high);
			}
		}
		
		if (p != null) {
			// A taken-over particle is already counted.
			if (!p.registered) {
				liveCount++;
			}
			p.registered = true;
			return p;
		}
		
		return null;
	}
	
	/**
	 * Scans from index 0, so lower slots are reused first. checkRegistered false skips the
	 * registered test, and a null qualityLevel skips the quality test.
	 */
	private Particle findFreeParticle(boolean checkRegistered, Quality qualityLevel) {
		for (int i = 0; i < pool.length; i++) {
			Particle p = pool[i];
			
			// unregistered (when checked) and lower quality (when given)
			if ((!checkRegistered || !p.registered) && (qualityLevel == null || p.quality.isLowerThan(qualityLevel))) {
				return p;
			}
		}
		return null;
	}
	
	/**
	 * Makes up to seven smoke particles scattered within ±20 of (x, y). Each gets a random start
	 * delay of 0 to 20 and a frame rate of 0.3 to 0.6 in place of the 0.5 set by spawnSmoke.
	 * Spawns refused by a cap or by the visibility check are skipped.
	 */
	public void spawnSparks(float x, float y, float z) {
		
		for (int i = 0; i < 7; i++) {
			Particle particle = spawnSmoke(x + MathUtil.randomFloat(-20, 20), y + MathUtil.randomFloat(-20, 20), z);
			if (particle != null) {
				particle.delay = MathUtil.randomFloat(0, 20);
				particle.frameRate = MathUtil.randomFloat(0.3f, 0.6f);
			}
			
		}
		
	}
	
	/**
	 * Smoke plays sheet 1 for 12 frames at 0.5 per update, with life 30 and fading out, at high
	 * quality.
	 */
	public Particle spawnSmoke(float x, float y, float z) {
		
		Particle particle = spawnParticle(x, y, z, ParticleType.custom, false, Quality.high);
		if (particle != null) {
			particle.animType = 1;
			particle.frameProgress = 0;
			particle.animated = true;
			particle.frameRate = 0.5f;
			particle.maxFrame = 12;
			particle.frameIndex = 0;
			particle.life = 30;
			particle.maxLife = particle.life;
			particle.fadingOut = true;
			particle.maxAlpha = 1;
		}
		
		return particle;
	}
	
	/**
	 * A trail is a segment from (x, y, z) back to the previous position; it is dropped only when
	 * neither end is visible. It passes overScreenCheck true so that spawnParticle does not check
	 * (x, y) alone, which would lose trails whose head has left the view.
	 */
	public Particle spawnTrail(float x, float y, float z, float prevX, float prevY, float prevZ) {
		Game game = Game.getInstance();
		
		if (!game.map.isVisibleAt(x, y, game.visibleRange) && !game.map.isVisibleAt(prevX, prevY, game.visibleRange)) {
			return null;
		}
		
		Particle particle = spawnParticle(x, y, z, ParticleType.custom, true, Quality.high);
		if (particle != null) {
			particle.centered = false;
			particle.life = 5f;
			particle.maxLife = particle.life;
			particle.fadingOut = true;
			particle.maxAlpha = 1;
			
			particle.hasAttach = true;
			particle.attachX = prevX;
			particle.attachY = prevY;
			particle.attachZ = prevZ;
		}
		
		return particle;
	}
	
	/**
	 * Flash in mode 0; a color of 0 gives no tint.
	 */
	public Particle spawnEffect(float x, float y, float z, float rotation) {
		return spawnEffectTinted(x, y, z, rotation, 0);
	}
	
	public Particle spawnEffectTinted(float x, float y, float z, float rotation, int color) {
		return spawnFlash(x, y, z, rotation, color, 0);
	}
	
	public Particle spawnFlashBright(float x, float y, float z, float rotation, int color) {
		return spawnFlash(x, y, z, rotation, color, 1);
	}
	
	/**
	 * Both modes use sheet 3. Mode 1 starts frameProgress at 1 and runs 4 frames at 0.4; any other
	 * mode runs 3 frames at 0.5. Life is 20 with no fade. A nonzero color sets a
	 * LightingColorFilter that multiplies each channel by the color and adds 0.
	 */
	public Particle spawnFlash(float x, float y, float z, float rotation, int color, int mode) {
		
		Particle particle = spawnParticle(x, y, z, ParticleType.custom, false, Quality.high);
		if (particle != null) {
			particle.animated = true;
			if (mode == 1) {
				particle.animType = 3;
				particle.frameProgress = 1;
				particle.frameRate = 0.4f;
				particle.maxFrame = 4;
			} else {
				particle.animType = 3;
				particle.frameProgress = 0;
				particle.frameRate = 0.5f;
				particle.maxFrame = 3;
			}
			
			particle.rotation = rotation;
			particle.frameIndex = 0;
			particle.life = 20f;
			particle.maxLife = particle.life;
			particle.fadingOut = false;
			if (color != 0) {
				particle.colorFilter = new LightingColorFilter(color, 0);
			}
		}
		
		return particle;
	}
	
	/**
	 * The ring uses sheet 2, which is a single image (fromImage). It is low quality, with life 10,
	 * half alpha and layer 2.
	 */
	public Particle spawnRing(float x, float y, float z, int color) {
		Particle particle = spawnParticle(x, y, z, ParticleType.custom, false, Quality.low);
		
		if (particle != null) {
			particle.animType = 2;
			particle.life = 10f;
			particle.maxLife = particle.life;
			particle.fadingOut = true;
			particle.maxAlpha = 0.5f;
			particle.layer = 2;
			if (color != 0) {
				particle.colorFilter = new LightingColorFilter(color, 0);
			}
		}
		
		return particle;
	}
	
	/**
	 * Uses a random frame of sheet 4, and a velocity of length 0.2 along rotation computed with
	 * MathUtil cos and sin. Life is 30, on layer 1.
	 */
	public Particle spawnDrift(float x, float y, float z, float rotation, int color) {
		
		Particle particle = spawnParticle(x, y, z, ParticleType.custom, false, Quality.low);
		if (particle != null) {
			particle.animType = 4;
			particle.frameIndex = MathUtil.randomInt(0, 2);
			particle.rotation = rotation;
			particle.centered = true;
			
			particle.velX = MathUtil.cos(rotation) * 0.2f;
			particle.velY = MathUtil.sin(rotation) * 0.2f;
			
			particle.life = 30f;
			particle.maxLife = particle.life;
			particle.fadingOut = true;
			particle.layer = 1;
			if (color != 0) {
				particle.colorFilter = new LightingColorFilter(color, 0);
			}
		}
		
		return particle;
	}
	
	/**
	 * Uses frame 13 of sheet 0 and lives 80. It moves 0.1 per update opposite to dir, given in
	 * degrees; for example, dir 0 gives velX -0.1 and velY 0.
	 */
	public Particle spawnBlast(float x, float y, float z, float dir) {
		Particle particle = spawnParticle(x, y, z, ParticleType.custom, false, Quality.low);
		if (particle != null) {
			particle.animType = 0;
			particle.frameIndex = 13;
			particle.layer = 1;
			particle.fadingOut = true;
			particle.maxAlpha = 0.8f;
			particle.maxLife = 80;
			particle.life = particle.maxLife;
			
			float thrust = 0.1f;
			particle.velX = (float) (-Math.cos(Math.toRadians(dir)) * thrust);
			particle.velY = (float) (-Math.sin(Math.toRadians(dir)) * thrust);
		}
		return particle;
	}
	
	/**
	 * Uses sheet 6, scaling from 0.2 to 0.9 over life 120 at half alpha. startX and startY become
	 * the initial velocity.
	 */
	public Particle spawnWave(float x, float y, float z, int color, float startX, float startY) {
		Particle particle = spawnParticle(x, y, z, ParticleType.custom, false, Quality.high);
		if (particle != null) {
			particle.animType = 6;
			particle.life = 120f;
			particle.maxLife = particle.life;
			particle.fadingOut = true;
			particle.scaleFrom = 0.2f;
			particle.scaleTo = 0.9f;
			particle.layer = 1;
			particle.maxAlpha = 0.5f;
			particle.velX = startX;
			particle.velY = startY;
			if (color != 0) {
				color = Color.argb(255, 0, 0, 200);
			}
			
			if (color != 0) {
				particle.colorFilter = new LightingColorFilter(color, 0);
			}
		}
		return particle;
	}
	
	/**
	 * Same sheet 6 as spawnWave, scaling from 0.2 to 1.3 over a shorter life of 30.
	 */
	public Particle spawnRipple(float x, float y, float z, int color) {
		Particle particle = spawnParticle(x, y, z, ParticleType.custom, false, Quality.high);
		if (particle != null) {
			particle.animType = 6;
			particle.life = 30f;
			particle.maxLife = particle.life;
			particle.fadingOut = true;
			particle.scaleFrom = 0.2f;
			particle.scaleTo = 1.3f;
			particle.layer = 1;
			
			if (color != 0) {
				particle.colorFilter = new LightingColorFilter(color, 0);
			}
		}
		return particle;
	}
	
	/**
	 * Uses sheet 8 for 350 updates with no fade. A random roll picks one of three variants: above
	 * 90, a single 15-frame run; above 60, a 6-frame loop; otherwise, a 3-frame loop.
	 */
	public Particle spawnSmokeColumn(float x, float y, float z) {
		Particle particle = spawnParticle(x, y, z, ParticleType.custom, false, Quality.low);
		
		if (particle != null) {
			particle.animType = 8;
			particle.life = 350f;
			particle.maxLife = particle.life;
			particle.fadingOut = false;
			particle.layer = 1;
			
			particle.animated = true;
			particle.frameProgress = 0;
			
			int random = MathUtil.randomInt(0, 100);
			if (random > 90) {
				particle.frameRate = MathUtil.randomFloat(0.10f, 0.15f);
				particle.maxFrame = 15;
			} else if (random > 60) {
				particle.frameRate = MathUtil.randomFloat(0.05f, 0.16f);
				particle.looping = true;
				particle.maxFrame = 6;
			} else {
				particle.frameRate = MathUtil.randomFloat(0.05f, 0.16f);
				particle.looping = true;
				particle.maxFrame = 3;
			}
		}
		
		return particle;
	}
	
	public void setForcedLevel(Quality qualityLevel) {
		forcedLevel = qualityLevel;
	}
	
	/**
	 * Core spawn path: apply the forced level, acquire a slot, check visibility unless
	 * overScreenCheck is set, reset, then apply the per-type presets. animType is always set to 0
	 * here, and the helpers override it afterward. No type branch matches custom, so custom
	 * callers set life and maxLife themselves after this returns.
	 */
	public Particle spawnParticle(float x, float y, float z, ParticleType type, boolean overScreenCheck, Quality qualityLevel) {
		
		// a forced level applies to the next spawned particle only
		if (forcedLevel != null) {
			qualityLevel = forcedLevel;
			forcedLevel = null;
		}
		
		Particle p = acquireParticle(qualityLevel);
		
		if (p == null) return null;
		
		Game game = Game.getInstance();
		
		if (!overScreenCheck) {
			if (!game.map.isVisibleAt(x, y, game.visibleRange)) {
				// acquireParticle has already registered the slot, so release is called before the
				// spawn is refused.
				p.release();
				return null;
			}
		}
		
		p.reset();
		// Set after reset because the takeover search in findFreeParticle compares this field.
		p.quality = qualityLevel;
		
		p.animType = 0;
		Silhouette def = definitions[p.animType];
		
		p.centered = true;
		p.posX = x;
		p.posY = y;
		p.posZ = z;
		p.maxAlpha = 1;
		
		// The three ground-contact types share frame 7, life 12 and velY -0.3. Jump and land then
		// override the frame, life and alpha.
		if (type == ParticleType.hitGround || type == ParticleType.playerLand || type == ParticleType.playerJump) {
			p.frameIndex = 7;
			p.life = 12f;
			p.fadingOut = true;
			p.velY = -0.3f;
			p.maxAlpha = 0.7f;
			
			if (type == ParticleType.playerJump) {
				p.frameIndex = 3;
				p.velY = -0.7f;
				p.life = 24f;
				p.maxAlpha = 0.7f;
			}
			
			if (type == ParticleType.playerLand) {
				p.frameIndex = 4;
				p.life = 15f;
				p.maxAlpha = 0.4f;
			}
			
		}
		
		if (type == ParticleType.teleport) {
			p.frameIndex = 1;
			p.life = 25f;
			p.fadingOut = true;
		}
		
		if (type == ParticleType.gemCollect) {
			p.frameIndex = 5;
			p.life = 42f;
			p.fadingOut = true;
			p.velY = 0.1f;
			p.maxAlpha = 2;
		}
		
		if (type == ParticleType.keyDoorOpen) {
			p.frameIndex = 6;
			p.life = 39f;
			p.fadingOut = true;
			p.velY = 0.1f;
			p.maxAlpha = 2;
		}
		
		if (type == ParticleType.blood) {
			p.frameIndex = 14;
			p.life = 39f;
			p.fadingOut = true;
			p.velY = 0.1f;
			p.maxAlpha = 0.7f;
		}
		
		// Records the starting life of the type presets.
		p.maxLife = p.life;
		
		return p;
	}
	
	/**
	 * Builds sheets 0 to 9 from drawable resources through game.renderer. Only sheets 0 and 5 call
	 * makeSilhouette, and sheet 2 is a whole image. After the sheets, it creates every pool
	 * particle bound to this manager.
	 */
	public void loadDefinitions(Context activity) {
		Game game = Game.getInstance();
		
		definitions = new Silhouette[15];
		{
			Silhouette sil = new Silhouette();
			
			sil.frameWidth = 25;
			sil.frameHeight = 25;
			sil.originX = 1;
			sil.originY = 1;
			sil.frameStride = 26;
			sil.spacing = 26;
			
			sil.image = game.renderer.loadSprite(R.drawable.effects);
			sil.makeSilhouette();
			definitions[0] = sil;
		}
		{
			Silhouette sil = new Silhouette();
			sil.frameWidth = 39;
			sil.frameHeight = 40;
			sil.originX = 1;
			sil.originY = 1;
			sil.frameStride = 40;
			sil.spacing = 41;
			
			sil.image = game.renderer.loadSprite(R.drawable.explode_big);
			definitions[1] = sil;
		}
		{
			Silhouette sil = new Silhouette();
			
			sil.fromImage = true;
			sil.image = game.renderer.loadSprite(R.drawable.light_50);
			definitions[2] = sil;
		}
		{
			Silhouette sil = new Silhouette();
			
			sil.frameWidth = 20;
			sil.frameHeight = 25;
			sil.originX = 0;
			sil.originY = 0;
			sil.frameStride = 20;
			sil.spacing = 25;
			
			sil.image = game.renderer.loadSprite(R.drawable.flame);
			definitions[3] = sil;
		}
		{
			Silhouette sil = new Silhouette();
			
			sil.frameWidth = 20;
			sil.frameHeight = 25;
			sil.originX = 0;
			sil.originY = 0;
			sil.frameStride = sil.frameWidth;
			sil.spacing = sil.frameHeight;
			
			sil.image = game.renderer.loadSprite(R.drawable.dust);
			definitions[4] = sil;
		}
		{
			Silhouette sil = new Silhouette();
			
			sil.frameWidth = 50;
			sil.frameHeight = 40;
			sil.originX = 0;
			sil.originY = 0;
			sil.frameStride = sil.frameWidth;
			sil.spacing = sil.frameHeight;
			
			sil.image = game.renderer.loadSprite(R.drawable.smoke_black);
			sil.makeSilhouette();
			definitions[5] = sil;
		}
		{
			Silhouette sil = new Silhouette();
			
			sil.frameWidth = 50;
			sil.frameHeight = 50;
			sil.originX = 0;
			sil.originY = 0;
			sil.frameStride = sil.frameWidth;
			sil.spacing = sil.frameHeight;
			
			sil.image = game.renderer.loadSprite(R.drawable.shockwave);
			definitions[6] = sil;
		}
		{
			Silhouette sil = new Silhouette();
			
			sil.frameWidth = 20;
			sil.frameHeight = 20;
			sil.originX = 0;
			sil.originY = 0;
			sil.frameStride = sil.frameWidth;
			sil.spacing = sil.frameHeight;
			
			sil.image = game.renderer.loadSprite(R.drawable.fire);
			definitions[7] = sil;
		}
		{
			Silhouette sil = new Silhouette();
			
			sil.frameWidth = 20;
			sil.frameHeight = 30;
			sil.frameStride = sil.frameWidth + 2;
			sil.spacing = sil.frameHeight;
			
			sil.image = game.renderer.loadSprite(R.drawable.lava_bubble);
			definitions[8] = sil;
		}
		{
			Silhouette sil = new Silhouette();
			
			sil.frameWidth = 28;
			sil.frameHeight = 28;
			sil.originX = 0;
			sil.originY = 0;
			sil.frameStride = sil.frameWidth + 1;
			sil.spacing = sil.frameHeight + 1;
			
			sil.image = game.renderer.loadSprite(R.drawable.effects2);
			definitions[9] = sil;
		}
		
		// Creating the particles here means that a second call replaces every particle object in
		// the pool.
		for (int i = 0; i < pool.length; i++) {
			pool[i] = new Particle(this);
		}
		
	}
	
	/**
	 * Sum of delta since the last random tile check.
	 */
	float timeAccumulator = 0f;
	
	public void update(float delta) {
		Game game = Game.getInstance();
		
		for (int i = 0; i < pool.length; i++) {
			Particle p = pool[i];
			if (p.registered) {
				p.update(delta);
			}
		}
		
		// periodically pick a random tile and replace a destructible one with a smoke column
		timeAccumulator += delta;
		// The accumulator is set back to 0 rather than reduced by 40, so leftover time is dropped.
		// With delta 16, the check fires on the third call (48 > 40).
		if (timeAccumulator > 40) {
			timeAccumulator = 0;
			// The point is drawn from the range that starts at spawnBase and spans spawnRange,
			// truncated to int.
			int tx = game.spawnBaseX + MathUtil.randomInt(0, (int) game.spawnRangeX);
			int ty = game.spawnBaseY + MathUtil.randomInt(0, (int) game.spawnRangeY);
			
			// worldToTile sets map.resultX and resultY, which the next lines read.
			game.map.worldToTile(tx, ty);
			tx = game.map.resultX;
			ty = game.map.resultY;
			
			MapTile tile = game.map.getTile(tx, ty);
			// A null tile ends this call; the particles have already been updated above.
			if (tile == null) {
				return;
			}
			
			if (tile != null && tile.destructible && !tile.destroyed) {
				game.map.clearTile(tx, ty);
				// tileToWorld overwrites resultX and resultY with the tile's world position, and
				// the column is placed 10 units in from it.
				game.map.tileToWorld(tx, ty);
				spawnSmokeColumn(game.map.resultX + 10, game.map.resultY + 10, 0);
			}
		}
		
	}
	
	/**
	 * Draws registered world-space particles whose layer matches the argument. draw(true) is the
	 * shadow pass and draw(false) the normal pass.
	 */
	public void drawLayer(float delta, int layer) {
		
		// Layer 1 gets an extra pass for the shadows of particles that cast one. These particles are
		// drawn again in the general pass if their layer is 1.
		if (layer == 1) {
			for (int i = 0; i < pool.length; i++) {
				
				Particle p = pool[i];
				if (p.registered == false) {
					continue;
				}
				if (p.fixedToScreen) {
					continue;
				}
				if (p.castsShadow == false) {
					continue;
				}
				
				p.draw(true);
			}
		}
		
		for (int i = 0; i < pool.length; i++) {
			Particle p = pool[i];
			if (p.registered == false) {
				continue;
			}
			
			// screen-fixed particles are drawn separately
			if (p.fixedToScreen) {
				continue;
			}
			if (p.layer != layer) {
				continue;
			}
			p.draw(false);
		}
		
	}
	
	/**
	 * The counterpart to drawLayer: it draws only screen-fixed particles, whatever their layer.
	 */
	public void drawFixedToScreen(float delta) {
		for (int i = 0; i < pool.length; i++) {
			Particle p = pool[i];
			if (p.registered == false) {
				continue;
			}
			
			// only particles fixed to the screen
			if (!p.fixedToScreen) {
				continue;
			}
			
			p.draw(false);
		}
	}
	
	/**
	 * Unregisters every live slot and decrements liveCount once for each. The other fields are
	 * left as they are, because spawnParticle resets a slot when it is reused.
	 */
	public void clearAll() {
		for (int i = 0; i < pool.length; i++) {
			Particle p = pool[i];
			if (p.registered) {
				p.registered = false;
				liveCount--;
			}
		}
	}
	
}
