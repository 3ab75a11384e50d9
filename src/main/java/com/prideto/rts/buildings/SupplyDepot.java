/*
 * A small supply structure with a one-way upgrade from state 1 to 2. Its upgrade action, id 102,
 * sits in a static action list shared by all depots, and when a finished queue item's targetName
 * matches that id, upgrade switches the depot to its T2 frames. writeState puts upgradeState as an
 * int before the parent state, and readState reads it back unconditionally in the same order.
 * Sprites are static and loaded by loadFrames, and the constructor sizes itself from depot, so
 * frames must be loaded first.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.R;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.Action;

import java.io.IOException;
import java.util.ArrayList;

public class SupplyDepot extends Structure {
   static Sprite depot = null;
   static Sprite depotT2 = null;
   static Sprite[] frames = new Sprite[8];
   static Sprite[] framesT2 = new Sprite[8];
   static Sprite deadDepot = null;
   public static int depotCount = 0;
   static Action upgradeAction = new SupplyDepotUpgradeAction(102);
   /**
    * Every depot returns this same list whatever its state, so the upgrade action's canAfford is
    * what blocks a second upgrade.
    */
   static ArrayList actions = new ArrayList();
   int upgradeState = 1;
   float upgradeTimer = 0.0F;
   int upgradeLevel = 0;

   static {
      actions.add(upgradeAction);
   }

   @Override
   public UnitType getType() {
      return this.getUnitType();
   }

   public SupplyDepot(boolean flag) {
      super(flag);
      this.sprite = depot;
      // The depot is sized from its sprite at scale 1, which needs loadFrames to have run.
      this.setFromScaledSize(this.sprite, 1);
      this.radius = 20.0F;
      this.selectionRadius = this.radius;
      this.maxHealth = 800.0F;
      this.health = this.maxHealth;
      this.selectionRect.set(-1, -1, 0, 0);
      // The footprint copies the selection rect, so both span -1 to 0.
      this.footprintRect.set(this.selectionRect);
   }

   @Override
   public void writeState(NetOutputStream out) throws IOException {
      out.writeInt(this.upgradeState);
      super.writeState(out);
   }

   @Override
   public void readState(DataReader reader) throws IOException {
      // The int must be read before the parent state to mirror writeState.
      this.setUpgradeState(reader.readInt());
      super.readState(reader);
   }

   public UnitType2 getUnitType() {
      return UnitType2.supplyDepot;
   }

   public static void loadFrames() {
      Game game = Game.getInstance();
      depot = game.renderer.loadSprite(R.drawable.supply_depot);
      depotT2 = game.renderer.loadSprite(R.drawable.supply_depot_t2);
      frames = FrameSplitter.split(depot);
      framesT2 = FrameSplitter.split(depotT2);
      deadDepot = game.renderer.loadSprite(R.drawable.supply_depot_dead);
   }

   @Override
   public boolean onBuildAttempt() {
      Game game = Game.getInstance();
      // On destruction it spawns sparks, switches to the wreck sprite, stops colliding and plays
      // the explosion at volume 0.8, returning false.
      game.effects.spawnSparks(this.posX, this.posY, this.rotation);
      this.sprite = deadDepot;
      this.setFrame(0);
      this.collidable = false;
      game.sounds.playSoundAt(Sounds.buildingExplodeSound, 0.8F, this.posX, this.posY);
      return false;
   }

   @Override
   public Sprite getSprite() {
      // With no team, it shows the last base frame. Once upgraded, it uses the T2 frames of its
      // team's colour.
      return this.dead ? deadDepot : (this.team == null ? frames[frames.length - 1] : (this.upgradeState == 1 ? frames[this.team.getColorIndex()] : framesT2[this.team.getColorIndex()]));
   }

   @Override
   public Sprite getShadowSprite() {
      return null;
   }

   @Override
   public void update(float delta) {
      super.update(delta);
      if (this.isBuilt() && this.dead) {
         ;
      }
   }

   @Override
   public void onQueueItemDone(SavedState command) {
      String actionId = upgradeAction.getId();
      // An identity match is tried first, and equals runs only on a non-null targetName; items
      // that do not match are ignored and never reach the parent.
      if (command.targetName == actionId || (command.targetName != null && command.targetName.equals(actionId))) {
         this.upgrade();
      }

   }

   public void setUpgradeState(int upgradeState) {
      this.upgradeState = upgradeState;
   }

   public void upgrade() {
      // The guard makes any repeat upgrade a no-op, and refreshSprites runs only on the change to
      // 2.
      if (this.upgradeState == 1) {
         this.upgradeState = 2;
         this.refreshSprites();
      }

   }

   @Override
   public String getUpgradeKey() {
      // After the upgrade it returns "-1" in place of the action id.
      return this.upgradeState == 1 ? upgradeAction.getId() : "-1";
   }

   @Override
   public ArrayList getActions() {
      return actions;
   }
}
