/*
 * An entity that emits copies of a template particle from a fixed spawn point, adding random
 * jitter to each copy's velocity and position. The static presets configure a template, and the
 * create factories wrap it in an emitter with preset timings. update spawns through the
 * ParticleManager until lifetime runs out, then destroys the entity. Only the spawn point and the
 * remaining lifetime travel over the network.
 */
package com.prideto.rts.effects;

import com.prideto.rts.engine.Entity;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;

import java.io.IOException;

public strictfp class ParticleEmitter extends Entity
{
	private final ParticleManager world;

	float posRangeX;
	float posRangeY;
	float velRangeX;
	float velRangeY;
	float velRangeZ;

	Particle template;

	Quality quality;

	float spawnY;

	float spawnX;

	public boolean active = true;

	float spawnCount;
	float spawnTimer;

	float elapsed;
	float warmupTime;

	float lifetime;
	float spawnInterval;
	float maxSpawns;

	public ParticleEmitter(ParticleManager world)
	{
		this.world = world;
	}

	public static void presetIdle()
	{
	}

	/**
	 * The field order must match readState: spawnX, spawnY, lifetime, then the base Entity state.
	 */
	@Override
	public void writeState(NetOutputStream writer)
			throws IOException
	{
		writer.writeFloat(this.spawnX);
		writer.writeFloat(this.spawnY);
		writer.writeFloat(this.lifetime);
		super.writeState(writer);
	}

	@Override
	public void readState(DataReader reader)
			throws IOException
	{
		this.spawnX = reader.readFloat();
		this.spawnY = reader.readFloat();
		this.lifetime = reader.readFloat();
		// An emitter rebuilt from received state stays inactive, so it counts down its lifetime
		// without spawning.
		this.active = false;
		super.readState(reader);
	}

	/**
	 * Spark preset: animType 5 with a first frame from MathUtil.randomInt(0, 1), rising and
	 * drifting in x, living 300 units with 40-unit fades, and scaling from 0.4 to 1.5.
	 */
	public static void applySparkPreset(Particle particle)
	{
		particle.reset();
		particle.animType = 5;
		particle.frameIndex = MathUtil.randomInt(0, 1);
		particle.rotation = 0.0F;
		particle.centered = true;
		particle.velX = 0.1F;
		particle.velZ = 0.5F;
		particle.spinning = true;
		particle.life = 300.0F;
		particle.maxLife = particle.life;
		particle.fadingOut = true;
		particle.fadingIn = true;
		particle.fadeDuration = 40.0F;
		particle.castsShadow = false;
		particle.layer = 2;
		particle.scaleFrom = 0.4F;
		particle.scaleTo = 1.5F;
	}

	/**
	 * Puff preset: animType 7 with a shorter 50-unit life, 10-unit fades and no scaling.
	 */
	public static void applyPuffPreset(Particle particle)
	{
		particle.reset();
		particle.animType = 7;
		particle.frameIndex = MathUtil.randomInt(0, 3);
		particle.rotation = 0.0F;
		particle.centered = true;
		particle.velX = 0.0F;
		particle.velZ = 0.2F;
		particle.spinning = true;
		particle.life = 50.0F;
		particle.maxLife = particle.life;
		particle.fadingOut = true;
		particle.fadingIn = true;
		particle.fadeDuration = 10.0F;
		particle.castsShadow = false;
		particle.layer = 2;
	}

	public static ParticleEmitter createSpark(float x, float y)
	{
		ParticleManager manager = Game.getInstance().effects;
		Particle template = new Particle(manager);
		applySparkPreset(template);
		template.posX = x;
		template.posY = y;

		ParticleEmitter emitter = createFromTemplate(x, y, template);
		emitter.lifetime = 280.0F;
		emitter.warmupTime = 10.0F;
		// Starting elapsed at warmupTime means the first update with a positive dt already passes
		// the warmup test.
		emitter.elapsed = emitter.warmupTime;
		emitter.velRangeX = 0.03F;
		emitter.velRangeY = 0.03F;
		emitter.posRangeX = 6.0F;
		emitter.posRangeY = 6.0F;
		emitter.quality = Quality.verylow;
		return emitter;
	}

	public static ParticleEmitter createPuff(float x, float y)
	{
		ParticleManager manager = Game.getInstance().effects;
		Particle template = new Particle(manager);
		applyPuffPreset(template);
		template.posX = x;
		template.posY = y;

		ParticleEmitter emitter = createFromTemplate(x, y, template);
		emitter.lifetime = 300.0F;
		emitter.warmupTime = 10.0F;
		emitter.elapsed = emitter.warmupTime;
		emitter.velRangeX = 0.1F;
		emitter.velRangeY = 0.03F;
		emitter.posRangeX = 4.0F;
		emitter.posRangeY = 4.0F;
		emitter.quality = Quality.verylow;
		return emitter;
	}

	/**
	 * Defaults to lifetime 100 and warmup 10, which the preset factories override; template must
	 * be set before update spawns.
	 */
	public static ParticleEmitter createFromTemplate(float x, float y, Particle template)
	{
		ParticleManager manager = Game.getInstance().effects;
		ParticleEmitter emitter = new ParticleEmitter(manager);
		emitter.spawnX = x;
		emitter.spawnY = y;
		emitter.lifetime = 100.0F;
		emitter.warmupTime = 10.0F;
		emitter.template = template;
		return emitter;
	}

	@Override
	public void update(float dt)
	{
		if (this.active)
		{
			this.elapsed += dt;
			// spawnTimer runs only after warmup. When spawnInterval and maxSpawns are 0, as Java's
			// field defaults leave them unless set, each spawn pushes spawnCount past maxSpawns
			// and resets elapsed, so roughly one particle is emitted per 10-unit warmup.
			if (this.elapsed > this.warmupTime)
			{
				this.spawnTimer += dt;
				if (this.spawnTimer > this.spawnInterval)
				{
					this.spawnTimer = 0.0F;
					this.spawnCount += 1.0F;
					if (this.spawnCount > this.maxSpawns)
					{
						this.elapsed = 0.0F;
						this.spawnCount = 0.0F;
					}
					// If the manager returns null, this tick's spawn is lost, although the
					// counters have already advanced.
					Particle p = this.world.spawnParticle(this.spawnX, this.spawnY, 0.0F,
							ParticleType.custom, false, this.quality);
					if (p != null)
					{
						// copyFrom also overwrites position, so the spawn point and its jitter are
						// applied afterwards; a spark's velX of 0.1 ends between 0.07 and 0.13,
						// and its position within 6 of the spawn point.
						p.copyFrom(this.template);
						p.velX += MathUtil.randomFloat(-this.velRangeX, this.velRangeX);
						p.velY += MathUtil.randomFloat(-this.velRangeY, this.velRangeY);
						p.velZ += MathUtil.randomFloat(-this.velRangeZ, this.velRangeZ);

						p.posX = this.spawnX;
						p.posY = this.spawnY;
						p.posX += MathUtil.randomFloat(-this.posRangeX, this.posRangeX);
						p.posY += MathUtil.randomFloat(-this.posRangeY, this.posRangeY);
					}
				}
			}
		}
		// Lifetime counts down whether or not the emitter is active.
		this.lifetime -= dt;
		if (this.lifetime < 0.0F)
		{
			destroy();
		}
	}

	public boolean preDraw(float dt)
	{
		return false;
	}

	public void drawShadow(float dt)
	{
	}


	@Override
	public void drawOverlay(float dt)
	{
	}

	public boolean drawInterface(float dt)
	{
		return false;
	}
}
