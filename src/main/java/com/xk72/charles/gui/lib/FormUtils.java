package com.xk72.charles.gui.lib;

import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class FormUtils {
    public FormUtils() {
    }

    public static TitledBorder createTitledBorder(String s) {
        return new TitledBorder(s);
    }

    public static JLabel createBoldLabel(String s) {
        JLabel jlabel = new JLabel(s);
        // Style 1 is Font.BOLD.
        jlabel.setFont(jlabel.getFont().deriveFont(1));
        return jlabel;
    }

    public static JTextArea createTextArea(String s) {
        // A default width of 500 is passed on to the sized text area.
        return createSizedTextArea(s, 500);
    }

    public static JTextArea createSizedTextArea(String s, int i) {
        MyJTextArea myjtextarea = new MyJTextArea(s, i);
        return styleTextArea(myjtextarea);
    }

    public static JTextArea createWrappedTextArea(String s) {
        JTextArea textarea = new JTextArea(s);
        return styleTextArea(textarea);
    }

    public static JTextArea createReadOnlyTextArea(String s) {
        JTextArea textarea = new JTextArea(s);
        return styleTextArea(textarea);
    }

    public static JTextArea createPlainTextArea(String s) {
        JTextArea textarea = new JTextArea(s);
        return styleTextArea(textarea);
    }

    private static JTextArea styleTextArea(JTextArea jtextarea) {
        jtextarea.setWrapStyleWord(true);
        jtextarea.setLineWrap(true);
        // All these areas are display text: read-only, word-wrapped and transparent so the parent
        // background shows through.
        jtextarea.setEditable(false);
        jtextarea.setBackground(null);
        jtextarea.setOpaque(false);
        return jtextarea;
    }

    /**
     * A text area that wraps its text at the given width until it is laid out wider or narrower.
     */
    static class MyJTextArea extends JTextArea {
        MyJTextArea(String text, int width) {
            super(text);
            setSize(width, Short.MAX_VALUE);
        }
    }

    public static LayoutManager createFilledLayout() {
        return createMigLayout(null, false, true);
    }


    public static LayoutManager createWrapLayout() {
        return createMigLayout(null, false, false);
    }

    public static LayoutManager createInsetLayout() {
        return createInsetMigLayout(null, false, false);
    }

    public static LayoutManager createInsetFilledLayout() {
        return createInsetMigLayout(null, false, true);
    }

    public static LayoutManager createWideLayout() {
        // Adds a fixed 500 logical pixel minimum to the single column constraint.
        String s = "500lp";
        return createMigLayout(s, false, false);
    }

    private static LayoutManager createColumnLayout(String s) {
        return createMigLayout(s, false, false);
    }

    private static LayoutManager createInsetLayoutAlt() {
        return createInsetMigLayout(null, false, false);
    }

    private static LayoutManager createColumnLayoutWithRows(String s, boolean flag) {
        return createMigLayout(s, flag, false);
    }

    public static LayoutManager createRowLayout(String s, boolean flag) {
        // The column string and row flag are ignored; this always yields an inset layout with
        // related row gaps.
        return createInsetMigLayout(null, true, false);
    }

    /**
     * Builds a one column MigLayout whose components wrap one per row. Example: s "500lp", flag
     * false, flag1 true gives layout "wrap,fillx,filly", columns "[500lp,fill,grow]", rows
     * "[]u[]".
     */
    public static LayoutManager createMigLayout(String s, boolean flag, boolean flag1) {
        // The row gap is "r" (related) when flag is set, otherwise "u" (unrelated); filly is added
        // only when flag1 is set.
        return new MigLayout((new StringBuilder("wrap,fillx")).append(flag1 ? ",filly" : "").toString(), (new StringBuilder("[")).append(s != null ? s + "," : "").append("fill,grow]").toString(), (new StringBuilder("[]")).append(flag ? "r" : "u").append("[]").toString());
    }

    public static LayoutManager createInsetMigLayout(String s, boolean flag, boolean flag1) {
        // Same constraints as createMigLayout plus "ins 0", so the container has no inner margin.
        return new MigLayout((new StringBuilder("wrap,fillx")).append(flag1 ? ",filly" : "").append(",ins 0").toString(), (new StringBuilder("[")).append(s != null ? s + "," : "").append("fill,grow]").toString(), (new StringBuilder("[]")).append(flag ? "r" : "u").append("[]").toString());
    }
}
