/*
 * Experimental land factory drawn in two layers: a team-coloured front sprite and a base image
 * drawn in the overlay pass. Completing the UpgradeT2Ability in the production queue sets the
 * upgraded flag and refreshes the sprites, and that flag is saved and read back. Its action list
 * comes from the unit type, per tech level. On destruction it drops the base layer and becomes a
 * non-collidable wreck.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.R;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.Action;
import com.prideto.rts.spatial.actions.QueueUnitAction;
import com.prideto.rts.spatial.actions.SetRallyAction;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.sound.Sounds;

import java.io.IOException;
import java.util.ArrayList;

public class ExperimentalFactory extends Structure {
   static Sprite factoryImage = null;
   static Sprite factoryBaseImage = null;
   static Sprite factoryDeadImage = null;
   static Sprite[] factoryImages = new Sprite[8];
   static Sprite[] factoryUpgradedImages = new Sprite[8];
   /**
    * Shared by all factories; onQueueItemDone recognises a finished upgrade by this ability's id,
    * 110.
    */
   static Action upgradeAbility = new UpgradeT2Ability(110);
   boolean upgraded;

   @Override
   public strictfp UnitType getType() {
      return this.getUnitType();
   }

   @Override
   public strictfp void writeState(NetOutputStream out) throws IOException {
      // The flag is followed by a zero padding byte; readState consumes both in the same order
      // before the parent's state.
      out.writeBoolean(this.upgraded);
      out.writeByte(0);
      super.writeState(out);
   }

   @Override
   public strictfp void readState(DataReader in) throws IOException {
      boolean wasUpgraded = in.readBoolean();
      if(wasUpgraded) {
         // Goes through upgrade so the sprites refresh; a false flag leaves the current state
         // untouched.
         this.upgrade();
      }

      in.readByte();
      super.readState(in);
   }

   public static strictfp void loadImages3() {
      Game game = Game.getInstance();
      factoryImage = game.renderer.loadSprite(R.drawable.experimental_unit_factory_front);
      factoryBaseImage = game.renderer.loadSprite(R.drawable.experimental_unit_factory_base);
      factoryDeadImage = game.renderer.loadSprite(R.drawable.experimental_unit_factory_dead);
      factoryImages = FrameSplitter.split(factoryImage);
      // No upgraded art exists: the upgraded factory keeps its look.
      factoryUpgradedImages = factoryImages;
   }

   public strictfp UnitType2 getUnitType() {
      return UnitType2.experimentalLandFactory;
   }

   @Override
   public strictfp boolean onBuildAttempt() {
      Game game = Game.getInstance();
      game.effects.spawnSparks(this.posX, this.posY, this.rotation);
      // Clearing the base image stops drawOverlay from drawing it over the wreck.
      this.buildImage = null;
      this.sprite = factoryDeadImage;
      this.setFrame(0);
      this.collidable = false;
      game.sounds.playSoundAt(Sounds.buildingExplodeSound, 0.8F, this.posX, this.posY);
      return true;
   }

   @Override
   public strictfp Sprite getSprite() {
      // Dead gives the wreck. With no team it falls back to the last frame. Otherwise it picks the
      // team-colour frame from the normal or upgraded set.
      return this.dead?factoryDeadImage:(this.team == null?factoryImages[factoryImages.length - 1]:(!this.upgraded?factoryImages[this.team.getColorIndex()]:factoryUpgradedImages[this.team.getColorIndex()]));
   }

   @Override
   public strictfp void refreshSprites() {
      super.refreshSprites();
      if(this.dead) {
         // The base layer belongs to the living factory only, so a refresh after death cannot
         // bring it back.
         this.buildImage = null;
      } else {
         this.buildImage = factoryBaseImage;
      }

   }

   @Override
   public strictfp Sprite getShadowSprite() {
      return null;
   }

   public ExperimentalFactory(boolean flag) {
      super(flag);
      this.sprite = factoryImage;
      this.buildImage = factoryBaseImage;
      this.setFromSize(this.sprite);
      this.radius = 55.0F;
      this.selectionRadius = this.radius;
      this.maxHealth = 1700.0F;
      this.health = this.maxHealth;
      this.setFrame(3);
      this.selectionRect.set(-2, -2, 2, 1);
      // The footprint extends one tile lower than the selection rectangle.
      this.footprintRect.set(-2, -2, 2, 2);
   }

   @Override
   public strictfp void onQueueItemDone(SavedState state) {
      // A finished upgrade changes the factory instead of producing a unit; anything else goes to
      // the normal handler.
      if(upgradeAbility.matchesId(state.targetName)) {
         this.upgrade();
      } else {
         super.onQueueItemDone(state);
      }

   }

   public strictfp void upgrade() {
      // Idempotent: repeated calls, such as from readState, refresh only once.
      if(!this.upgraded) {
         this.upgraded = true;
         this.refreshSprites();
      }

   }

   @Override
   public strictfp String getUpgradeKey() {
      return "-1";
   }

   /**
    * Appends to the given list without clearing it, and gives the same four actions whatever the
    * level.
    */
   public static strictfp void addProducibleUnits(ArrayList list, int level) {
      list.add(new SetRallyAction());
      list.add(new QueueUnitAction(UnitType2.mammothTank));
      list.add(new QueueUnitAction(UnitType2.experimentalTank));
      list.add(new QueueUnitAction(UnitType2.experimentalHoverTank));
   }

   @Override
   public strictfp ArrayList getActions() {
      UnitType2 type = this.getUnitType();
      // The list depends on the current tech level rather than on a fixed static list.
      return type.getLayerList(this.getTechLevel());
   }
}
