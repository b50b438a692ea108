package com.xk72.charles.gui.transaction.viewers.lib;

/**
 * A value wrapped with the type name and display text a tree table shows for it; either may be
 * null to fall back to the wrapped value.
 */
public class DecoratedValue {
    private final Object value;
    private final String typeName;
    private final String displayValue;

    public DecoratedValue(Object value, String typeName, String displayValue) {
        this.value = value;
        this.typeName = typeName;
        this.displayValue = displayValue;
    }

    public Object getValue() {
        return value;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    @Override
    public String toString() {
        // Gives the wrapped value, not the display text; a null value gives "null".
        return String.valueOf(value);
    }
}
