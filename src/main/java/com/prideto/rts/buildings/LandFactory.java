/*
 * Defines the land factory structure: it writes an upgrade flag ahead of Structure's state, picks
 * team-colored front frames from one of two sprite strips, and offers a build list that depends on
 * tech level. The shared static upgradeAbility links these parts. While the factory is not
 * upgraded, the action's id is the upgrade key. A finished queue item that matches that id calls
 * markUpgraded, which raises getTechLevel from 1 to 2 and selects the T2 sprites and larger action
 * layer. loadImages6 must run before any factory is constructed.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.R;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.Action;
import com.prideto.rts.spatial.actions.QueueUnitAction;
import com.prideto.rts.spatial.actions.SetRallyAction;

import java.io.IOException;
import java.util.ArrayList;

public class LandFactory extends Structure {
   static Sprite landFactoryFront = null;
   static Sprite landFactoryFrontT2 = null;
   static Sprite landFactoryBack = null;
   static Sprite[] frontImages = new Sprite[8];
   static Sprite[] frontT2Images = new Sprite[8];
   static Sprite deadImage = null;
   /**
    * One action instance with id 110, shared by every factory; finished queue items are matched
    * against its id.
    */
   static Action upgradeAbility = new LandFactoryUpgrade(110);
   boolean upgraded;

   @Override
   public strictfp UnitType getType() {
      return this.getUnitType();
   }

   @Override
   public strictfp void writeState(NetOutputStream stream) throws IOException {
      stream.writeBoolean(this.upgraded);
      // A zero byte that readState reads and discards; both methods must keep the same field
      // order.
      stream.writeByte(0);
      super.writeState(stream);
   }

   @Override
   public strictfp void readState(DataReader stream) throws IOException {
      // Goes through markUpgraded so the sprites refresh; a false flag leaves the current state
      // untouched.
      if (stream.readBoolean()) {
         this.markUpgraded();
      }

      stream.readByte();
      super.readState(stream);
   }

   public static strictfp void loadImages6() {
      Game game = Game.getInstance();
      landFactoryFront = game.renderer.loadSprite(R.drawable.land_factory_front);
      landFactoryFrontT2 = game.renderer.loadSprite(R.drawable.land_factory_front_t2);
      landFactoryBack = game.renderer.loadSprite(R.drawable.land_factory_back);
      deadImage = game.renderer.loadSprite(R.drawable.land_factory_dead);
      frontImages = FrameSplitter.split(landFactoryFront);
      frontT2Images = FrameSplitter.split(landFactoryFrontT2);
   }

   public strictfp UnitType2 getUnitType() {
      return UnitType2.landFactory;
   }

   @Override
   public strictfp boolean onBuildAttempt() {
      Game game = Game.getInstance();
      // Turns the factory into its wreck: sparks and an explosion sound at its position, the dead
      // sprite, no back image and no collisions; it always returns true.
      game.effects.spawnSparks(this.posX, this.posY, this.rotation);
      this.buildImage = null;
      this.sprite = deadImage;
      this.setFrame(0);
      this.collidable = false;
      game.sounds.playSoundAt(Sounds.buildingExplodeSound, 0.8F, this.posX, this.posY);
      return true;
   }

   @Override
   public strictfp void refreshSprites() {
      super.refreshSprites();
      if (this.dead) {
         this.buildImage = null;
      } else {
         this.buildImage = landFactoryBack;
      }
   }

   @Override
   public strictfp Sprite getSprite() {
      // A dead factory shows the wreck, a factory with no team shows the last frame of
      // frontImages, and otherwise the team's color index picks the frame from the T1 or T2 strip.
      return this.dead ? deadImage : (this.team == null ? frontImages[frontImages.length - 1] : (!this.upgraded ? frontImages[this.team.getColorIndex()] : frontT2Images[this.team.getColorIndex()]));
   }

   @Override
   public strictfp Sprite getShadowSprite() {
      return null;
   }

   public LandFactory(boolean addImmediately) {
      super(addImmediately);
      this.sprite = landFactoryFront;
      this.buildImage = landFactoryBack;
      // Size is read from landFactoryFront, so loadImages6 must already have loaded it.
      this.setFromSize(this.sprite);
      this.radius = 30.0F;
      this.selectionRadius = this.radius;
      this.maxHealth = 1200.0F;
      this.health = this.maxHealth;
      this.setFrame(3);
      this.selectionRect.set(-1, -1, 1, 1);
      this.footprintRect.set(-1, -1, 1, 3);
   }

   @Override
   public strictfp void onQueueItemDone(SavedState item) {
      // An item whose target name matches the upgrade action's id applies the upgrade
      // instead of reaching Structure.
      if (upgradeAbility.matchesId(item.targetName)) {
         this.markUpgraded();
      } else {
         super.onQueueItemDone(item);
      }
   }

   public strictfp void markUpgraded() {
      // The guard keeps repeated calls from refreshing the sprites again.
      if (!this.upgraded) {
         this.upgraded = true;
         this.refreshSprites();
      }
   }

   @Override
   public strictfp String getUpgradeKey() {
      return !this.upgraded ? upgradeAbility.getId() : "-1";
   }

   /**
    * Level 1 yields rally, upgrade and four units (6 entries); level 2 drops the upgrade and adds
    * four more units (9 entries).
    */
   public static strictfp void addBuildOptions(ArrayList buildOptions, int targetLevel) {
      buildOptions.add(new SetRallyAction());
      if (targetLevel == 1) {
         buildOptions.add(upgradeAbility);
      }

      buildOptions.add(new QueueUnitAction(UnitType2.builder));
      buildOptions.add(new QueueUnitAction(UnitType2.tank));
      buildOptions.add(new QueueUnitAction(UnitType2.hoverTank));
      buildOptions.add(new QueueUnitAction(UnitType2.artillery));
      if (targetLevel >= 2) {
         buildOptions.add(new QueueUnitAction(UnitType2.hovercraft));
         buildOptions.add(new QueueUnitAction(UnitType2.heavyTank));
         buildOptions.add(new QueueUnitAction(UnitType2.heavyHoverTank));
         buildOptions.add(new QueueUnitAction(UnitType2.laserTank));
      }

   }

   @Override
   public strictfp ArrayList getActions() {
      // getTechLevel gives 1 or 2, which selects the action layer that the unit type returns.
      return this.getUnitType().getLayerList(this.getTechLevel());
   }

   @Override
   public strictfp int getTechLevel() {
      return this.upgraded ? 2 : 1;
   }

   @Override
   public strictfp TurretController createBehavior() {
      return new LandFactoryController(this);
   }
}
