/*
 * Two-value kind tag for outposts: Main or ResourceOutpost.
 */
package com.prideto.rts.ai;

public enum OutpostKind {
    Main,
    ResourceOutpost
}
