/*
 * Builds a panel around a JTable over a RowTableModel, with Add and Remove buttons, an optional
 * description note above the table and an optional titled border. It also offers static helpers
 * that build modal dialogs, place them on screen and bind keys that dispose them. Callers set the
 * description, border title, row height, edit column and row editor first, then call getPanel,
 * which builds the panel once and keeps it, so setter calls made later do not change it. The
 * table, model, row editor and edit column are read directly by the listener classes that
 * buildPanel and buildButtons install.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.NoCharlesFrameException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class AddRemoveTableHelper<T> {
	/**
	 * Minimum height of the table's layout row in MigLayout "lp" units; with 150 the row
	 * constraint becomes "[150lp:100%,grow]".
	 */
	private static final int DEFAULT_ROW_HEIGHT = 150;

	/**
	 * These protected fields are read directly by RowDoubleClickListener,
	 * SelectRowsOnInsertListener and TableHeaderMouseAdapter, not through the getters.
	 */
	protected JTable table;
	protected RowTableModel<T> model;
	private String borderTitle;
	private String description;
	private int rowHeight;
	/**
	 * Starts at 0 because it is never initialised; when there is no row editor, Add starts editing
	 * the new row in this column, and -1 skips editing.
	 */
	protected int editColumn;
	/**
	 * Null until getPanel first builds it; replaced by the bordered wrapper when a border title is
	 * set.
	 */
	private JPanel panel;
	private JPanel buttonPanel;
	/**
	 * Only created when the description is non-empty at build time, which is why setEnabled checks
	 * it for null.
	 */
	private JTextArea noteArea;
	/**
	 * Only takes effect if set before the panel is built: Add then passes new rows to it, and a
	 * double-click opens the clicked row in it.
	 */
	protected RowEditor<T> rowEditor;

	public AddRemoveTableHelper(final RowTableModel<T> model) {
		this(model, null);
	}

	/**
	 * The layout may be null, in which case the table sizes its columns only through its own
	 * doLayout.
	 */
	public AddRemoveTableHelper(final RowTableModel<T> model, final TableLayout layout) {
		rowHeight = DEFAULT_ROW_HEIGHT;
		this.model = model;
		// The anonymous JTable greys its background when disabled.
		table = new JTable(model) {
			@Override
			public void setEnabled(final boolean enabled) {
				super.setEnabled(enabled);
				setBackground(enabled ? Color.white : Color.lightGray);
			}

			// The "#" column of a numbered model is kept narrow, then the layout sizes the rest.
			@Override
			public void doLayout() {
				if (model instanceof NumberedTableModel) {
					// Both the preferred and the maximum width are set, so the column cannot grow
					// when the table widens; the width is recomputed on every layout pass.
					int width = ColumnLayoutUtils.getColumnWidth(this, 0) + 15;
					getColumnModel().getColumn(0).setPreferredWidth(width);
					getColumnModel().getColumn(0).setMaxWidth(width);
				}
				if (layout != null) {
					layout.layout(this);
				}
				// The superclass runs last so that it spreads the table width using the column
				// sizes set above.
				super.doLayout();
			}
		};
		// The header listener casts the model to NumberedTableModel, so it is added only when that
		// cast holds.
		if (model instanceof NumberedTableModel) {
			table.getTableHeader().addMouseListener(new TableHeaderMouseAdapter(this, model));
		}
	}

	/**
	 * The table fires an "enabled" property change, which updates the buttons; clearing the
	 * selection afterwards makes the selection listeners turn Remove off.
	 */
	public final void setEnabled(final boolean enabled) {
		table.setEnabled(enabled);
		table.getSelectionModel().clearSelection();
		if (noteArea != null) {
			noteArea.setEnabled(enabled);
		}
	}

	/**
	 * Installs listeners and builds components, so getPanel calls it only once; the layout has
	 * three rows (note, table, buttons) or two without a note, e.g. "[][150lp:100%,grow][]" versus
	 * "[150lp:100%,grow][]".
	 */
	private void buildPanel() {
		ColumnLayoutUtils.sizeColumns(table);
		ColumnLayoutUtils.setColumnsResizable(table, true);

		TableColumnSupport.configureColumnClass(table, String.class);
		TableColumnSupport.configureColumnClass(table, Boolean.class);
		TableColumnSupport.configureColumnClass(table, Integer.class);

		TableColumnSupport.configureTable(table);

		// RowDoubleClickListener calls the row editor without a null check, so it is attached only
		// when an editor is set.
		if (rowEditor != null) {
			table.addMouseListener(new RowDoubleClickListener(this));
		}
		// Selects every row the model inserts, whichever code added it.
		model.addTableModelListener(new SelectRowsOnInsertListener(this));

		boolean hasDescription = description != null && description.length() > 0;
		String layoutDesc =
			(hasDescription ? "[]" : "") + "[" + rowHeight + "lp:100%,grow][]";

		panel = new JPanel(new MigLayout("wrap,fill,ins 0", "[fill,grow]", layoutDesc));

		if (hasDescription) {
			noteArea = FormUtils.createSizedTextArea(description, 500);
			// The note starts in the table's current enabled state; setEnabled keeps them matched
			// afterwards.
			noteArea.setEnabled(table.isEnabled());
			panel.add(noteArea);
		}
		JScrollPane scrollPane = new JScrollPane(table);
		// The scroll pane's minimum width is the table's preferred width and it grows to fill the
		// panel.
		panel.add(scrollPane, "grow, width " + table.getPreferredSize().width + "px:100%");

		buttonPanel = createButtonPanel();
		panel.add(buttonPanel);

		// The field is swapped for the wrapper, so getPanel returns the bordered panel.
		if (borderTitle != null) {
			JPanel borderPanel = new JPanel(FormUtils.createMigLayout(null, false, false));
			borderPanel.setBorder(FormUtils.createTitledBorder(borderTitle));
			borderPanel.add(panel);
			panel = borderPanel;
		}
	}

	/**
	 * Override hook, called once from buildPanel; it reads rowEditor and editColumn at that
	 * moment.
	 */
	protected JPanel createButtonPanel() {
		return buildButtons(table, rowEditor, editColumn);
	}

	/**
	 * Static so that a button row can be built for any table whose model is a RowTableModel
	 * without a helper instance; Add starts disabled if the table is, and Remove starts disabled
	 * until a row is selected.
	 */
	static <T> JPanel buildButtons(final JTable table, final RowEditor<T> rowEditor, final int editColumn) {
		final JButton addButton = new JButton("Add");
		addButton.addActionListener(new AddRowListener(table, rowEditor, editColumn));

		final JButton removeButton = new JButton("Remove");
		removeButton.addActionListener(new RemoveRowListener(table));

		if (!table.isEnabled()) {
			addButton.setEnabled(false);
		}

		removeButton.setEnabled(false);
		table.getSelectionModel().addListSelectionListener(new RemoveButtonEnabler(table, removeButton));

		table.addPropertyChangeListener("enabled", new EnabledPropertyListener(addButton, table, removeButton));

		// "[center]" centres the buttons, "split" lets the buttons that follow share Add's cell,
		// and "wmin button" gives each one MigLayout's button minimum width.
		JPanel buttonRowPanel = new JPanel(new MigLayout("fill,ins 0", "[center]"));
		buttonRowPanel.add(addButton, "split,wmin button");
		buttonRowPanel.add(removeButton, "wmin button");

		return buttonRowPanel;
	}

	public final JTable getTable() {
		return table;
	}

	private String getDescription() {
		return description;
	}

	public final void setDescription(final String description) {
		this.description = description;
	}

	private String getBorderTitle() {
		return borderTitle;
	}

	public final void setBorderTitle(final String borderTitle) {
		this.borderTitle = borderTitle;
	}

	private int getRowHeight() {
		return rowHeight;
	}

	public final void setRowHeight(final int rowHeight) {
		this.rowHeight = rowHeight;
	}

	private int getEditColumn() {
		return editColumn;
	}

	public final void setEditColumn(final int editColumn) {
		this.editColumn = editColumn;
	}

	public final RowTableModel<T> getModel() {
		return model;
	}

	/**
	 * Builds lazily on the first call; the same panel object is returned on every later call.
	 */
	public final JPanel getPanel() {
		if (panel == null) {
			buildPanel();
		}
		return panel;
	}

	private RowEditor<T> getRowEditor() {
		return rowEditor;
	}

	public final void setRowEditor(final RowEditor<T> rowEditor) {
		this.rowEditor = rowEditor;
	}

	/**
	 * Every field keeps its default here, so table and model are null and rowHeight is 0.
	 */
	public AddRemoveTableHelper() {
	}

	public static JDialog showDialog(final String title, final Component panel, final ActionListener okAction, final Component owner) {
		return showDialog(title, panel, null, okAction, owner);
	}

	/**
	 * The dialog is modal, so setVisible blocks until it closes. Cancel and Escape dispose it; OK,
	 * or Enter through the default button, runs okAction and then disposes it. The "tag ok" and
	 * "tag cancel" constraints let MigLayout order the two buttons.
	 */
	public static JDialog showDialog(final String title, final Component panel, final Component focused, final ActionListener okAction, final Component owner) {
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(FormUtils.createMigLayout(null, false, true));

		JPanel dialogPanel = new JPanel(FormUtils.createInsetMigLayout(null, false, false));
		dialogPanel.add(panel);
		contentPanel.add(dialogPanel, "grow");

		JPanel okCancelRow = new JPanel(FormUtils.createInsetMigLayout(null, false, false));
		final JButton cancelButton = new JButton("Cancel");
		cancelButton.setRequestFocusEnabled(true);
		okCancelRow.add(cancelButton, "tag cancel,split");
		JButton okButton = new JButton("OK");
		okButton.setRequestFocusEnabled(true);
		okCancelRow.add(okButton, "tag ok");
		contentPanel.add(okCancelRow);

		JDialog dialog = createDialog(title, contentPanel, owner, null);
		dialog.getRootPane().setDefaultButton(okButton);
		cancelButton.addActionListener(new DisposeDialogListener(dialog));
		okButton.addActionListener(new CloseAfterActionListener(okAction, dialog));

		bindDisposeKeys(new KeyStroke[] {KeyStroke.getKeyStroke("ESCAPE")}, dialog);

		if (focused != null) {
			focused.requestFocusInWindow();
		}
		dialog.setVisible(true);
		return dialog;
	}

	/**
	 * No OK action here: Escape and Enter both just dispose the dialog.
	 */
	public static void showDialogAt(final Component panel, final Component owner, final Point location) {
		JDialog dialog = createDialog(null, panel, owner, location);
		bindEscapeAndEnter(dialog);
		dialog.setVisible(true);
	}

	public static void showDialogAt(final String title, final Component panel, final Component owner, final Point location) {
		JDialog dialog = createDialog(title, panel, owner, location);
		bindEscapeAndEnter(dialog);
		dialog.setVisible(true);
	}

	/**
	 * The owner window comes from the owner component, or from the main frame when owner is null;
	 * a missing frame is ignored. A window that is not a Frame is dropped, leaving the dialog
	 * without an owner. The target point is the dialog's centre, by default the owner's centre.
	 */
	static JDialog createDialog(final String title, final Component panel, final Component owner, Point location) {
		Window w = null;
		if (owner != null) {
			w = SwingUtilities.getWindowAncestor(owner);
		} else {
			try {
				w = CharlesFrame.getFrame();
			} catch (NoCharlesFrameException e) {
			}
		}

		Frame ownerFrame = null;
		if (w != null && w instanceof Frame) {
			ownerFrame = (Frame) w;
		}
		JDialog dialog = new JDialog(ownerFrame, title, true);
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(panel, BorderLayout.CENTER);
		// Packing comes before placement because the centring uses the dialog's packed width and
		// height.
		dialog.pack();

		if (location == null && owner != null) {
			// For a 400x300 owner this gives (200,150), in the owner's own coordinates until it is
			// converted to screen coordinates below.
			location = new Point(owner.getWidth() / 2, owner.getHeight() / 2);
		}
		if (location != null) {
			Point translatedLocation = new Point(location);
			if (owner != null) {
				SwingUtilities.convertPointToScreen(translatedLocation, owner);
			}
			int offset = 50;
			// Shifts from the centre to the top-left corner, so a 200x100 dialog moves by
			// (-100,-50).
			translatedLocation.translate(-(dialog.getWidth() / 2), -(dialog.getHeight() / 2));
			Rectangle screenBounds = CharlesFrame.getScreenBounds();

			// Walk up the parents until the centred dialog lands well inside the screen
			Component bound = owner != null ? owner.getParent() : null;
			// Only the top-left corner is tested against the screen inset by 50 on each side; each
			// failed test re-centres on the next ancestor up.
			while (!insetRectangle(screenBounds, offset, offset, offset, offset).contains(translatedLocation) && bound != null) {
				translatedLocation = new Point(bound.getWidth() / 2, bound.getHeight() / 2);
				SwingUtilities.convertPointToScreen(translatedLocation, bound);
				translatedLocation.translate(-(dialog.getWidth() / 2), -(dialog.getHeight() / 2));
				bound = bound.getParent();
			}

			// If no ancestor gives a point inside the inset screen, setLocation is skipped and the
			// dialog keeps its default position.
			if (insetRectangle(screenBounds, offset, offset, offset, offset).contains(translatedLocation)) {
				dialog.setLocation(translatedLocation);
			}
		}
		// Makes the window's close button dispose the dialog rather than only hide it.
		setDisposeOnClose(dialog);
		return dialog;
	}

	/**
	 * With every offset 50, a 1920x1080 screen at (0,0) becomes (50,50,1820,980).
	 */
	private static Rectangle insetRectangle(Rectangle r, int topOffset, int leftOffset, int bottomOffset, int rightOffset) {
		return new Rectangle(r.x + topOffset, r.y + leftOffset, r.width - bottomOffset - leftOffset, r.height - rightOffset - topOffset);
	}

	public static void setDisposeOnClose(JDialog dialog) {
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}

	/**
	 * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the keys work whichever component in the dialog has
	 * focus; all keys share the single "dispose" action entry.
	 */
	public static void bindDisposeKeys(KeyStroke[] keys, JDialog dialog) {
		for (KeyStroke key : keys) {
			dialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(key, "dispose");
		}
		dialog.getRootPane().getActionMap().put("dispose", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
	}

	public static void bindEscape(JDialog dialog) {
		bindDisposeKeys(new KeyStroke[] {KeyStroke.getKeyStroke("ESCAPE")}, dialog);
	}

	public static void bindEscapeAndEnter(JDialog dialog) {
		bindDisposeKeys(new KeyStroke[] {KeyStroke.getKeyStroke("ESCAPE"), KeyStroke.getKeyStroke("ENTER")}, dialog);
	}
}
