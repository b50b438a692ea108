/*
 * Tree-table editor for protobuf bodies, where scalar values are edited in place in the model's
 * value column. canDeselect commits any open cell edit, then re-serializes the root content into
 * the body on each deselection, not only after edits. Content read without a descriptor is left
 * untouched.
 */
package com.xk72.charles.gui.transaction.editors.protobuf;

import com.google.protobuf.Message;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.ColumnLayoutUtils;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufContent;
import com.xk72.charles.gui.lib.ScrollPaneContent;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufRawNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufViewer;
import com.xk72.charles.model.Transaction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ProtocolBuffersTreeBodyEditor extends ProtobufViewer {
	
	private static final Logger logger = Logger.getLogger("com.xk72.charles.gui.transaction.editors.protobuf.ProtocolBuffersTreeBodyEditor");

	private JTreeTable treeTable;
	private Transaction transaction;
	private int index;

	@Override
	public ScrollPaneContent parse(Transaction transaction, int index) {
		this.transaction = transaction;
		this.index = index;
		// Reset so that a previous table is not serialized into this transaction if no new view
		// gets built.
		treeTable = null;
		
		return super.parse(transaction, index);
	}

	@Override
	protected ScrollPaneContent createView(ProtobufContent content, Transaction transaction) {
		treeTable = createTreeTable(new ProtocolBuffersTreeTableModel(content), transaction);
		
		ColumnLayoutUtils.configureTable(treeTable);
		
		// Column 2 is the value column, the only one ProtocolBuffersTreeTableModel marks editable.
		treeTable.getColumnModel().getColumn(2).setCellEditor(new ValueCellEditor());
				
		return new ScrollPaneContent(treeTable);
	}
	
	@Override
	protected TransactionViewerPopupMenu createPopupMenu(Transaction transaction) {
		return new ProtocolBuffersEditorPopupMenu(transaction);
	}

	@Override
	public boolean canDeselect() {
		if (!super.canDeselect())
			return false;
		
		// Commits a cell edit still in progress so the value reaches the model before it is
		// serialized.
		ColumnLayoutUtils.stopEditing(treeTable);
				
		// A body read without a descriptor shows its fields by number only and is kept as it is.
		if (transaction != null && treeTable != null && !(treeTable.getTreeTableModel().getRoot() instanceof ProtobufRawNode)) {
			try {
				Object content = ((ProtocolBuffersTreeTableModel)treeTable.getTreeTableModel()).getContent();
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// A list of messages is written length-delimited one after another, while a single
				// message is written without a length prefix; any other content gives an empty
				// body.
				if (content instanceof List) {
					List list = (List)content;
					for (Iterator iterator = list.iterator(); iterator.hasNext();) {
						Message message = (Message) iterator.next();
						message.writeDelimitedTo(bos);
					}					
				} else if (content instanceof Message) {
					Message message = (Message)content;
					message.writeTo(bos);
				}
				setBody(transaction, index, bos.toByteArray());
			} catch (IOException e) {
				logger.log(Level.WARNING, e.toString(), e);
				// Returning false keeps the editor selected after the failure is reported.
				CharlesContext.getInstance().error("Failed to serialize protocol buffers message: " + e.getMessage());
				return false;
			}
		}
		return true;
	}
}
