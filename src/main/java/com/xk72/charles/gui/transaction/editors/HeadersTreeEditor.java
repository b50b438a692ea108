/*
 * Editable tree of headers that collects edits in two maps, headerOverrides and headerAdds, and
 * writes them to the transaction only when the view is left. createModel passes this editor to the
 * model it builds. canDeselect first stops any cell edit in progress, then applies the overrides
 * and after them the additions to the header set chosen by isRequest.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.ColumnLayoutUtils;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.TreeTableNodeModel;
import com.xk72.charles.gui.transaction.HeaderValues;
import com.xk72.charles.gui.transaction.viewers.gen.HeadersTreeViewer;
import com.xk72.proxy.Fields;

public final class HeadersTreeEditor extends HeadersTreeViewer {

  /**
   * Beside the text editor titled "Headers".
   */
  @Override
  public final String getTitle() {
    return "Headers Tree";
  }

  @Override
  protected final TreeTableNodeModel createModel(DefaultTreeTableNode root) {
    return new HeadersTreeEditorModel(this, root);
  }

  @Override
  public final boolean canDeselect() {
    if(!super.canDeselect()) return false;
    // Stops any cell edit in progress before the maps are read, so a value still being typed is
    // included.
    ColumnLayoutUtils.stopEditing(treeTable);
    // commit the current state to the actual transaction
    if (deltaTransaction != null) {
      // Flag 1 is passed for request headers and 2 for response headers, as chosen by isRequest.
      Fields headers = getHeaders(deltaTransaction, isRequest ? 1 : 2);
      for (String name : headerOverrides.keySet()) {
        String value = HeaderValues.format(headerOverrides.get(name));
        // Removing the field before adding it gives the header a single new value, taken from the
        // formatted map entry.
        headers.removeField(name);
        headers.addField(name, value);
      }
      headers = getHeaders(deltaTransaction, isRequest ? 1 : 2);
      // Additions are applied after overrides, so for a name found in both maps the added value is
      // the one left.
      for (String name : headerAdds.keySet()) {
        String value = HeaderValues.format(headerAdds.get(name));
        headers.removeField(name);
        headers.addField(name, value);
      }
    }
    return true;
  }

  /**
   * Keeps an edited value until the headers are written back.
   */
  void overrideHeader(String name, Object value) {
    // A second edit of the same name replaces the first, so only the latest value is written.
    headerOverrides.put(name, value);
  }

  private void applyAddedHeaders() {
    Fields headers = getHeaders(deltaTransaction, isRequest ? 1 : 2);
    for (String name : headerAdds.keySet()) {
      String value = HeaderValues.format(headerAdds.get(name));
      headers.removeField(name);
      headers.addField(name, value);
    }
  }

  private void applyOverrideHeaders() {
    Fields headers = getHeaders(deltaTransaction, isRequest ? 1 : 2);
    for (String name : headerOverrides.keySet()) {
      String value = HeaderValues.format(headerOverrides.get(name));
      headers.removeField(name);
      headers.addField(name, value);
    }
  }
}
