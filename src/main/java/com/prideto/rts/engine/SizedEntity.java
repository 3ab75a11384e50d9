/*
 * Stores an entity's width and height together with precomputed halves, set either directly or
 * from a sprite's size.
 */
package com.prideto.rts.engine;

import com.prideto.rts.engine.graphics.Sprite;

public abstract strictfp class SizedEntity extends PositionedEntity
{
  public int halfHeight;
  public int halfWidth;
  public int height;
  public boolean sizeFromBounds;
  public int width;

  protected SizedEntity(boolean flag)
  {
    super(flag);
  }

  @Override
  public void refresh()
  {
    super.refresh();
  }

  public void setFromScaledSize(Sprite sprite, int frames)
  {
    // Width is the sprite width divided by frames using integer division; for example, width 96
    // with 3 frames gives 32, and halfWidth 16. A frames value of 0 throws ArithmeticException.
    setWidth(sprite.getWidth() / frames);
    setHeight(sprite.getHeight());
    this.sizeFromBounds = false;
  }

  public void setFromSize(Sprite sprite)
  {
    setWidth(sprite.getWidth());
    setHeight(sprite.getHeight());
    this.sizeFromBounds = true;
  }

  public void setHeight(int height)
  {
    this.height = height;
    // Integer division rounds down, so height 15 gives halfHeight 7.
    this.halfHeight = (height / 2);
  }

  public void setWidth(int width)
  {
    this.width = width;
    this.halfWidth = (width / 2);
  }
}
