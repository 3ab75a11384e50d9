/*
 * Holds a count on a board-attached node; nothing here changes the count.
 */
package com.prideto.rts.engine;

public class OwnedCounter extends Node
{
  int count;
  final Board owner;

  public OwnedCounter(Board board)
  {
    super(board);
    this.owner = board;
  }
}
