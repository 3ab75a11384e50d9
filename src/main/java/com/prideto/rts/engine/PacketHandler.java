/*
 * Base type whose subclasses write their packet data to a NetOutputStream.
 */
package com.prideto.rts.engine;

import com.prideto.rts.network.NetOutputStream;
import java.io.IOException;

public abstract class PacketHandler
{
	public abstract void handle(NetOutputStream stream) throws IOException;
}
