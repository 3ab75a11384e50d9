/*
 * Entity subclass that adds nothing beyond the Entity constructor.
 */
package com.prideto.rts.ai;

public class ScriptedUnit extends Entity {
    public ScriptedUnit(GameWorld gameWorld) {
        super(gameWorld);
    }
}
