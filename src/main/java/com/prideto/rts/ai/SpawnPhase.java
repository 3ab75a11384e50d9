/*
 * Three ordered phases; index() returns the declaration position, so Pre is 0.
 */
package com.prideto.rts.ai;

enum SpawnPhase {
    Pre,
    Prepare,
    Active;

    int index() {
        return ordinal();
    }
}
