/*
 * Base for a command a unit can offer, identified by a string id in which "-1" means none.
 * Subclasses supply text, cost, unit type, category and type, and this class builds the shown
 * label, the description and the affordability check from them.
 */
package com.prideto.rts.spatial.actions;

import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;

public abstract class Action {

    String id;

    public static boolean isNullOrNone(String s) {
        return s == null || s.equals("-1");
    }

    public static boolean isSet(String s) {
        return !isNullOrNone(s);
    }

    public boolean matchesId(String otherId) {
        // null and "-1" never match, even when this action's own id is "-1".
        if (otherId == null || otherId.equals("-1")) {
            return false;
        }
        return getId().equals(otherId);
    }

    /**
     * Numeric ids become strings, so 7 becomes "7".
     */
    public Action(int id) {
        this.id = String.valueOf(id);
    }

    public Action(String id) {
        this.id = id;
    }

    public final String getId() {
        return id;
    }

    /**
     * Off by default; an action is offered only when it overrides this.
     */
    public boolean isAvailable() {
        return false;
    }

    public abstract String getLabel();

    public abstract String getTooltip();

    public abstract int getCost();

    public abstract UnitType getUnit();

    public boolean canAfford(Unit unit, boolean includeShared) {
        // includeShared picks the team's canSpend, otherwise hasStock, and both are given
        // getCost().
        if (includeShared) {
            return unit.team.canSpend(getCost());
        } else {
            return unit.team.hasStock(getCost());
        }
    }

    public boolean isEnabled(Unit unit) {
        return true;
    }

    public abstract ActionCategory getCategory();

    public abstract boolean requiresTarget();

    public abstract ActionType getActionType();

    public boolean isPopup() {
        return false;
    }

    public abstract int getQuantity(Unit unit, boolean addShared);

    public String getLabelFor(Unit unit) {
        String label = getTooltip();
        int quantity = getQuantity(unit, true);
        // Both -1 and 0 hide the count; tooltip "Tank" with quantity 3 gives "Tank (3)".
        if (quantity != -1 && quantity != 0) {
            return label + " (" + quantity + ")";
        } else {
            return label;
        }
    }

    public String getDescription() {
        // Tooltip "Tank", cost 150 and label "Heavy" give "Tank ($150)" with "Heavy" on the next
        // line.
        return getTooltip() + " ($" + getCost() + ")\n" + getLabel();
    }

    /** Whether the action makes a unit, which takes a place of the team's supply. */
    public boolean usesSupply() {
        return getCategory() == ActionCategory.queueUnit;
    }

}
