/*
 * Orders positioned entities by ascending sortOrder, and treats any pair where either object is
 * not one as equal.
 */
package com.prideto.rts.engine;

import java.util.Comparator;

public strictfp class SortOrderComparator
  implements Comparator
{
  @Override
  public int compare(Object first, Object second)
  {
    // For example, sortOrder 3 against 5 gives -2, so the first entity sorts earlier.
    return first instanceof PositionedEntity && second instanceof PositionedEntity
      ? ((PositionedEntity)first).sortOrder - ((PositionedEntity)second).sortOrder
      : 0;
  }
}
