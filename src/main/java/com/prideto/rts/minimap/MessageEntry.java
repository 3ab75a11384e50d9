/*
 * One chat line: its text, sender, creation time in milliseconds, and owning log.
 */
package com.prideto.rts.minimap;

class MessageEntry
{
String text;
String sender;
long timestamp;
final MessageLog log;
MessageEntry(MessageLog log)
{
	this.log = log;
}
}
