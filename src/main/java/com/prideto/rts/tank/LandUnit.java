/*
 * Base for ground units. It reports land movement and hands out a team-coloured icon from frames
 * split out of one shared sprite by loadIcons, which must run before getIcon is used.
 */
package com.prideto.rts.tank;

import com.prideto.rts.R;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.spatial.BaseUnit;
import com.prideto.rts.spatial.MovementType;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.graphics.Sprite;

public abstract class LandUnit extends BaseUnit {
    public static Sprite iconImage = null;
    public static Sprite[] iconImages = new Sprite[8];

    public LandUnit(boolean isAi) {
        super(isAi);
    }

    @Override
    public strictfp Sprite getIcon() {
        // A unit with no team has no icon, so callers get null.
        return this.team == null ? null : LandUnit.iconImages[this.team.getColorIndex()];
    }

    public static strictfp void loadIcons() {
        Game game = Game.getInstance();
        LandUnit.iconImage = game.renderer.loadSprite(R.drawable.unit_icon_land);
        // Fails fast when the icon sprite cannot be loaded, so the frames are never split from a
        // null sprite.
        if (LandUnit.iconImage == null) {
            throw new RuntimeException("IMAGE_ICON is null");
        } else {
            LandUnit.iconImages = FrameSplitter.split(LandUnit.iconImage);
        }
    }

    @Override
    public strictfp MovementType getMovementType() {
        return MovementType.LAND;
    }
}
