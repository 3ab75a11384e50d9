/*
 * Adds a position, rotation and sort order to an entity, and serializes them ahead of the parent's
 * state.
 */
package com.prideto.rts.engine;

import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;

import java.io.IOException;

public abstract strictfp class PositionedEntity extends Entity
{
  public float posX;
  public float posY;
  public float rotation;
  public int sortOrder;

  protected PositionedEntity()
  {
    this.rotation = 0;
    this.sortOrder = 0;
  }

  protected PositionedEntity(boolean flag)
  {
    super(flag);
    this.rotation = 0;
    this.sortOrder = 0;
  }

  @Override
  public void writeState(NetOutputStream output)
    throws IOException
  {
    // Field order must match readState exactly: x, y, rotation, sortOrder, then the parent state.
    // Reordering either side would misread every later value in the stream.
    output.writeFloat(this.posX);
    output.writeFloat(this.posY);
    output.writeFloat(this.rotation);
    output.writeInt(this.sortOrder);
    super.writeState(output);
  }

  @Override
  public void readState(DataReader reader)
    throws IOException
  {
    this.posX = reader.readFloat();
    this.posY = reader.readFloat();
    this.rotation = reader.readFloat();
    this.sortOrder = reader.readInt();
    super.readState(reader);
  }
}
