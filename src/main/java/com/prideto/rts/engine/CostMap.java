/*
 * Answers every query with a fixed result: zero cost, never blocked and size zero.
 */
package com.prideto.rts.engine;

class CostMap
{
  public float getCost(int from, int to)
  {
    return 0.0F;
  }

  public boolean isBlocked(int from, int to)
  {
    return false;
  }

  public int size()
  {
    return 0;
  }
}
