package com.prideto.rts.buildings;

import com.prideto.rts.Images;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.Shape;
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
   static Shape.Sprite landFactoryFront = null;
   static Shape.Sprite landFactoryFrontT2 = null;
   static Shape.Sprite landFactoryBack = null;
   static Shape.Sprite[] frontImages = new Shape.Sprite[8];
   static Shape.Sprite[] frontT2Images = new Shape.Sprite[8];
   static Shape.Sprite deadImage = null;
   static Action upgradeAbility = new LandFactoryUpgrade(110);
   boolean upgraded;

   @Override
   public strictfp UnitType getType() {
      return this.getUnitType();
   }

   @Override
   public strictfp void writeState(NetOutputStream stream) throws IOException {
      // The order must match readState: upgraded flag, one zero byte, then the Structure state.
      stream.writeBoolean(this.upgraded);
      stream.writeByte(0);
      super.writeState(stream);
   }

   @Override
   public strictfp void readState(DataReader stream) throws IOException {
      // This goes through markUpgraded so the sprite refreshes. A false flag never resets an
      // already upgraded factory.
      if (stream.readBoolean()) {
         this.markUpgraded();
      }

      // This byte is read and discarded to stay in step with the zero byte writeState emits.
      stream.readByte();
      super.readState(stream);
   }

   public static strictfp void loadImages6() {
      Game game = Game.getInstance();
      landFactoryFront = game.graphics.loadImage(Images.land_factory_front);
      landFactoryFrontT2 = game.graphics.loadImage(Images.land_factory_front_t2);
      landFactoryBack = game.graphics.loadImage(Images.land_factory_back);
      deadImage = game.graphics.loadImage(Images.land_factory_dead);
      // The split arrays are indexed by team colour index. The last entry is the sprite for a
      // factory with no team.
      frontImages = FrameSplitter.splitTeamColors(landFactoryFront);
      frontT2Images = FrameSplitter.splitTeamColors(landFactoryFrontT2);
   }

   public strictfp UnitType2 getUnitType() {
      return UnitType2.landFactory;
   }

   @Override
   public strictfp boolean onBuildAttempt() {
      Game game = Game.getInstance();
      game.effects.createExplosion(this.posX, this.posY, this.rotation);
      this.buildImage = null;
      this.image = deadImage;
      this.setFrame(0);
      this.constructing = false;
      game.audio.playSound(Sounds.buildingExplodeSound, 0.8F, this.posX, this.posY);
      return true;
   }

   @Override
   public strictfp void updateImage() {
      super.updateImage();
      // Once dead, the back layer is dropped so only the wreck sprite is drawn.
      if (this.dead) {
         this.buildImage = null;
      } else {
         this.buildImage = landFactoryBack;
      }
   }

   @Override
   public strictfp Shape.Sprite getCurrentImage() {
      // Dead gives the wreck. No team gives the last split frame. Otherwise the base or T2 set is
      // chosen by upgraded, indexed by team colour.
      return this.dead ? deadImage : (this.team == null ? frontImages[frontImages.length - 1] : (!this.upgraded ? frontImages[this.team.getColorIndex()] : frontT2Images[this.team.getColorIndex()]));
   }

   @Override
   public strictfp Shape.Sprite getShadowImage() {
      return null;
   }

   public LandFactory(boolean addImmediately) {
      super(addImmediately);
      this.image = landFactoryFront;
      this.buildImage = landFactoryBack;
      this.applyImage(this.image);
      // Health is assigned after its maximum, and shield after its maximum, so both start full.
      // The 1200 shield carries most of the durability.
      this.maxHealth = 30.0F;
      this.health = this.maxHealth;
      this.maxShield = 1200.0F;
      this.shield = this.maxShield;
      this.setFrame(3);
      this.selectionRect.set(-1, -1, 1, 1);
      // The footprint reaches two units further in y than the selection box.
      this.footprintRect.set(-1, -1, 1, 3);
   }

   @Override
   public strictfp void setDamageSource(SavedState damageSource) {
      // A damage source whose target name matches the upgrade action's id applies the upgrade
      // instead of reaching Structure.
      if (upgradeAbility.matchesId(damageSource.targetName)) {
         this.markUpgraded();
      } else {
         super.setDamageSource(damageSource);
      }
   }

   public strictfp void markUpgraded() {
      // This is idempotent: the image is refreshed only on the first false-to-true change.
      if (!this.upgraded) {
         this.upgraded = true;
         this.updateImage();
      }
   }

   @Override
   public strictfp String getStatusText() {
      // This is the upgrade action's id while the upgrade is still available, and "-1" once
      // upgraded.
      return !this.upgraded ? upgradeAbility.getId() : "-1";
   }

   /**
    * Level 1 lists the upgrade, and level 2 or above adds four more units without it. Any other
    * level gets only rally and the four base units.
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
   public strictfp ArrayList getBuildOptions() {
      return this.getUnitType().getActionsForLevel(this.getBuildOptionTier());
   }

   @Override
   public strictfp int getBuildOptionTier() {
      // Upgrading is the only thing that moves the factory from tier 1 to tier 2.
      return this.upgraded ? 2 : 1;
   }

   @Override
   public strictfp TurretController createBehavior() {
      return new LandFactoryController(this);
   }
}
