/*
 * Supplies the rows of a session sequence table, one per node in a shared list, and computes each
 * cell from the node's transaction. getValueAt looks the column name up by index and compares it
 * by reference to pick the content, returning null for an empty cell.
 */
package com.xk72.charles.gui.session.tables;

import com.xk72.charles.gui.lib.ValueFormatter;
import com.xk72.charles.gui.session.TransactionInfo;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.WrappedNode;
import com.xk72.charles.validator.TransactionTimings;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SessionSequenceTableModel extends AbstractTableModel {

	// column names of the sequence table

	private static String infoColumn = "Info";

	private static final String statusColumn = "Status";

	private static final String sizeColumn = "Size";

	private static final String durationColumn = "Duration";

	private static final String pathColumn = "Path";

	private static final String hostColumn = "Host";

	private static final String methodColumn = "Mthd";

	private static final String responseCodeColumn = "RC";

	private static final String blankColumn = " ";

	private static final String[] columnNames = {blankColumn, responseCodeColumn, methodColumn, hostColumn, pathColumn, durationColumn, sizeColumn, statusColumn, infoColumn};

	private final List<ModelNode> modelNodes;

	private final ValueFormatter formatter = new ValueFormatter();

	SessionSequenceTableModel(List<ModelNode> modelNodes) {
		this.modelNodes = modelNodes;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
			// Column 0 reports ModelNode so a renderer registered for that class, such as the icon
			// renderer, draws it.
			case 0: return ModelNode.class;
			default: return String.class;
        }
	}

	@Override
	public String getColumnName(int index) {
		return columnNames[index];
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		return modelNodes.size();
	}

	/**
	 * Plain transactions are used as they are and wrapped nodes give their source; any other node
	 * type throws ClassCastException.
	 */
	private static Transaction toTransaction(ModelNode modelNode) {
		if (modelNode instanceof Transaction) return (Transaction)modelNode;
		if (modelNode instanceof WrappedNode) return ((WrappedNode)modelNode).getSource();
		throw new ClassCastException("ModelNode is not acceptable");
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		ModelNode modelNode = modelNodes.get(rowIndex);
		// Index -1 is not a real column; it returns the row's node before the conversion that
		// could throw.
		if (columnIndex == -1) return modelNode;
		Transaction transaction = toTransaction(modelNode);
		String columnName = columnNames[columnIndex];
		Long duration;
		long size;
		// Comparing with == works because columnName is taken from columnNames, which holds the
		// same String objects as these fields.
		if (columnName == blankColumn) {
			return modelNode;
		} else if (columnName == responseCodeColumn) {
			int responseStatus;
			// A status of zero or less falls through to the final null, leaving the cell empty.
			if ((responseStatus = transaction.getResponseStatus()) > 0) {
                return responseStatus + "";
            }
		} else if (columnName == methodColumn) {
			return transaction.getMethod();
		} else if (columnName == hostColumn) {
			if (transaction.getHost() == null) return "";
			// For example host example.com with port 8080 gives example.com:8080, while port -1
			// gives just example.com.
			if (transaction.getPort() != -1) return transaction.getHost() + ":" + transaction.getPort();
			return transaction.getHost();
		} else if (columnName == pathColumn) {
			return transaction.getFile();
		} else if (columnName == durationColumn && (duration = TransactionTimings.getDuration(transaction, null)) != null) {
			return " " + duration + " ms";
		} else if (columnName == sizeColumn && (size= transaction.getTotalRequestSize() + transaction.getTotalResponseSize()) > 0) {
			return formatter.formatBytes(size);
		} else if (columnName == statusColumn) {
            if (modelNode instanceof EditableTransaction) {
                return "Editing";
            } else {
		        return Transaction.getStatusName(transaction.getStatus());
            }
		} else if (columnName == infoColumn) {
			return TransactionInfo.getInfo(transaction);
		}
		return null;
	}
}
