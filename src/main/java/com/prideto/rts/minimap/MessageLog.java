/*
 * Holds chat messages and draws them as white, bold, sans-serif lines, oldest first. addMessage
 * and draw are both synchronized on the log, so adding an entry cannot interleave with the pruning
 * iterator. Each draw first drops stale entries by their millisecond timestamps, then draws the
 * remaining entries down the screen.
 */
package com.prideto.rts.minimap;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.prideto.rts.engine.Game;

import java.util.ArrayList;
import java.util.Iterator;

public class MessageLog
{
Paint paint;
ArrayList messages = new ArrayList();

Game game;
SelectionOverlay mode;
MessageLog(Game game, SelectionOverlay mode)
{
	this.mode = mode;
	this.game = game;
	initPaint();
}
public void initPaint()
{
	this.paint = new Paint();
	this.paint.setARGB(255, 255, 255, 255);
	this.paint.setAntiAlias(true);
	this.paint.setSubpixelText(true);
	this.game.scalePaint(this.paint, 18.0F);

	// Style 1 is Typeface.BOLD.
	this.paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, 1));
}
public synchronized void addMessage(String sender, String message)
{
	MessageEntry entry = new MessageEntry(this);
	entry.sender = sender;
	entry.text = message;
	entry.timestamp = System.currentTimeMillis();
	this.messages.add(entry);
}
public synchronized void draw(float dt)
{
	Game game = Game.getInstance();

	Iterator li = messages.iterator();

	// messages expire after 14 seconds
	while (li.hasNext()) {
		MessageEntry msg = (MessageEntry)li.next();
		if (msg.timestamp + 14000L < System.currentTimeMillis()) {
			li.remove();
		}
	}
	// Line spacing scales with uiScale (20 at 1.0, 30 at 1.5), while the start at x 20, y 95 does
	// not.
	int lineSize = (int)(20.0F * game.uiScale);
	int y = 95;
	for (Iterator it = messages.iterator(); it.hasNext();) {
		MessageEntry message = (MessageEntry)it.next();
		// A null or empty sender shows the text alone; otherwise the line reads sender: text.
		boolean hasSender = (message.sender != null) && (!message.sender.equals(""));
		String data = hasSender ? message.sender + ": " + message.text : message.text;

		game.renderer.drawText(data, 20, y, this.paint);
		y += lineSize;
	}
}
}
