/*
 * Keeps a bounded concurrent queue of chat or log entries and renders them either as plain text or
 * as Android styled HTML, oldest first or newest first.
 */
package com.prideto.rts.network;

import android.text.Html;
import android.text.Spanned;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ChatLog {
	private ConcurrentLinkedQueue entries = new ConcurrentLinkedQueue();

	public String stripHtml(String text) {
		return Html.fromHtml(text).toString();
	}

	public void addEntry(int level, String title, String text) {
		LogEntry entry = new LogEntry(this, level, title, text);
		this.entries.add(entry);

		// Trimming after the add keeps at most 35 entries; the 36th add drops the oldest one.
		if (this.entries.size() > 35) {
			this.entries.poll();
		}
	}

	public String toPlainText() {
		String result = "";
		for (LogEntry entry : (ConcurrentLinkedQueue<LogEntry>) this.entries) {
			result += entry.format() + "\n";
		}
		return result;
	}

	public Spanned toHtml(boolean reverse) {
		String result = "";

		if (!reverse) {
			for (LogEntry entry : (ConcurrentLinkedQueue<LogEntry>) this.entries) {
				result += entry.toHtml() + "<br/>\n";
			}
		} else {
			for (LogEntry entry : (ConcurrentLinkedQueue<LogEntry>) this.entries) {
				// Prepending each entry puts the newest entry at the top.
				result = entry.toHtml() + "<br/>\n" + result;
			}
		}
		return Html.fromHtml("<pre>" + result + "</pre>");
	}

	public void clear() {
		this.entries.clear();
	}
}
