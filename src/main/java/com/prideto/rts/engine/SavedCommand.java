/*
 * Holds one queued record for the command writer: a frame plus either a command batch or a
 * timestamp.
 */
package com.prideto.rts.engine;

public strictfp class SavedCommand
{
  CommandBatch command;
  int frame;
  Long timestamp;
}
