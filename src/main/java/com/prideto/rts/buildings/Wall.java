/*
 * Static wall segment built on Structure. loadAssets splits one wall sprite into team-coloured
 * frames. The constructor sizes the wall from that sprite, so assets must be loaded first.
 * getSprite returns the dead frame when dead, the last frame when there is no team, and otherwise
 * indexes the frames by team.index.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.R;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.graphics.Sprite;

public strictfp class Wall extends Structure  {
	
	static Sprite wallFrame = null;
	static Sprite[] wallFrames = new Sprite[8];
	static Sprite wallDeadFrame = null;

	public static void loadAssets() {
		Game g = Game.getInstance();
		wallFrame = g.renderer.loadSprite(R.drawable.wall_v);
		wallDeadFrame = g.renderer.loadSprite(R.drawable.wall_v);
		
		wallFrames = FrameSplitter.split(wallFrame);
	}

	public Wall(boolean fake) {
		super(fake);

		setFromSize(wallFrame);
		
		width = 15;
		height = width;
		maxHealth = 700;

		health = maxHealth;
		sprite = (wallFrame);

		// Selection and footprint rectangles span one cell horizontally and none vertically.
		selectionRect.set(0,0,1,0);
		footprintRect.set(0,0,1,0);
	}

	@Override
	public Sprite getSprite() {
		if (dead) {
			return wallDeadFrame;
		}
		
		// With no team, the last frame is used instead of indexing by team.
		if (team==null) {
			return wallFrames[wallFrames.length-1];
		}

		return wallFrames[team.index];
	}

	@Override
	public Sprite getShadowSprite() {
		return null;
	}
	
	public UnitType getUnitType() {
		return getType();
	}

	public UnitType2 getType() {
		return UnitType2.wall_v;
	}
	
}
