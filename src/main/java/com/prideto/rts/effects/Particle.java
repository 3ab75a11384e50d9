/*
 * A reusable particle owned by a ParticleManager that moves in three dimensions, plays
 * sprite-sheet frames, and fades or scales over its life. update advances delay, life, animation
 * and position, and calls release when the life or the animation runs out. release decrements the
 * manager's liveCount once per registration. draw projects the same state to the screen, fills the
 * manager's shared clipRect and bounds scratch rectangles, and draws through Game's renderer,
 * wrapping any rotation or scaling in one save and restore. reset restores defaults, and copyFrom
 * stamps a template onto a pooled instance.
 */
package com.prideto.rts.effects;

import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;

import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.engine.graphics.GamePaint;

public final class Particle
{
	private final ParticleManager world;

	/**
	 * True while this particle is counted in world.liveCount; release clears it, so a second
	 * release does not decrement again.
	 */
	public boolean registered;

	public Quality quality = Quality.verylow;

	public boolean fixedToScreen;

	public float posX;
	public float posY;

	public float attachX;
	public float attachY;
	public float attachZ;
	public boolean hasAttach;

	public float posZ;
	public short layer;

	public boolean centered = false;

	public boolean animated;

	public float frameProgress;
	public float frameRate;
	public int maxFrame, minFrame;
	public boolean looping;
	public boolean playingBackward;
	public int frameIndex;
	public int animType;

	public float delay;

	public float life;
	public float maxLife;

	public boolean fadingOut;
	public boolean fadingIn;
	public float fadeDuration;

	public float scaleTo;
	public float scaleFrom;
	public boolean spinning;
	public float maxAlpha;
	public float rotation;

	public float velX;
	public float velY;
	public float velZ;

	public LightingColorFilter colorFilter = null;

	public boolean castsShadow = false;

	/**
	 * Each particle has its own paint; draw resets it on every call, and copyFrom leaves it alone.
	 */
	public Paint paint = new GamePaint();

	protected Particle(ParticleManager world)
	{
		this.centered = false;
		this.layer = 2;
		this.castsShadow = false;
		this.world = world;
	}

	public void release()
	{
		if (this.registered)
		{
			this.registered = false;
			this.world.liveCount--;
		}
	}

	/**
	 * Restores defaults before a preset is applied, leaving registered, paint and the owning
	 * manager untouched; life starts at 15 with maxLife matched, so fade and scale fractions start
	 * at zero.
	 */
	public void reset()
	{
		this.quality = Quality.verylow;

		this.fixedToScreen = false;

		this.posX = 0.0F;
		this.posY = 0.0F;

		this.hasAttach = false;
		this.attachX = 0.0F;
		this.attachY = 0.0F;
		this.attachZ = 0.0F;

		this.posZ = 0.0F;

		this.layer = 2;

		this.centered = false;

		this.animated = false;

		this.frameProgress = 0.0F;
		this.frameRate = 0.0F;
		this.maxFrame = 0;
		this.minFrame = 0;
		this.looping = false;
		this.playingBackward = false;

		this.frameIndex = 0;
		this.animType = 0;

		this.delay = 0.0F;

		this.life = 15.0F;
		this.maxLife = this.life;

		this.fadingOut = false;
		this.fadingIn = false;
		this.fadeDuration = 0.0F;

		this.scaleTo = 1.0F;
		this.scaleFrom = 1.0F;
		this.spinning = false;
		this.maxAlpha = 1.0F;
		this.rotation = 0.0F;

		this.velX = 0.0F;
		this.velY = 0.0F;
		this.velZ = 0.0F;

		this.colorFilter = null;
		this.castsShadow = false;
	}

	/**
	 * Copies every configurable field from a template but leaves registered, paint and world
	 * unchanged, so a pooled particle keeps its own registration; colorFilter is shared by
	 * reference.
	 */
	public void copyFrom(Particle other)
	{
		this.quality = other.quality;

		this.fixedToScreen = other.fixedToScreen;

		this.posX = other.posX;
		this.posY = other.posY;

		this.hasAttach = other.hasAttach;
		this.attachX = other.attachX;
		this.attachY = other.attachY;
		this.attachZ = other.attachZ;

		this.posZ = other.posZ;

		this.layer = other.layer;

		this.centered = other.centered;

		this.animated = other.animated;

		this.frameProgress = other.frameProgress;
		this.frameRate = other.frameRate;
		this.maxFrame = other.maxFrame;
		this.minFrame = other.minFrame;
		this.looping = other.looping;
		this.playingBackward = other.playingBackward;

		this.frameIndex = other.frameIndex;
		this.animType = other.animType;

		this.delay = other.delay;

		this.life = other.life;
		this.maxLife = other.maxLife;

		this.fadingOut = other.fadingOut;
		this.fadingIn = other.fadingIn;
		this.fadeDuration = other.fadeDuration;

		this.scaleTo = other.scaleTo;
		this.scaleFrom = other.scaleFrom;
		this.spinning = other.spinning;
		this.maxAlpha = other.maxAlpha;
		this.rotation = other.rotation;

		this.velX = other.velX;
		this.velY = other.velY;
		this.velZ = other.velZ;

		this.colorFilter = other.colorFilter;
		this.castsShadow = other.castsShadow;
	}

	public void update(float dt)
	{
		// While delay is still positive the particle does not age, animate or move, and draw skips
		// it as well.
		this.delay = MathUtil.countDown(this.delay, dt);

		if (this.delay > 0.0F)
		{
			return;
		}

		this.life -= dt;

		// Life is consumed only after the delay expires; with life 15 and dt 1, the particle is
		// released on its sixteenth active update, when life reaches -1.
		if (this.life < 0.0F)
		{
			release();
			return;
		}

		if (this.animated)
		{
			if (this.playingBackward)
			{
				this.frameProgress -= this.frameRate * dt;
			}
			else
			{
				this.frameProgress += this.frameRate * dt;
			}

			// Here looping plays forward to maxFrame, then turns around and plays back down,
			// releasing the particle once progress drops below minFrame.
			if (this.looping)
			{
				if (!this.playingBackward)
				{
					// The threshold is maxFrame + 1 so the last frame shows for a full frame
					// period; with maxFrame 3, the turn happens once progress reaches 4, and
					// progress restarts at 3.
					if (this.frameProgress >= this.maxFrame + 1)
					{
						this.playingBackward = true;

						this.frameProgress = this.maxFrame;
					}
				}
				else if (this.frameProgress < this.minFrame)
				{
					release();
					return;
				}
			}
			else if (this.frameProgress >= this.maxFrame + 1)
			{
				// A non-looping animation ends the particle as soon as it runs past maxFrame, even
				// if life remains.
				release();
				return;
			}

			// Truncation picks the frame, so progress 2.7 draws frame 2.
			this.frameIndex = (int) this.frameProgress;
		}
		if (this.spinning)
		{
			// Spinning particles have velZ scaled by MathUtil.power(0.998, dt) and velX reduced by
			// 0.0015 per time unit; with dt 1, a spark's velZ of 0.5 becomes 0.499.
			this.velZ = MathUtil.power(0.998F, dt) * this.velZ;
			this.velX -= 0.0015F * dt;
		}

		this.posX += this.velX * dt;
		this.posY += this.velY * dt;
		this.posZ += this.velZ * dt;
	}

	public void draw(boolean shadow)
	{
		if (this.delay > 0.0F)
		{
			return;
		}
		// animType indexes the manager's shared definition table, so it must be a valid index into
		// it.
		Silhouette definition = ParticleManager.definitions[this.animType];
		if (!definition.fromImage)
		{
			// Sheet frames sit in one row; with the default origin 1, stride 26 and size 25, frame
			// 2 is clipped from x 53 to 78 and y 1 to 26.
			int sourceX = definition.originX + this.frameIndex * definition.frameStride;
			int sourceY = definition.originY;
			this.world.clipRect
					.set(sourceX, sourceY, sourceX + definition.frameWidth, sourceY + definition.frameHeight);
		}
		else
		{
			this.world.clipRect.set(0, 0, definition.image.getWidth(), definition.image.getHeight());
		}
		Game game = Game.getInstance();
		PointF point;
		if (!shadow)
		{
			point = MathUtil.project(this.posX, this.posY, this.posZ);
		}
		else
		{
			point = MathUtil.project(this.posX, this.posY, 0.0F);
		}
		// bounds starts at the projected point with the clip's size; the shadow pass projects at z
		// 0 so shadows stay on the ground.
		this.world.bounds.set(point.x, point.y, point.x + this.world.clipRect.width(),
				point.y + this.world.clipRect.height());

		if (this.centered)
		{
			this.world.bounds
					.offset(-this.world.bounds.width() / 2.0F, -this.world.bounds.height() / 2.0F);
		}
		if (!this.fixedToScreen)
		{
			// Screen-fixed particles ignore the camera, while world particles are shifted by the
			// camera offset.
			this.world.bounds.offset(-game.cameraX, -game.cameraY);
		}
		// Clears the alpha and filter left by the previous draw, including the black shadow
		// colour.
		this.paint.reset();

		if ((this.fadingOut) || (this.fadingIn))
		{
			float alpha = 1.0F;
			float elapsed = this.maxLife - this.life;
			// Both fades are measured from elapsed life. For a spark (life 300, fadeDuration 40,
			// maxAlpha 1), fade-in gives alpha 0.5 after 20 units, and fade-out gives (200 - 40) /
			// 300 ≈ 0.53 when 200 remains; alpha clamps to 0 once life falls to fadeDuration.
			if ((this.fadingOut) && (elapsed >= this.fadeDuration))
			{
				alpha = (this.life - this.fadeDuration) / this.maxLife * this.maxAlpha;
			}
			else if ((this.fadingIn) && (elapsed < this.fadeDuration))
			{
				alpha = elapsed / this.fadeDuration * 1.0F;
			}
			if (alpha > 1.0F)
			{
				alpha = 1.0F;
			}
			if (alpha < 0.0F)
			{
				alpha = 0.0F;
			}
			this.paint.setAlpha((int) (255.0F * alpha));
		}

		if (this.colorFilter != null)
		{
			this.paint.setColorFilter(this.colorFilter);
		}
		// pushed pairs a single save with a single restore at the end, however many transforms
		// follow.
		boolean pushed = false;

		if (this.rotation != 0.0F)
		{
			pushed = true;
			game.renderer.save();
			// The sprite turns by rotation plus a 90-degree offset about the bounds centre; a
			// rotation of exactly 0 skips the transform.
			game.renderer.rotate(90.0F + this.rotation, this.world.bounds.centerX(), this.world.bounds.centerY());
		}

		if ((this.scaleFrom != 1.0F) || (this.scaleTo != 1.0F))
		{
			if (!pushed)
			{
				game.renderer.save();
			}
			// progress runs from 0 at birth to 1 at death, so a spark at half life passes 0.5 to
			// lerp between scaleFrom 0.4 and scaleTo 1.5.
			float progress = 1.0F - this.life / this.maxLife;

			float scale = MathUtil.lerp(this.scaleFrom, this.scaleTo, progress);
			game.renderer.scale(scale, scale, this.world.bounds.centerX(), this.world.bounds.centerY());
			pushed = true;
		}
		if (shadow)
		{
			// The shadow gets a third of the paint's alpha, 85 for the fully opaque paint left by
			// reset, and is tinted black.
			int alpha = MathUtil.clampColor((int) (this.paint.getAlpha() / 3.0F));
			this.paint.setARGB(alpha, 0, 0, 0);
		}
		if (this.hasAttach)
		{
			// An attached particle draws a debug line from the bounds' top-left corner to the
			// camera-adjusted attach point instead of a sprite.
			point = MathUtil.project(this.attachX, this.attachY, this.attachZ);

			game.renderer.drawLine(this.world.bounds.left, this.world.bounds.top, point.x - game.cameraX,
					point.y - game.cameraY, ParticleManager.debugPaint);
		}
		else if (shadow)
		{
			game.renderer.drawSprite(definition.silhouette, this.world.clipRect, this.world.bounds, this.paint);
		}
		else
		{
			game.renderer.drawSprite(definition.image, this.world.clipRect, this.world.bounds, this.paint);
		}

		if (pushed)
		{
			game.renderer.restore();
		}
	}
}
