/*
 * Checks the row-editing helpers on a one-column string model. NumberedTableModel puts a 1-based #
 * column in front and moves rows, and the add, remove and up-down controls change the underlying
 * rows. A few formatting and chart helpers are checked as each test names.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import static org.junit.jupiter.api.Assertions.*;

class NumberedTableModelTest {

  /**
   * A minimal AbstractRowsTableModel over a mutable copy of the given rows; newRow supplies the
   * "new" value that the add controls insert.
   */
  static class Names extends AbstractRowsTableModel<String> {
    Names(String... rows) {
      super(new ArrayList<>(Arrays.asList(rows)));
    }

    public String newRow() {
      return "new";
    }

    public int getColumnCount() {
      return 1;
    }

    public Object getValueAt(int row, int column) {
      return rows.get(row);
    }
  }

  @Test
  void movedRowsStopAtTheEndsAndAreNumberedInTheirNewPlace() {
    Names names = new Names("a", "b", "c");
    NumberedTableModel<String> model = new NumberedTableModel<>(names);
    // Rows already at the top cannot move up, so the order stays the same and the returned new
    // positions equal the input.
    assertArrayEquals(new int[] {0, 1}, model.moveRows(new int[] {0, 1}, -1));
    assertEquals(List.of("a", "b", "c"), names.getRows());
    // Moving a and b down once swaps them with c: a,b,c becomes c,a,b, and the returned positions
    // are 1 and 2.
    assertArrayEquals(new int[] {1, 2}, model.moveRows(new int[] {0, 1}, 1));
    assertEquals(List.of("c", "a", "b"), names.getRows());
    // Row 2 is already last, so it stays at 2.
    assertArrayEquals(new int[] {2}, model.moveRows(new int[] {2}, 1));
    // Column 0 holds the row number counted from 1; column 1 shows the wrapped model's column 0.
    assertEquals(1, model.getValueAt(0, 0));
    assertEquals("c", model.getValueAt(0, 1));
    assertEquals("#", model.getColumnName(0));
    assertTrue(names.isDirty());
  }

  @Test
  void addAndRemoveButtonsChangeTheRowsUnderTheTable() {
    Names names = new Names("a", "b", "c");
    JTable table = new JTable(new NumberedTableModel<>(names));
    // Appends a newRow value, and the number column shows 4 for row 3.
    new AddRowListener(table, null, -1).actionPerformed(null);
    assertEquals(4, table.getRowCount());
    assertEquals(4, table.getValueAt(3, 0));
    table.getSelectionModel().setSelectionInterval(2, 3);
    // Removing the selected rows 2 and 3 leaves a and b, and the selection moves to row 1, the
    // last row left.
    new RemoveRowListener(table).actionPerformed(null);
    assertEquals(List.of("a", "b"), names.getRows());
    assertEquals(2, table.getRowCount());
    assertEquals(1, table.getSelectedRow());
  }

  @Test
  void tableHelpersLayOutTheirColumnsAndUpDownPanelsMoveRowsAndEditTheGivenColumn() {
    int[] laidOut = new int[1];
    JTable helped = new AddRemoveTableHelper<>(new NumberedTableModel<>(new Names("a")), t -> laidOut[0]++).getTable();
    helped.doLayout();
    assertEquals(1, laidOut[0]);
    assertEquals(helped.getColumnModel().getColumn(0).getPreferredWidth(), helped.getColumnModel().getColumn(0).getMaxWidth());
    JTable table = new JTable(new Names("a", "b") {
      public int getColumnCount() {
        return 2;
      }

      public boolean isCellEditable(int row, int column) {
        return true;
      }
    });
    JPanel panel = AddRemoveUpDownTableHelper.createUpDownPanel(table, 1);
    assertEquals(4, panel.getComponentCount());
    ((JButton) panel.getComponent(0)).doClick();
    assertEquals(1, table.getEditingColumn());
    table.getCellEditor().cancelCellEditing();
    table.changeSelection(1, 0, false, false);
    ((JButton) panel.getComponent(2)).doClick();
    assertEquals(List.of("b", "a", "new"), ((Names) table.getModel()).getRows());
  }

  @Test
  void fileFilterWithoutExtensionsStillHasADescription() {
    assertEquals("Session ()", new ExtensionFileFilter(null, "Session").getDescription());
  }

  @Test
  void transferRateInBitsCountsEightBitsAByte() {
    UserInterfaceConfiguration ui = CharlesContext.testInstance().getConfiguration().getUserInterfaceConfiguration();
    int units = ui.getUnitsSpeed();
    ui.setUnitsSpeed(1);
    try {
      ValueFormatter formatter = new ValueFormatter();
      assertEquals(formatter.formatTransferRate(1000F), formatter.formatTransferRate(1000, 1000));
    } finally {
      // Put back in finally so that later tests see the original setting.
      ui.setUnitsSpeed(units);
    }
  }

  @Test
  void refreshedChartTabTakesThePlaceOfTheOldOne() {
    CharlesContext.testInstance();
    FormUtils chart = new FormUtils(null);
    chart.refreshTypesTab();
    // Four tabs after the refresh show that the Types tab was replaced rather than added beside
    // the old one.
    assertEquals(4, chart.tabs.getTabCount());
    JScrollPane types = (JScrollPane) chart.tabs.getComponentAt(chart.tabs.indexOfTab("Types"));
    assertSame(chart.typeModel, ((JTable) types.getViewport().getView()).getModel());
  }
}
