/*
 * Two roles share this class: static helpers that build bold labels, titled borders, read-only
 * wrapping text areas and one-column MigLayout managers, and an instance that acts as a
 * TransactionTab titled "Chart" with four chart tables in a bottom-tab pane. The ModelSelector
 * constructor builds the Timeline, Sizes, Duration and Types tabs, each a ChartJTable over its own
 * model, and view pushes one node array into all four models. Each refresh method rebuilds one
 * table and model and swaps it into the tab found by its title, updating the public model field so
 * view reaches the table now shown.
 */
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
import java.awt.Font;
import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class FormUtils implements TransactionTab {
    /**
     * Leaves all instance fields null; view and getComponent work only on an instance built with a
     * ModelSelector.
     */
    public FormUtils() {
    }

    public static TitledBorder createTitledBorder(String title) {
        return new TitledBorder(title);
    }

    public static JLabel createBoldLabel(String text) {
        JLabel label = new JLabel(text);
        // deriveFont keeps the label's current font family and size and changes only the style.
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        return label;
    }

    public static JTextArea createTextArea(String text) {
        // 500 is the initial wrap width in pixels passed to MyJTextArea.
        return createSizedTextArea(text, 500);
    }

    public static JTextArea createSizedTextArea(String text, int width) {
        return styleTextArea(new MyJTextArea(text, width));
    }

    public static JTextArea createWrappedTextArea(String text) {
        return styleTextArea(new JTextArea(text));
    }

    public static JTextArea createReadOnlyTextArea(String text) {
        return styleTextArea(new JTextArea(text));
    }

    public static JTextArea createPlainTextArea(String text) {
        return styleTextArea(new JTextArea(text));
    }

    /**
     * Word wrapping on, not editable, no background of its own and not opaque, so the area reads
     * as a multi-line label over its container.
     */
    private static JTextArea styleTextArea(JTextArea textArea) {
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        textArea.setEditable(false);
        textArea.setBackground(null);
        textArea.setOpaque(false);
        return textArea;
    }

    /**
     * A text area that wraps its text at the given width until it is laid out wider or narrower.
     */
    static class MyJTextArea extends JTextArea {
        MyJTextArea(String text, int width) {
            super(text);
            // Giving the area a width before its first layout makes its wrapped lines, and so its
            // preferred height, be measured at that width; Short.MAX_VALUE only leaves the height
            // unbounded.
            setSize(width, Short.MAX_VALUE);
        }
    }

    /**
     * Filled variants pass fillY so the single column also stretches vertically; the others fill
     * horizontally only.
     */
    public static LayoutManager createFilledLayout() {
        return createMigLayout(null, false, true);
    }


    public static LayoutManager createWrapLayout() {
        return createMigLayout(null, false, false);
    }

    /**
     * Inset variants differ only by appending "ins 0", which sets the layout's outer insets to
     * zero.
     */
    public static LayoutManager createInsetLayout() {
        return createInsetMigLayout(null, false, false);
    }

    public static LayoutManager createInsetFilledLayout() {
        return createInsetMigLayout(null, false, true);
    }

    public static LayoutManager createWideLayout() {
        // "500lp" puts a 500 logical-pixel size ahead of fill,grow in the column constraint.
        return createMigLayout("500lp", false, false);
    }

    private static LayoutManager createColumnLayout(String columnConstraint) {
        return createMigLayout(columnConstraint, false, false);
    }

    private static LayoutManager createInsetLayoutAlt() {
        return createInsetMigLayout(null, false, false);
    }

    private static LayoutManager createColumnLayoutWithRows(String columnConstraint, boolean relatedGap) {
        return createMigLayout(columnConstraint, relatedGap, false);
    }

    /**
     * Produces layout "wrap,fillx,ins 0", columns "[fill,grow]" and rows "[]r[]".
     */
    public static LayoutManager createRowLayout(String columnConstraint, boolean relatedGap) {
        return createInsetMigLayout(null, true, false);
    }

    /**
     * Builds a one column MigLayout whose components wrap one per row. Example: columnConstraint
     * "500lp", relatedGap false, fillY true gives layout "wrap,fillx,filly", columns
     * "[500lp,fill,grow]", rows "[]u[]".
     */
    public static LayoutManager createMigLayout(String columnConstraint, boolean relatedGap, boolean fillY) {
        // The row gap is "r" (related) when relatedGap is set, otherwise "u" (unrelated); filly is
        // added only when fillY is set.
        return new MigLayout((new StringBuilder("wrap,fillx")).append(fillY ? ",filly" : "").toString(), (new StringBuilder("[")).append(columnConstraint != null ? columnConstraint + "," : "").append("fill,grow]").toString(), (new StringBuilder("[]")).append(relatedGap ? "r" : "u").append("[]").toString());
    }

    /**
     * Same strings as createMigLayout with ",ins 0" appended to the layout constraints; for
     * example null, false, true gives "wrap,fillx,filly,ins 0", "[fill,grow]" and "[]u[]".
     */
    public static LayoutManager createInsetMigLayout(String columnConstraint, boolean relatedGap, boolean fillY) {
        return new MigLayout((new StringBuilder("wrap,fillx")).append(fillY ? ",filly" : "").append(",ins 0").toString(), (new StringBuilder("[")).append(columnConstraint != null ? columnConstraint + "," : "").append("fill,grow]").toString(), (new StringBuilder("[]")).append(relatedGap ? "r" : "u").append("[]").toString());
    }

    /**
     * Builds the four chart tabs in a fixed order; each table gets its own column-state key
     * string, a file name renderer and a chart renderer, the shared setupTable call, and, for all
     * but Types, a mouse listener bound to the session.
     */
    public FormUtils(ModelSelector selector) {
        // session has to be assigned before the tables are built, because each
        // TransactionTableMouseListener is handed it here.
        session = selector;
        // JTabbedPane.BOTTOM places the tabs below the tables.
        tabs = new JTabbedPane(JTabbedPane.BOTTOM);
        // Anyone holding only the tab pane can fetch this instance through getClientProperty with
        // the same key.
        tabs.putClientProperty("myClientProperty", this);
        UiStyler.configureTabPane(tabs);
        // The model is assigned to its field inside the constructor call, so the field and the
        // table share one model instance.
        ChartJTable.ThreeCol timelineTable = new ChartJTable.ThreeCol(
                timelineModel = new ChartTimelineTableModel(), "ChartPanel.TIMELINE_TABLE_COLUMN_STATES");
        // Column indexes are positions at creation time: column 1 gets the file name renderer,
        // column 2 the chart renderer, and column 0 keeps the table's default.
        timelineTable.getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        timelineTable.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer());
        TableUtils.setupTable(timelineTable, true);
        timelineTable.addMouseListener(new TransactionTableMouseListener(timelineTable, session));
        tabs.add(new JScrollPane(timelineTable), "Timeline");
        ChartJTable.ThreeCol sizeTable = new ChartJTable.ThreeCol(
                sizeModel = new ChartSizeTableModel(), "ChartPanel.SIZE_TABLE_COLUMN_STATES");
        sizeTable.getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        // Sizes passes 50 to its chart renderer where Timeline and Duration use the no-argument
        // form; Types below passes 70.
        sizeTable.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer(50));
        TableUtils.setupTable(sizeTable, true);
        sizeTable.addMouseListener(new TransactionTableMouseListener(sizeTable, session));
        tabs.add(new JScrollPane(sizeTable), "Sizes");
        ChartJTable.ThreeCol durationTable = new ChartJTable.ThreeCol(
                durationModel = new ChartDurationTableModel(), "ChartPanel.DURATION_TABLE_COLUMN_STATES");
        durationTable.getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        durationTable.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer());
        TableUtils.setupTable(durationTable, true);
        durationTable.addMouseListener(new TransactionTableMouseListener(durationTable, session));
        tabs.add(new JScrollPane(durationTable), "Duration");
        ChartJTable.TwoCol typeTable = new ChartJTable.TwoCol(
                typeModel = new ChartTypeTableModel(), "ChartPanel.TYPE_TABLE_COLUMN_STATES");
        // The two-column type table renders its first column with the MIME type renderer and,
        // unlike the other three, gets no TransactionTableMouseListener.
        typeTable.getColumnModel().getColumn(0).setCellRenderer(new MimeTypeTableCellRenderer());
        typeTable.getColumnModel().getColumn(1).setCellRenderer(new DefaultChartTableCellRenderer(70));
        TableUtils.setupTable(typeTable, true);
        tabs.add(new JScrollPane(typeTable), "Types");
    }


    /**
     * Builds a new types table and model and puts it in place of the one in the "Types" tab.
     */
    public final void refreshTypesTab() {
        ChartJTable.TwoCol typeTable = new ChartJTable.TwoCol(
                typeModel = new ChartTypeTableModel(), "ChartPanel.TYPE_TABLE_COLUMN_STATES");
        typeTable.getColumnModel().getColumn(0).setCellRenderer(new MimeTypeTableCellRenderer());
        typeTable.getColumnModel().getColumn(1).setCellRenderer(new DefaultChartTableCellRenderer(70));
        TableUtils.setupTable(typeTable, true);
        // The tab is found by title, so it depends on the "Types" title from the constructor; if
        // no tab has that title, indexOfTab returns -1 and setComponentAt throws.
        tabs.setComponentAt(tabs.indexOfTab("Types"), new JScrollPane(typeTable));
    }

    /**
     * Like refreshTypesTab, replaces durationModel and the table in the "Duration" tab.
     */
    public final void refreshDurationTab() {
        ChartJTable.ThreeCol durationTable = new ChartJTable.ThreeCol(
                durationModel = new ChartDurationTableModel(), "ChartPanel.DURATION_TABLE_COLUMN_STATES");
        durationTable.getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        durationTable.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer());
        TableUtils.setupTable(durationTable, true);
        durationTable.addMouseListener(new TransactionTableMouseListener(durationTable, session));
        tabs.setComponentAt(tabs.indexOfTab("Duration"), new JScrollPane(durationTable));
    }

    /**
     * Repeats the constructor's Sizes block, including the renderer argument 50, but swaps the new
     * scroll pane into the existing tab instead of adding a tab.
     */
    public final void refreshSizesTab() {
        ChartJTable.ThreeCol sizeTable = new ChartJTable.ThreeCol(
                sizeModel = new ChartSizeTableModel(), "ChartPanel.SIZE_TABLE_COLUMN_STATES");
        sizeTable.getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        sizeTable.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer(50));
        TableUtils.setupTable(sizeTable, true);
        sizeTable.addMouseListener(new TransactionTableMouseListener(sizeTable, session));
        tabs.setComponentAt(tabs.indexOfTab("Sizes"), new JScrollPane(sizeTable));
    }

    /**
     * Repeats the constructor's Timeline block and swaps the result into the existing "Timeline"
     * tab.
     */
    public final void refreshTimelineTab() {
        ChartJTable.ThreeCol timelineTable = new ChartJTable.ThreeCol(
                timelineModel = new ChartTimelineTableModel(), "ChartPanel.TIMELINE_TABLE_COLUMN_STATES");
        timelineTable.getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        timelineTable.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer());
        TableUtils.setupTable(timelineTable, true);
        timelineTable.addMouseListener(new TransactionTableMouseListener(timelineTable, session));
        tabs.setComponentAt(tabs.indexOfTab("Timeline"), new JScrollPane(timelineTable));
    }

    @Override
    public Component getComponent() {
        return tabs;
    }

    @Override
    public void view(ModelNode[] nodes) {
        // All four models receive the same array; a refresh method creates a model without
        // replaying earlier nodes, so a rebuilt tab shows only what its new model starts with
        // until the next view call.
        timelineModel.view(nodes);
        sizeModel.view(nodes);
        durationModel.view(nodes);
        typeModel.view(nodes);
    }


    /**
     * Public and reassigned by the refresh methods, so a reference read earlier can point to a
     * model that is no longer shown.
     */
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
