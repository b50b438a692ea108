/*
 * Checks a tree-table model built over a JSON object or array. Nodes are named by their key or by
 * a bracketed index, column 1 holds the JSON type name and column 2 the value as text. Inserting
 * through a node also edits the array underneath.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.json.LenientJSONObject;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;

class JSONTreeTableModelTest {

    @Test
    void bodyShownAsTreeOfNamesTypesAndValues() {
        JSONTreeTableModel model = new JSONTreeTableModel(new LenientJSONObject("{\"list\": [1, \"two\", null]}"));
        Object root = model.getRoot();
        assertTrue(root instanceof JSONObjectNode);
        Object list = model.getChild(root, 0);
        assertEquals("list", list.toString());
        // Column 1 is the type name of the node's value; here the value under "list" is an array,
        // so it shows Array.
        assertEquals("Array", model.getValueAt(list, 1));
        assertEquals(3, model.getChildCount(list));
        Object second = model.getChild(list, 1);
        assertEquals("[1]", second.toString());
        assertEquals("String", model.getValueAt(second, 1));
        assertEquals("two", model.getValueAt(second, 2));
        // A JSON null shows in the value column as the text null rather than as an empty cell.
        assertEquals("null", model.getValueAt(model.getChild(list, 2), 2));
        assertTrue(model.isLeaf(second));
    }

    @Test
    void insertIntoArrayShiftsAndRenamesLaterElements() {
        JSONTreeTableModel model = new JSONTreeTableModel(new JSONArray("[\"a\", \"b\"]"));
        JSONArrayNode root = (JSONArrayNode) model.getRoot();
        JSONTreeNode b = root.getChildAt(1);
        // Inserting before b, which sits at index 1, puts x at index 1 in the underlying
        // JSONArray. b moves to index 2, so its name changes from [1] to [2].
        b.insertBefore("x");
        assertEquals("[\"a\",\"x\",\"b\"]", root.getArray().toString());
        assertEquals(2, b.getIndex());
        assertEquals("[2]", b.getName());
        assertEquals("x", model.getValueAt(root.getChildAt(1), 2));
    }
}
