package com.prideto.rts.game;

import com.prideto.rts.engine.Game;

/**
 * A side in the match: its colour, credits, tech level and alliances. Teams are enemies unless
 * allied.
 */
public class Team {
	/** Position in the game's team list; also the id that streams carry. */
	public final int index;
	public int credits;
	public int techLevel = 1;
	private long allies;

	public Team(int index) {
		this.index = index;
		this.allies = 1L << index;
	}

	/** The team of an id, null for -1 or an unknown id. */
	public static Team getTeam(int index) {
		java.util.ArrayList<Team> teams = Game.getInstance().teams;
		return index < 0 || index >= teams.size() ? null : teams.get(index);
	}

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
