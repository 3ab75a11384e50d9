/*
 * Ordered quality levels; isLowerThan compares declaration order and returns true for null.
 */
package com.prideto.rts.effects;

public enum Quality
{
	verylow,
	low,
	high,
	veryhigh,
	critical;

	public boolean isLowerThan(Quality quality)
	{
		if (quality == null)
		{
			return true;
		}
		return ordinal() < quality.ordinal();
	}
}
