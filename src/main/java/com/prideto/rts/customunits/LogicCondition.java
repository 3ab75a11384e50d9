/*
 * Turns condition text from unit definitions into objects that CargoUnit evaluates against itself.
 * parse maps "true" and "false" to the shared TRUE and FALSE instances. It maps "if [not]
 * self.underwater/ground/flying" to a new UnitStateCondition with one flag set, and throws a
 * RuntimeException for any other text.
 */
package com.prideto.rts.customunits;

public abstract class LogicCondition {
    /**
     * Set by parse when the text contains "not ". UnitStateCondition applies it; ConstantCondition
     * ignores it.
     */
    boolean invert;
    public static final ConstantCondition FALSE = new ConstantCondition(false);
    public static final ConstantCondition TRUE = new ConstantCondition(true);

    public abstract boolean evaluate(CargoUnit unit);

    public static LogicCondition parse(String input) {
        // Uses a null fallback, so null input returns null.
        return parse(input, null);
    }

    /**
     * Accepts "true", "false", or "if " with an optional "not " and then self.underwater,
     * self.ground or self.flying, in any case. Null input returns the fallback unchanged.
     */
    public static LogicCondition parse(String input, LogicCondition fallback) {
        if (input != null) {
            // Lowercased once, so the "if " and "not " prefixes match in any case.
            String low = input.toLowerCase();
            if (low.equalsIgnoreCase("true")) {
                fallback = TRUE;
            } else if (low.equalsIgnoreCase("false")) {
                fallback = FALSE;
            } else {
                if (low.startsWith("if ")) {
                    low = low.substring("if ".length());
                    boolean invert = false;
                    if (low.startsWith("not ")) {
                        low = low.substring("not ".length());
                        invert = true;
                    }

                    UnitStateCondition cond;
                    if (low.equalsIgnoreCase("self.underwater")) {
                        cond = new UnitStateCondition();
                        fallback = cond;
                        cond.invert = invert;
                        cond.underwater = true;
                        return fallback;
                    }

                    if (low.equalsIgnoreCase("self.ground")) {
                        cond = new UnitStateCondition();
                        fallback = cond;
                        cond.invert = invert;
                        cond.ground = true;
                        return fallback;
                    }

                    if (low.equalsIgnoreCase("self.flying")) {
                        cond = new UnitStateCondition();
                        fallback = cond;
                        cond.invert = invert;
                        cond.flying = true;
                        return fallback;
                    }
                }

                // Reached for text without the "if " prefix or with an unknown state, and the
                // message shows the text after any prefixes were stripped. For example, "if maybe"
                // fails with 'maybe'.
                throw new RuntimeException("LogicBoolean: cannot handle:'" + low + "'");
            }
        }

        return fallback;
    }
}
