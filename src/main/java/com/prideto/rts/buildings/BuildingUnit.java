/*
 * Base for stationary structures. Static helpers test placement by snapping a world point to a
 * tile centre on a shared prototype, checking tile bounds, tile types, water and path-grid
 * blocking, and scanning live units that block placement. Instances never move. They serialize a
 * step index ahead of their parent's state and draw one frame of a horizontal sprite strip through
 * a single shared Paint. That Paint is tinted by build progress or by preview validity. On death
 * they free their grid cells before any destruction effect runs.
 */
package com.prideto.rts.buildings;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;

import com.prideto.rts.R;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.game.map.GameMap;
import com.prideto.rts.game.map.MapTile;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.MovementType;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitSize;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;

import java.io.IOException;

public abstract class BuildingUnit extends CombatUnit {
   public static Sprite buildIcon = null;
   /**
    * Indexed by team colour index; loadImages replaces this array with the frames split from the
    * building icon.
    */
   public static Sprite[] buildIcons = new Sprite[8];
   /**
    * Shared scratch point reused by every findUnitAt call, so that method is not reentrant.
    */
   static PointF tempPoint = new PointF();
   /**
    * One Paint for all buildings: getPaint resets and returns this same object, so a caller must
    * draw with it before the next getPaint call.
    */
   protected static Paint paint = new Paint();
   static PorterDuffColorFilter okTint;
   static PorterDuffColorFilter validTint;
   static PorterDuffColorFilter invalidTint;
   Sprite buildImage;
   public Rect selectionRect = new Rect();
   public Rect footprintRect = new Rect();
   /**
    * Written before the parent's state; streams older than version 15 lack it, so readers of such
    * streams keep this default of 1.
    */
   int stepIndex = 1;
   /**
    * Column of the sprite strip to draw; draw takes source x = frameIndex * width.
    */
   int frameIndex = 0;

   public BuildingUnit(boolean flag) {
      super(flag);
      this.dir = -90.0F;
   }

   @Override
   public strictfp void writeState(NetOutputStream out) throws IOException {
      // Must mirror readState: the step index comes first, then CombatUnit's fields.
      out.writeInt(this.stepIndex);
      super.writeState(out);
   }

   @Override
   public strictfp void readState(DataReader in) throws IOException {
      if(in.getVersion() >= 15) {
         this.setStepIndex(in.readInt());
      }

      super.readState(in);
   }

   /**
    * Uses the type's shared prototype as a probe, so it overwrites that prototype's position.
    * worldToTile then tileToWorld turns any point inside a tile into the tile's world corner, and
    * half a tile is added to reach its centre before canPlaceHere runs.
    */
   public static strictfp boolean placeAt(UnitType type, float x, float y) {
      Game game = Game.getInstance();
      CombatUnit unit = (CombatUnit)Unit.getPrototype(type);
      game.map.worldToTile(x, y);
      game.map.tileToWorld(game.map.resultX, game.map.resultY);
      int centerX = game.map.resultX + GameMap.TILE_SIZE / 2;
      unit.posX = (float)centerX;
      int centerY = game.map.resultY + GameMap.TILE_SIZE / 2;
      unit.posY = (float)centerY;
      return unit.canPlaceHere();
   }

   public strictfp void setStepIndex(int stepIndex) {
      this.stepIndex = stepIndex;
   }

   @Override
   public strictfp Sprite getTurretSprite(int index) {
      return null;
   }

   @Override
   public strictfp Sprite getIcon() {
      return this.team == null?null:buildIcons[this.team.getColorIndex()];
   }

   public static strictfp void loadImages() {
      buildIcon = Game.getInstance().renderer.loadSprite(R.drawable.unit_icon_building);
      buildIcons = FrameSplitter.split(buildIcon);
   }

   /**
    * Called by die only once the building is complete; this default explodes it and reports false,
    * while subclasses replace the explosion with a wreck sprite.
    */
   public strictfp boolean onBuildAttempt() {
      this.explode(UnitSize.large);
      return false;
   }

   @Override
   public strictfp boolean die() {
      boolean result = false;
      // Path grid and unit index are updated before the progress test, so an unfinished building
      // still frees its tiles even though it never reaches onBuildAttempt.
      Game.getInstance().pathGrid.markFreed(this);
      Game.getInstance().unitGrid.reindex(this);
      // Complete means progress of at least 1; anything less returns false with no effect and
      // leaves frameIndex as it was.
      if(!(this.buildProgress < 1.0F)) {
         this.frameIndex = 0;
         result = this.onBuildAttempt();
      }

      return result;
   }

   @Override
   public strictfp Rect getFootprint() {
      return this.footprintRect;
   }

   /** Workers reach a building from beyond its footprint: its farthest corner, their radius and a tile. */
   @Override
   public strictfp int getInteractionRange(Unit worker) {
      Rect footprint = this.getFootprint();
      // Example with T as the tile size: CommandCenter's footprint (-1,-1,1,2) gives x = 1*T + T/2
      // = 1.5T and y = 2*T + T/2 = 2.5T. The range is then sqrt(x*x + y*y) plus the worker's
      // radius plus 20.
      int x = Math.max(-footprint.left, footprint.right) * GameMap.TILE_SIZE + GameMap.TILE_SIZE / 2;
      int y = Math.max(-footprint.top, footprint.bottom) * GameMap.TILE_SIZE + GameMap.TILE_SIZE / 2;
      return (int) (Math.sqrt(x * x + y * y) + worker.radius) + 20;
   }

   /** Whether the ground under the building suits it; an extractor needs a resource pool. */
   public strictfp boolean isOnOre() {
      return true;
   }

   @Override
   public strictfp boolean canPlaceHere() {
      // Ground suitability is tested first, so an unsuitable spot skips the parent's checks
      // entirely.
      return this.isOnOre() && super.canPlaceHere();
   }

   /** The range of one weapon. */
   public strictfp float getRangeAt(int weapon) {
      // Every weapon index reports the same value, the building's overall maximum range.
      return this.getMaxRange();
   }

   public strictfp boolean isWeaponEnabled(int weapon) {
      return true;
   }

   public static strictfp boolean canBuildAt(UnitType type, int tileX, int tileY) {
      boolean result = false;
      Game game = Game.getInstance();
      if(game.map.isInBounds(tileX, tileY)) {
         // tile type 10 can never be built on
         if(game.map.useTileTypes) {
            if(game.map.tileTypes[tileX][tileY] == 10) {
               return false;
            }
         }

         // Tile types 5 and above count as rough; with tile types off, no tile is rough.
         boolean roughTerrain = false;
         if(game.map.useTileTypes) {
            roughTerrain = game.map.tileTypes[tileX][tileY] >= 5;
         }

         if(canBuildOnTile(type, tileX, tileY, roughTerrain)) {
            // Water-only types also need a real MapTile flagged as water, so a tile with no
            // MapTile fails for them even if canBuildOnTile passed.
            if(type.isWaterOnly()) {
               MapTile tile = game.map.getTile(tileX, tileY);
               if(tile != null) {
                  if(tile.water) {
                     result = true;
                  }
               }
            } else {
               result = true;
            }
         }
      }

      return result;
   }

   /**
    * Three cases. A seaFactory needs only water passability and ignores rough terrain. A water
    * tile accepts only water-only types. A land tile, or a cell with no MapTile, needs non-rough
    * ground that is not blocked for land movement.
    */
   public static strictfp boolean canBuildOnTile(UnitType type, int tileX, int tileY, boolean roughTerrain) {
      boolean result = false;
      Game game = Game.getInstance();
      if(game.map.isInBounds(tileX, tileY)) {
         if(type == UnitType2.seaFactory) {
            if(!game.pathGrid.isBlocked(MovementType.WATER, tileX, tileY)) {
               result = true;
            }
         } else {
            MapTile tile = game.map.getTile(tileX, tileY);
            if(tile == null) {
               if(!roughTerrain && !game.pathGrid.isBlocked(MovementType.LAND, tileX, tileY)) {
                  result = true;
               }
            } else if(tile.water) {
               if(type.isWaterOnly()) {
                  result = true;
               }
            } else if(!roughTerrain && !game.pathGrid.isBlocked(MovementType.LAND, tileX, tileY)) {
               result = true;
            }
         }
      }

      return result;
   }

   /**
    * Tests the centre of the tile against every live unit that blocks placement, in allUnits
    * order, and returns the first hit or null.
    */
   public static strictfp Unit findUnitAt(int tileX, int tileY) {
      Game game = Game.getInstance();
      game.map.tileToWorld(tileX, tileY);
      BuildingUnit.tempPoint.set(game.map.resultX + GameMap.TILE_SIZE / 2, game.map.resultY + GameMap.TILE_SIZE / 2);
      Unit[] units = Unit.allUnits.getArray();
      int count = Unit.allUnits.size();

      for(int i = 0; i < count; ++i) {
         Unit unit = units[i];
         // Previews return false from blocksPlacement, so a building's own placement ghost never
         // counts as an obstacle.
         if(unit.blocksPlacement() && !unit.dead && unit.containsPoint(BuildingUnit.tempPoint)) {
            return unit;
         }
      }

      return null;
   }

   public strictfp int getPriority(Unit unit) {
      return 0;
   }

   public static strictfp int getTypeId(UnitType type) {
      // A null type fails loudly here rather than surfacing later as a NullPointerException.
      if(type == null) {
         throw new RuntimeException("type is null");
      } else {
         return type.getId();
      }
   }

   public static strictfp CombatUnit getBuildingOf(UnitType type) {
      if(type == null) {
         throw new RuntimeException("type is null");
      } else {
         return (CombatUnit)type.createUnitOrder();
      }
   }

   @Override
   public strictfp boolean canMove() {
      return false;
   }

   /** Buildings cannot turn to face their work. */
   @Override
   public strictfp boolean turnsToWork() {
      return false;
   }

   @Override
   public strictfp MovementType getMovementType() {
      return MovementType.NONE;
   }

   @Override
   public strictfp boolean isFlying() {
      return false;
   }

   public strictfp boolean canRepair() {
      return false;
   }

   public strictfp float getSightRange() {
      return 0.0F;
   }

   @Override
   public strictfp float getMaxSpeed() {
      return 0.0F;
   }

   @Override
   public strictfp float getTurnSpeed() {
      return 0.0F;
   }

   @Override
   public strictfp boolean isMoving() {
      return false;
   }

   public strictfp Paint getPaint() {
      Game game = Game.getInstance();
      paint.reset();
      paint.setColorFilter(null);
      // While under construction, alpha rises with progress: 0 gives 20, 0.5 gives 130, and just
      // under 1 gives about 240.
      if(this.buildProgress < 1.0F) {
         paint.setARGB((int)(20.0F + this.buildProgress * 220.0F), 140, 255, 140);
         paint.setColorFilter(okTint);
      }

      // Set after the construction tint, so a preview's green or red always wins over it.
      if(this.previewing) {
         if(this.placeable) {
            paint.setARGB(200, 20, 255, 20);
            paint.setColorFilter(validTint);
         } else {
            paint.setARGB(200, 255, 20, 20);
            paint.setColorFilter(invalidTint);
         }
      }

      if(game.settings.antiAlias) {
         paint.setAntiAlias(true);
         paint.setFilterBitmap(true);
         paint.setDither(true);
      }

      return paint;
   }

   @Override
   public strictfp boolean draw(float delta) {
      boolean drawn = false;
      Game game = Game.getInstance();
      if(this.isVisible()) {
         // Screen coordinates are world position minus half size minus camera offset; unlike
         // drawOverlay, there is no view-rectangle culling here.
         float left = this.posX - this.halfWidth - Game.getInstance().cameraX;
         float top = this.posY - this.halfHeight - Game.getInstance().cameraY;
         int srcLeft = this.frameIndex * this.width;
         this.drawRect.set(left, top, this.width + left, this.height + top);
         this.spriteRect.set(srcLeft, 0, this.width + srcLeft, this.height);
         game.renderer.drawSprite(this.sprite, this.spriteRect, this.drawRect, this.getPaint());
         drawn = true;
      }

      return drawn;
   }

   @Override
   public strictfp void drawOverlay(float delta) {
      if(this.isVisible()) {
         super.drawOverlay(delta);
         if(this.buildImage != null) {
            Game game = Game.getInstance();
            this.drawRect.set(this.posX - this.halfWidth, this.posY - this.halfHeight, this.posX + this.halfWidth, this.posY + this.halfHeight);
            this.drawRect.offset(-Game.getInstance().cameraX, -Game.getInstance().cameraY);
            // The overlay image is skipped when off screen; the test uses the offset rectangle, so
            // viewRect is in screen space.
            if(RectF.intersects(game.viewRect, this.drawRect)) {
               this.spriteRect.set(0, 0, this.width, this.height);
               game.renderer.drawSprite(this.buildImage, this.spriteRect, this.drawRect, this.getPaint());
            }
         }
      }

   }

   @Override
   public strictfp boolean blocksPlacement() {
      // a preview of where a building would go is no building there
      return !this.previewing;
   }

   static {
      // MULTIPLY keeps the sprite's own shading and pulls it toward green or red; the channels at
      // 255 stay unchanged.
      okTint = new PorterDuffColorFilter(Color.rgb(200, 255, 200), PorterDuff.Mode.MULTIPLY);
      validTint = new PorterDuffColorFilter(Color.rgb(150, 255, 150), PorterDuff.Mode.MULTIPLY);
      invalidTint = new PorterDuffColorFilter(Color.rgb(255, 150, 150), PorterDuff.Mode.MULTIPLY);
   }
}
