package com.xk72.charles.gui.lib;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * Option pane whose messages may be exceptions and whose long text wraps at a readable width.
 */
public class ExtendedJOptionPane extends JOptionPane {
    private static final int WRAP_LENGTH = 80;
    private static final int WRAP_WIDTH = 450;

    public static void showMessage(Component parent, Object message, String title, int messageType) {
        showMessageDialog(parent, toMessage(message), title, messageType);
    }

    /**
     * An exception shows as its message, or its name when it has none; text longer than a line
     * shows in a wrapping area.
     */
    static Object toMessage(Object message) {
        if (message instanceof Throwable) {
            Throwable t = (Throwable) message;
            // With no message, toString gives the exception's class name, so the dialog is never
            // empty.
            message = t.getMessage() != null ? t.getMessage() : t.toString();
        }
        // Only strings longer than 80 characters go into the wrapping area. Shorter text and other
        // message objects pass through unchanged.
        if (message instanceof String && ((String) message).length() > WRAP_LENGTH) {
            JTextArea area = new JTextArea((String) message);
            area.setLineWrap(true);
            area.setWrapStyleWord(true);
            area.setEditable(false);
            area.setOpaque(false);
            // A fixed width with a very large height makes the area work out its wrapped preferred
            // height at 450 pixels.
            area.setSize(WRAP_WIDTH, Short.MAX_VALUE);
            return area;
        }
        return message;
    }
}
