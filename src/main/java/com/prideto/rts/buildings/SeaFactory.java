/*
 * A naval production structure with a single tier. getActions always asks its unit type for the
 * level-1 list, which addActions fills with a rally action and six ship types. Sprites are static,
 * loaded by loadFrames and chosen by team colour index, and the constructor sizes itself from the
 * base sprite, so loadFrames must run before any instance is built. Destruction clears the build
 * image and leaves a non-collidable wreck with a large explosion.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.R;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitSize;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.QueueUnitAction;
import com.prideto.rts.spatial.actions.SetRallyAction;

import java.util.ArrayList;

public class SeaFactory extends Structure {
   static Sprite factory = null;
   static Sprite factoryT2 = null;
   static Sprite[] factoryFrames = new Sprite[8];
   static Sprite deadFactory = null;

   @Override
   public strictfp UnitType getType() {
      return this.getUnitType();
   }

   public static strictfp void loadFrames() {
      Game game = Game.getInstance();
      factory = game.renderer.loadSprite(R.drawable.sea_factory);
      deadFactory = game.renderer.loadSprite(R.drawable.sea_factory_dead);
      factoryFrames = FrameSplitter.split(factory);
   }

   public strictfp UnitType2 getUnitType() {
      return UnitType2.seaFactory;
   }

   @Override
   public strictfp boolean onBuildAttempt() {
      // The build image is cleared before the wreck sprite is applied.
      this.buildImage = null;
      this.sprite = deadFactory;
      this.setFrame(0);
      this.collidable = false;
      this.explode(UnitSize.large);
      return true;
   }

   @Override
   public strictfp Sprite getSprite() {
      return this.dead ? deadFactory : factoryFrames[this.team.getColorIndex()];
   }

   @Override
   public strictfp Sprite getShadowSprite() {
      return null;
   }

   public SeaFactory(boolean flag) {
      super(flag);
      // setFromSize below reads this static sprite, which is null until loadFrames runs.
      this.sprite = factory;
      this.setFromSize(factory);
      this.radius = 45.0F;
      this.selectionRadius = this.radius;
      this.maxHealth = 1000.0F;
      this.health = this.maxHealth;
      this.setFrame(2);
      this.selectionRect.set(-1, -1, 1, 1);
      // The footprint reaches 3 cells down while the selection rect stops at 1.
      this.footprintRect.set(-1, -1, 1, 3);
   }

   @Override
   public strictfp int getInteractionRange(Unit unit) {
      // The interaction range is a fixed 110 whatever the other unit is.
      return 110;
   }

   public static strictfp void addActions(ArrayList actions, int level) {
      actions.add(new SetRallyAction());
      actions.add(new QueueUnitAction(UnitType2.builderShip));
      actions.add(new QueueUnitAction(UnitType2.gunBoat));
      actions.add(new QueueUnitAction(UnitType2.missileShip));
      actions.add(new QueueUnitAction(UnitType2.hovercraft));
      actions.add(new QueueUnitAction(UnitType2.battleShip));
      actions.add(new QueueUnitAction(UnitType2.attackSubmarine));
   }

   @Override
   public strictfp ArrayList getActions() {
      // The level is fixed at 1 because this factory has no tier change.
      return this.getUnitType().getLayerList(1);
   }
}
