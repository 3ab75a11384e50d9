/*
 * Drains saved commands on a background thread and writes each one to the owner's output as a
 * block. Once stopped and empty, it writes an empty "end" block. Producers call enqueue, which
 * adds the command and notifies under the object's monitor. stop clears running and notifies so
 * the loop wakes. The loop keeps going after stop until the queue is drained, so commands queued
 * before stop are still written, and finished becomes true only after the end block.
 */
package com.prideto.rts.engine;

import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

strictfp class CommandWriter
  implements Runnable
{
  public ConcurrentLinkedQueue queue;
  volatile boolean running;
  boolean finished;
  final SaveGame owner;

  CommandWriter(SaveGame saveGame)
  {
    this.owner = saveGame;
    this.running = true;
    this.finished = false;
    this.queue = new ConcurrentLinkedQueue();
  }

  public synchronized void enqueue(SavedCommand savedCommand)
  {
    this.queue.add(savedCommand);
    notify();
  }

  public synchronized void stop()
  {
    this.running = false;
    notify();
  }

  /**
   * Because the check and the wait run under the same monitor as enqueue and stop, a notify cannot
   * slip in between them. An interrupt just returns so the loop checks again.
   */
  private synchronized void waitIfRunning()
  {
    try
    {
      if (this.running && this.queue.isEmpty())
        wait();
      return;
    }
    catch (InterruptedException e)
    {
    }
  }

  @Override
  public void run()
  {
    // Exits only when stop has been called and the queue is empty.
    while (this.running || this.queue.size() > 0)
    {
      if (this.queue.size() > 0)
      {
        SavedCommand savedCommand = (SavedCommand)this.queue.remove();
        try
        {
          // command takes precedence and is written as an "rc" block with its frame. timestamp is
          // used only when command is null, as a "cs" block.
          if (savedCommand.command != null)
          {
            this.owner.output.beginBlock("rc");
            this.owner.output.writeInt(savedCommand.frame);
            savedCommand.command.writeTo(this.owner.output);
            this.owner.output.endBlock("rc");
          }
          else if (savedCommand.timestamp != null)
          {
            this.owner.output.beginBlock("cs");
            this.owner.output.writeInt(savedCommand.frame);
            this.owner.output.writeLong(savedCommand.timestamp.longValue());
            this.owner.output.endBlock("cs");
          }
          else
          {
            throw new RuntimeException("Unknown saved command");
          }
        }
        catch (IOException e)
        {
          // An output failure ends the thread with an unchecked exception, so no end block is
          // written and finished stays false.
          throw new RuntimeException(e);
        }
      }
      waitIfRunning();
    }
    try
    {
      this.owner.output.beginBlock("end");
      this.owner.output.endBlock("end");
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    this.finished = true;
  }
}
