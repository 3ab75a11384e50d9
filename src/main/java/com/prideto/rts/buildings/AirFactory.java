/*
 * A structure with two tiers that builds aircraft. upgradeState starts at 1 and moves to 2 only
 * when a finished queue item matches the upgrade action's id, and that value picks the sprite set,
 * the tech level and so which actions getActions returns. Sprites are static, shared by every
 * instance and filled by loadFrames, which must run first because the constructor copies the
 * current static base sprite. writeState puts upgradeState before the parent state, and readState
 * reads it back in the same order, skipping it for readers below version 17. Once built and alive,
 * update cycles frameIndex on a timer.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.R;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.spatial.UnitSize;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.Action;
import com.prideto.rts.spatial.actions.QueueUnitAction;
import com.prideto.rts.spatial.actions.SetRallyAction;

import java.io.IOException;
import java.util.ArrayList;

public class AirFactory extends Structure {
   static Sprite factory = null;
   static Sprite factoryT2 = null;
   /**
    * Each array is indexed by team colour index and is replaced by FrameSplitter output in
    * loadFrames.
    */
   static Sprite[] factoryFrames = new Sprite[8];
   static Sprite[] factoryT2Frames = new Sprite[8];
   static Sprite deadFactory = null;
   /**
    * One upgrade action with id 110 is shared by all air factories, and its getId is both matched
    * against finished queue items and returned as the upgrade key.
    */
   static Action upgradeAction = new FactoryUpgrade(110);
   /**
    * 1 means the base tier and 2 the upgraded tier, and the value doubles as the tech level.
    */
   int upgradeState = 1;
   float frameTimer = 0.0F;

   @Override
   public strictfp UnitType getType() {
      return this.getUnitType();
   }

   public AirFactory(boolean flag) {
      super(flag);
      // factory stays null until loadFrames has run, so an instance built earlier holds a null
      // sprite.
      this.sprite = factory;
      this.setWidth(40);
      this.setHeight(61);
      this.radius = 30.0F;
      this.selectionRadius = this.radius;
      this.maxHealth = 1000.0F;
      this.health = this.maxHealth;
      this.selectionRect.set(-1, -1, 1, 1);
      this.footprintRect.set(-1, -1, 1, 2);
   }

   @Override
   public strictfp void writeState(NetOutputStream out) throws IOException {
      out.writeInt(this.upgradeState);
      super.writeState(out);
   }

   @Override
   public strictfp void readState(DataReader reader) throws IOException {
      // Older streams lack this field, so upgradeState keeps its default of 1; the int must be
      // read before the parent state to match writeState's order.
      if (reader.getVersion() >= 17) {
         this.setUpgradeState(reader.readInt());
      }

      super.readState(reader);
   }

   public strictfp void setUpgradeState(int upgradeState) {
      this.upgradeState = upgradeState;
   }

   public static strictfp void loadFrames() {
      Game game = Game.getInstance();
      factory = game.renderer.loadSprite(R.drawable.air_factory);
      factoryT2 = game.renderer.loadSprite(R.drawable.air_factory_t2);
      deadFactory = game.renderer.loadSprite(R.drawable.air_factory_dead);
      factoryFrames = FrameSplitter.split(factory);
      factoryT2Frames = FrameSplitter.split(factoryT2);
   }

   public strictfp UnitType2 getUnitType() {
      return UnitType2.airFactory;
   }

   @Override
   public strictfp boolean onBuildAttempt() {
      // The structure turns into a non-collidable wreck with a large explosion, and this version
      // reports true.
      this.sprite = deadFactory;
      this.setFrame(0);
      this.collidable = false;
      this.explode(UnitSize.large);
      return true;
   }

   @Override
   public strictfp Sprite getSprite() {
      // The tier chooses between the two frame arrays and the team colour index chooses the frame
      // within it.
      return this.dead ? deadFactory : (this.upgradeState == 1 ? factoryFrames[this.team.getColorIndex()] : factoryT2Frames[this.team.getColorIndex()]);
   }

   @Override
   public strictfp Sprite getShadowSprite() {
      return null;
   }

   @Override
   public strictfp void update(float delta) {
      super.update(delta);
      // step through the five animation frames while the factory is alive
      if (this.isBuilt() && !this.dead) {
         this.frameTimer = MathUtil.countDown(this.frameTimer, delta);
         // The timer is reset to 27 only once it reaches exactly 0, so frames 0 through 4 each
         // hold for 27 time units before frame 4 wraps back to 0.
         if (this.frameTimer == 0.0F) {
            this.frameTimer = 27.0F;
            ++this.frameIndex;
            if (this.frameIndex > 4) {
               this.frameIndex = 0;
            }
         }
      }

   }

   @Override
   public strictfp void onQueueItemDone(SavedState command) {
      // A finished upgrade item is handled here and not passed on, and every other item goes to
      // the parent.
      if (command.targetName.equals(upgradeAction.getId())) {
         this.upgrade();
      } else {
         super.onQueueItemDone(command);
      }

   }

   public strictfp void upgrade() {
      // The guard makes any second upgrade a no-op, and refreshSprites runs only after the state
      // has changed.
      if (this.upgradeState == 1) {
         this.upgradeState = 2;
         this.refreshSprites();
      }

   }

   @Override
   public strictfp String getUpgradeKey() {
      // Once upgraded it returns "-1" in place of the action id.
      return this.upgradeState == 1 ? upgradeAction.getId() : "-1";
   }

   /**
    * Level 1 yields rally, upgrade, helicopter and airShip (4 entries), while level 2 drops the
    * upgrade and adds dropship, gunShip and amphibiousJet (6 entries).
    */
   public static strictfp void addActions(ArrayList actions, int level) {
      actions.add(new SetRallyAction());
      if (level == 1) {
         actions.add(upgradeAction);
      }

      actions.add(new QueueUnitAction(UnitType2.helicopter));
      actions.add(new QueueUnitAction(UnitType2.airShip));
      if (level > 1) {
         actions.add(new QueueUnitAction(UnitType2.dropship));
         actions.add(new QueueUnitAction(UnitType2.gunShip));
         actions.add(new QueueUnitAction(UnitType2.amphibiousJet));
      }

   }

   @Override
   public strictfp ArrayList getActions() {
      // The tech level is upgradeState, so upgrading switches the factory to the level-2 list.
      return this.getUnitType().getLayerList(this.getTechLevel());
   }

   @Override
   public strictfp int getTechLevel() {
      return this.upgradeState;
   }
}
