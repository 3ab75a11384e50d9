/*
 * Adds no members to BaseOptions, so it behaves exactly as its parent.
 */
package com.prideto.rts.engine;

public class DefaultOptions extends BaseOptions
{
}
