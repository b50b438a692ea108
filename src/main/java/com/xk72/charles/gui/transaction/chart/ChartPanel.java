package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.UiStyler;
import com.xk72.charles.gui.lib.TableUtils;
import com.xk72.charles.gui.session.cache.ModelSelector;
import com.xk72.charles.gui.transaction.TransactionTab;
import com.xk72.charles.gui.transaction.lib.TransactionFileNameTableCellRenderer;
import com.xk72.charles.gui.transaction.lib.TransactionTableMouseListener;
import com.xk72.charles.model.ModelNode;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * The "Chart" tab of a session: timeline, sizes, durations and content types of the selected
 * transactions.
 */
public class ChartPanel implements TransactionTab {
    public ChartPanel(ModelSelector modelselector) {
        session = modelselector;
        // 3 is JTabbedPane.RIGHT, placing the tabs on the right side.
        tabs = new JTabbedPane(3);
        // Stores this instance on the tab pane so code holding only the component can get back to
        // it.
        tabs.putClientProperty("myClientProperty", this);
        UiStyler.style(tabs);
        ChartJTable$ThreeCol chartjtable$threecol;
        (chartjtable$threecol = new ChartJTable$ThreeCol(
                timelineModel = new ChartTimelineTableModel(), "ChartPanel.TIMELINE_TABLE_COLUMN_STATES")).getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        chartjtable$threecol.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer());
        // Each table gets the same table setup, and the three-column tables a mouse listener bound
        // to the session.
        TableUtils.setupTable(chartjtable$threecol, true);
        chartjtable$threecol.addMouseListener(new TransactionTableMouseListener(chartjtable$threecol, session));
        tabs.add(new JScrollPane(chartjtable$threecol), "Timeline");
        ChartJTable$ThreeCol chartjtable$threecol1;
        (chartjtable$threecol1 = new ChartJTable$ThreeCol(
                sizeModel = new ChartSizeTableModel(), "ChartPanel.SIZE_TABLE_COLUMN_STATES")).getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        // The size chart column uses a renderer built with 50, the types chart one with 70.
        chartjtable$threecol1.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer(50));
        TableUtils.setupTable(chartjtable$threecol1, true);
        chartjtable$threecol1.addMouseListener(new TransactionTableMouseListener(chartjtable$threecol1, session));
        tabs.add(new JScrollPane(chartjtable$threecol1), "Sizes");
        ChartJTable$ThreeCol chartjtable$threecol2;
        (chartjtable$threecol2 = new ChartJTable$ThreeCol(
                durationModel = new ChartDurationTableModel(), "ChartPanel.DURATION_TABLE_COLUMN_STATES")).getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        chartjtable$threecol2.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer());
        TableUtils.setupTable(chartjtable$threecol2, true);
        chartjtable$threecol2.addMouseListener(new TransactionTableMouseListener(chartjtable$threecol2, session));
        tabs.add(new JScrollPane(chartjtable$threecol2), "Duration");
        ChartJTable$TwoCol chartjtable$twocol;
        (chartjtable$twocol = new ChartJTable$TwoCol(
                typeModel = new ChartTypeTableModel(), "ChartPanel.TYPE_TABLE_COLUMN_STATES")).getColumnModel().getColumn(0).setCellRenderer(new MimeTypeTableCellRenderer());
        chartjtable$twocol.getColumnModel().getColumn(1).setCellRenderer(new DefaultChartTableCellRenderer(70));
        TableUtils.setupTable(chartjtable$twocol, true);
        tabs.add(new JScrollPane(chartjtable$twocol), "Types");
    }


    /**
     * Builds a new types table and model and adds another "Types" tab; the existing tab is not
     * removed, so each call adds one more.
     */
    public final void refreshTypesTab() {
        ChartJTable$TwoCol chartjtable$twocol;
        (chartjtable$twocol = new ChartJTable$TwoCol(
                typeModel = new ChartTypeTableModel(), "ChartPanel.TYPE_TABLE_COLUMN_STATES")).getColumnModel().getColumn(0).setCellRenderer(new MimeTypeTableCellRenderer());
        chartjtable$twocol.getColumnModel().getColumn(1).setCellRenderer(new DefaultChartTableCellRenderer(70));
        TableUtils.setupTable(chartjtable$twocol, true);
        tabs.add(new JScrollPane(chartjtable$twocol), "Types");
    }

    /**
     * Like refreshTypesTab, replaces durationModel and appends a further "Duration" tab.
     */
    public final void refreshDurationTab() {
        ChartJTable$ThreeCol chartjtable$threecol;
        (chartjtable$threecol = new ChartJTable$ThreeCol(
                durationModel = new ChartDurationTableModel(), "ChartPanel.DURATION_TABLE_COLUMN_STATES")).getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        chartjtable$threecol.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer());
        TableUtils.setupTable(chartjtable$threecol, true);
        chartjtable$threecol.addMouseListener(new TransactionTableMouseListener(chartjtable$threecol, session));
        tabs.add(new JScrollPane(chartjtable$threecol), "Duration");
    }

    public final void refreshSizesTab() {
        ChartJTable$ThreeCol chartjtable$threecol;
        (chartjtable$threecol = new ChartJTable$ThreeCol(
                sizeModel = new ChartSizeTableModel(), "ChartPanel.SIZE_TABLE_COLUMN_STATES")).getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        chartjtable$threecol.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer(50));
        TableUtils.setupTable(chartjtable$threecol, true);
        chartjtable$threecol.addMouseListener(new TransactionTableMouseListener(chartjtable$threecol, session));
        tabs.add(new JScrollPane(chartjtable$threecol), "Sizes");
    }

    public final void refreshTimelineTab() {
        ChartJTable$ThreeCol chartjtable$threecol;
        (chartjtable$threecol = new ChartJTable$ThreeCol(
                timelineModel = new ChartTimelineTableModel(), "ChartPanel.TIMELINE_TABLE_COLUMN_STATES")).getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        chartjtable$threecol.getColumnModel().getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer());
        TableUtils.setupTable(chartjtable$threecol, true);
        chartjtable$threecol.addMouseListener(new TransactionTableMouseListener(chartjtable$threecol, session));
        tabs.add(new JScrollPane(chartjtable$threecol), "Timeline");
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
