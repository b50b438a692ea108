package com.xk72.charles.gui.lib;

import com.xk72.charles.gui.UiStyler;
import com.xk72.charles.gui.session.cache.ModelSelector;
import com.xk72.charles.gui.transaction.TransactionTab;
import com.xk72.charles.gui.transaction.chart.ChartDurationTableModel;
import com.xk72.charles.gui.transaction.chart.ChartJTable;
import com.xk72.charles.gui.transaction.chart.ChartSizeTableModel;
import com.xk72.charles.gui.transaction.chart.ChartTimelineTableModel;
import com.xk72.charles.gui.transaction.chart.ChartTypeTableModel;
import com.xk72.charles.gui.transaction.chart.DefaultChartTableCellRenderer;
import com.xk72.charles.gui.transaction.chart.MimeTypeTableCellRenderer;
import com.xk72.charles.gui.transaction.lib.TransactionFileNameTableCellRenderer;
import com.xk72.charles.gui.transaction.lib.TransactionTableMouseListener;
import com.xk72.charles.model.ModelNode;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class FormUtils implements TransactionTab {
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

    public FormUtils(ModelSelector modelselector) {
        session = modelselector;
        // 3 is JTabbedPane.BOTTOM, placing the tabs below the tables.
        tabs = new JTabbedPane(3);
        // Stores this instance on the tab pane so code holding only the component can get back to
        // it.
        tabs.putClientProperty("myClientProperty", this);
        UiStyler.configureTabPane(tabs);
        ChartJTable.ThreeCol chartjtable$threecol;
        (chartjtable$threecol = new ChartJTable.ThreeCol(
                timelineModel = new ChartTimelineTableModel(), "ChartPanel.TIMELINE_TABLE_COLUMN_STATES")).getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        chartjtable$threecol.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer());
        // Each table gets the same table setup, and the three-column tables a mouse listener bound
        // to the session.
        TableUtils.setupTable(chartjtable$threecol, true);
        chartjtable$threecol.addMouseListener(new TransactionTableMouseListener(chartjtable$threecol, session));
        tabs.add(new JScrollPane(chartjtable$threecol), "Timeline");
        ChartJTable.ThreeCol chartjtable$threecol1;
        (chartjtable$threecol1 = new ChartJTable.ThreeCol(
                sizeModel = new ChartSizeTableModel(), "ChartPanel.SIZE_TABLE_COLUMN_STATES")).getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        // The size chart column uses a renderer built with 50, the types chart one with 70.
        chartjtable$threecol1.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer(50));
        TableUtils.setupTable(chartjtable$threecol1, true);
        chartjtable$threecol1.addMouseListener(new TransactionTableMouseListener(chartjtable$threecol1, session));
        tabs.add(new JScrollPane(chartjtable$threecol1), "Sizes");
        ChartJTable.ThreeCol chartjtable$threecol2;
        (chartjtable$threecol2 = new ChartJTable.ThreeCol(
                durationModel = new ChartDurationTableModel(), "ChartPanel.DURATION_TABLE_COLUMN_STATES")).getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        chartjtable$threecol2.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer());
        TableUtils.setupTable(chartjtable$threecol2, true);
        chartjtable$threecol2.addMouseListener(new TransactionTableMouseListener(chartjtable$threecol2, session));
        tabs.add(new JScrollPane(chartjtable$threecol2), "Duration");
        ChartJTable.TwoCol chartjtable$twocol;
        (chartjtable$twocol = new ChartJTable.TwoCol(
                typeModel = new ChartTypeTableModel(), "ChartPanel.TYPE_TABLE_COLUMN_STATES")).getColumnModel().getColumn(0).setCellRenderer(new MimeTypeTableCellRenderer());
        chartjtable$twocol.getColumnModel().getColumn(1).setCellRenderer(new DefaultChartTableCellRenderer(70));
        TableUtils.setupTable(chartjtable$twocol, true);
        tabs.add(new JScrollPane(chartjtable$twocol), "Types");
    }


    /**
     * Builds a new types table and model and puts it in place of the one in the "Types" tab.
     */
    public final void refreshTypesTab() {
        ChartJTable.TwoCol chartjtable$twocol;
        (chartjtable$twocol = new ChartJTable.TwoCol(
                typeModel = new ChartTypeTableModel(), "ChartPanel.TYPE_TABLE_COLUMN_STATES")).getColumnModel().getColumn(0).setCellRenderer(new MimeTypeTableCellRenderer());
        chartjtable$twocol.getColumnModel().getColumn(1).setCellRenderer(new DefaultChartTableCellRenderer(70));
        TableUtils.setupTable(chartjtable$twocol, true);
        tabs.setComponentAt(tabs.indexOfTab("Types"), new JScrollPane(chartjtable$twocol));
    }

    /**
     * Like refreshTypesTab, replaces durationModel and the table in the "Duration" tab.
     */
    public final void refreshDurationTab() {
        ChartJTable.ThreeCol chartjtable$threecol;
        (chartjtable$threecol = new ChartJTable.ThreeCol(
                durationModel = new ChartDurationTableModel(), "ChartPanel.DURATION_TABLE_COLUMN_STATES")).getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        chartjtable$threecol.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer());
        TableUtils.setupTable(chartjtable$threecol, true);
        chartjtable$threecol.addMouseListener(new TransactionTableMouseListener(chartjtable$threecol, session));
        tabs.setComponentAt(tabs.indexOfTab("Duration"), new JScrollPane(chartjtable$threecol));
    }

    public final void refreshSizesTab() {
        ChartJTable.ThreeCol chartjtable$threecol;
        (chartjtable$threecol = new ChartJTable.ThreeCol(
                sizeModel = new ChartSizeTableModel(), "ChartPanel.SIZE_TABLE_COLUMN_STATES")).getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        chartjtable$threecol.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer(50));
        TableUtils.setupTable(chartjtable$threecol, true);
        chartjtable$threecol.addMouseListener(new TransactionTableMouseListener(chartjtable$threecol, session));
        tabs.setComponentAt(tabs.indexOfTab("Sizes"), new JScrollPane(chartjtable$threecol));
    }

    public final void refreshTimelineTab() {
        ChartJTable.ThreeCol chartjtable$threecol;
        (chartjtable$threecol = new ChartJTable.ThreeCol(
                timelineModel = new ChartTimelineTableModel(), "ChartPanel.TIMELINE_TABLE_COLUMN_STATES")).getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        chartjtable$threecol.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer());
        TableUtils.setupTable(chartjtable$threecol, true);
        chartjtable$threecol.addMouseListener(new TransactionTableMouseListener(chartjtable$threecol, session));
        tabs.setComponentAt(tabs.indexOfTab("Timeline"), new JScrollPane(chartjtable$threecol));
    }

    @Override
    public Component getComponent() {
        return tabs;
    }

    @Override
    public void view(ModelNode amodelnode[]) {
        timelineModel.view(amodelnode);
        sizeModel.view(amodelnode);
        durationModel.view(amodelnode);
        typeModel.view(amodelnode);
    }


    public ChartTimelineTableModel timelineModel;
    public ChartSizeTableModel sizeModel;
    public ChartDurationTableModel durationModel;
    public ChartTypeTableModel typeModel;
    public JTabbedPane tabs;
    public ModelSelector session;

    @Override
    public void onDeselected() {
    }

    @Override
    public String getTitle() {
        return "Chart";
    }

    @Override
    public boolean canDisplay() {
        return true;
    }



}
