package com.prideto.rts.game;

import android.graphics.Paint;

import com.prideto.rts.ai.GameWorld;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.engine.Game;
import com.prideto.rts.spatial.Unit;

/**
 * A side in the match: its colour, credits, tech level and alliances. Teams are enemies unless
 * allied.
 */
public class Team {
	/** Position in the game's team list; also the id that streams carry. */
	public final int index;
	public int credits;
	public int techLevel = 1;
	/** Played by the computer: its player gives its orders each frame. */
	public boolean computer;
	/** The computer player of the team, made on the first frame it plays. */
	public GameWorld player;
	private long allies;
	/** The team of units that belong to no player; none in a skirmish. */
	public static Team neutral;
	/** Units a team may have; each unit that is not a building takes one. */
	public int supplyCap = 100;
	/** The team's colour, for its dots on the minimap. */
	public final Paint paint = new Paint();

	public Team(int index) {
		this.index = index;
		this.allies = 1L << index;
		this.paint.setColor(FrameSplitter.TEAM_COLORS[getColorIndex()]);
	}

	public int getUsedSupply() {
		int used = 0;
		for (Unit unit : Unit.allUnits) {
			if (unit.team == this && !unit.dead && !unit.isBuilding()) {
				used++;
			}
		}
		return used;
	}

	public int getSupplyCap() {
		return this.supplyCap;
	}

	/** The team of an id, null for -1 or an unknown id. */
	public static Team getTeam(int index) {
		java.util.ArrayList<Team> teams = Game.getInstance().teams;
		return index < 0 || index >= teams.size() ? null : teams.get(index);
	}

	/** The colour of a team by index, as a message log shows it. */
	public static int getLevelColor(int level) {
		return COLORS[level % COLORS.length];
	}

	static final int[] COLORS = {0xFF3060FF, 0xFFFF3030, 0xFF30C030, 0xFFFFD020, 0xFFC040FF, 0xFF20D0D0, 0xFFFF8020, 0xFFFFFFFF};

	/** Which of the 8 team-colour frames of a sheet this team's units show. */
	public int getColorIndex() {
		return this.index % 8;
	}

	public int getTechLevel() {
		return this.techLevel;
	}

	/** Whether the team and its allies together hold amount. */
	public boolean canSpend(int amount) {
		int shared = this.credits;
		for (Team other : Game.getInstance().teams) {
			if (other != this && isAlliedWith(other)) {
				shared += other.credits;
			}
		}
		return shared >= amount;
	}

	/** Whether the team itself holds amount. */
	public boolean hasStock(int amount) {
		return this.credits >= amount;
	}

	public void addCredits(int amount) {
		this.credits += amount;
	}

	/** Pays amount if the team has it. */
	public boolean tryPay(int amount) {
		if (!hasStock(amount)) {
			return false;
		}
		this.credits -= amount;
		return true;
	}

	public void setAllied(Team other, boolean allied) {
		if (allied) {
			this.allies |= 1L << other.index;
			other.allies |= 1L << this.index;
		} else {
			this.allies &= ~(1L << other.index);
			other.allies &= ~(1L << this.index);
		}
	}

	public boolean isAlliedWith(Team other) {
		return other != null && (this.allies & (1L << other.index)) != 0;
	}

	public boolean isEnemy(Team other) {
		return other != null && !isAlliedWith(other);
	}
}
