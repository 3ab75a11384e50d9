/*
 * Holds one chat line and formats it either as plain "tag: message" text or as HTML with a colored
 * bold tag and line breaks between message lines.
 */
package com.prideto.rts.network;

import com.prideto.rts.game.Team;
import com.prideto.rts.engine.MathUtil;

public class LogEntry {
	final ChatLog owner;
	int level;
	String tag;
	String message;

	LogEntry(ChatLog owner, int level, String tag, String message) {
		this.owner = owner;
		this.level = level;
		this.tag = tag;
		this.message = message;
	}

	public String format() {
		return this.tag != null ? this.tag + ": " + this.message : this.message;
	}

	public String toHtml() {
		int color = -1;
		String result = "";

		if (this.tag != null) {
			// Level -1 leaves the color at -1 instead of looking up a team color.
			if (this.level != -1) {
				color = Team.getLevelColor(this.level);
			}
			String hexColor = MathUtil.toHexColor(color);
			result = result + "<strong style='color:" + hexColor + "'>";
			result = result + this.owner.stripHtml(this.tag) + ": ";
			result = result + "</strong>";
		}

		boolean firstLine = true;
		// Each line goes through the owner's HTML stripping, so markup in user text is reduced to
		// plain characters.
		for (String line : this.message.split("\n")) {
			if (!firstLine) {
				result = result + "<br/>";
			}
			result = result + this.owner.stripHtml(line);
			firstLine = false;
		}

		return result;
	}
}
