package com.prideto.rts.spatial;

import java.util.ArrayList;

/**
 * The actions a builder offers at one tech level.
 */
public class BuildLayer {
	public ArrayList units = new ArrayList();
}
