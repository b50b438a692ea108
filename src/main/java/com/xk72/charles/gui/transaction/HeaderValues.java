package com.xk72.charles.gui.transaction;

import java.util.Collection;

/**
 * The text of a header value held by an editor: a list of values joins with ", ".
 */
public final class HeaderValues {
    private HeaderValues() {
    }

    public static String format(Object value) {
        if (value instanceof Collection) {
            StringBuilder text = new StringBuilder();
            for (Object item : (Collection<?>) value) {
                // The separator goes only between items: ["a", "b"] gives "a, b", and an empty
                // collection gives "".
                text.append(text.length() > 0 ? ", " : "").append(item);
            }
            return text.toString();
        }
        // null gives "".
        return value != null ? value.toString() : "";
    }
}
