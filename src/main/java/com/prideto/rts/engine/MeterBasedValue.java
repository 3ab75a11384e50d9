/*
 * Reads one value from the board's shared cost map. With fixedIndex set, the value is 1, or 0 when
 * the step from fixedIndex to indexA is blocked. Otherwise it is the cost from indexA to indexB,
 * negated when inverted.
 */
package com.prideto.rts.engine;

public class MeterBasedValue extends Node
{
  int indexA;
  int indexB;
  int fixedIndex;
  final Board owner;
  boolean inverted;
  float lastValue;
  boolean changed;

  public MeterBasedValue(Board board)
  {
    super(board);
    this.owner = board;
    this.changed = false;
    this.indexB = -1;
    this.indexA = -1;
    this.fixedIndex = -1;
  }

  public float evaluate(boolean force)
  {
    float f;
    if (this.fixedIndex != -1)
    {
      f = 1;
      if (Board.costMap.isBlocked(this.fixedIndex, this.indexA))
        f = 0;
    }
    else
    {
      f = Board.costMap.getCost(this.indexA, this.indexB);
      if (this.inverted)
        f = -f;
    }
    // Without force, the value stays 0 until it first differs from lastValue by more than 0.001.
    // After that, changed stays true and raw values pass through; for example, lastValue 0 and f
    // 0.0005 still gives 0.
    if (!force)
    {
      // report nothing until the value has moved away from its start
      if (!this.changed)
        if (Math.abs(f - this.lastValue) > 0.001F)
          this.changed = true;
      if (!this.changed)
        return 0;
    }
    return f;
  }
}
