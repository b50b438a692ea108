package com.xk72.charles.gui.lib;

import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.net.Location;
import com.xk72.net.LocationMatch;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * A table of location patterns, each with a tick that turns it on or off; Add and a double click
 * open a location form.
 */
public class LocationsTableHelper extends AddRemoveTableHelper<LocationMatch> {

	public LocationsTableHelper() {
		this(new ArrayList<LocationMatch>(), true, true);
	}

	/**
	 * showPath and showProtocol choose the location fields that the form offers.
	 */
	public LocationsTableHelper(List<LocationMatch> rows, boolean showPath, boolean showProtocol) {
		super(new LocationsTableModel(rows));
		// The editor's dialog is placed relative to this helper's table.
		setRowEditor(new LocationEditor(getTable(), showPath, showProtocol));
	}

	static class LocationsTableModel extends AbstractRowsTableModel<LocationMatch> {
		LocationsTableModel(List<LocationMatch> rows) {
			super(rows);
		}

		public LocationMatch newRow() {
			return new DefaultLocationMatch(new Location());
		}

		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			// The tick column has an empty header.
			return column == 0 ? "" : "Location";
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return column == 0 ? Boolean.class : String.class;
		}

		public Object getValueAt(int row, int column) {
			LocationMatch match = rows.get(row);
			// String.valueOf turns a null location into the text "null" rather than throwing.
			return column == 0 ? Boolean.valueOf(match.isEnabled()) : String.valueOf(match.getLocation());
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return column == 0;
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			// Any value other than Boolean.TRUE, including null, unticks the row.
			rows.get(row).setEnabled(Boolean.TRUE.equals(value));
			setDirty();
			fireTableCellUpdated(row, column);
		}
	}

	static class LocationEditor extends AbstractSettingsFormPanel<LocationMatch> {
		private final LocationFormPanel form;
		private LocationMatch value;

		LocationEditor(Component parent, boolean showPath, boolean showProtocol) {
			super("Edit Location", parent);
			setLayout(FormUtils.createMigLayout(null, false, false));
			form = new LocationFormPanel(null, showPath, showProtocol);
			add(form.getPanel());
		}

		public LocationMatch getValue() {
			return value;
		}

		public void setValue(LocationMatch value) {
			this.value = value;
			// value must not be null. newRow gives a match around an empty Location.
			form.setLocation(value.getLocation());
		}

		/**
		 * The edited pattern becomes a new row that keeps the tick of the old one.
		 */
		public boolean save() {
			// A new object is made, so the row held by the model is left unchanged until the
			// change listener puts this one in its place.
			LocationMatch match = new DefaultLocationMatch(form.getLocation());
			match.setEnabled(value.isEnabled());
			value = match;
			return true;
		}
	}
}
