/*
 * Base tree node for the JSON tree-table. Each node keeps its name, parent and position, creates
 * child nodes lazily through createChild, and caches them in an array sized by childCount.
 * Structural edits keep that cache in step with the JSON. For example, removeFromParent deletes
 * the value from the parent JSON, drops the cached child, shifts the later siblings' indices and
 * fires a removal event through the shared model. Subclasses supply the type name, displayed value
 * and child count.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import java.util.ArrayList;
import java.util.List;

import com.xk72.json.JSONEdits;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JSONTreeNode {
    private static boolean assertionsDisabled = !JSONTreeTableModel.class.desiredAssertionStatus();

    private JSONTreeTableModel model;

    private String name;

    private final JSONTreeNode parent;

    private JSONTreeNode[] children;

    private int index;

    public JSONTreeNode(JSONTreeTableModel model, String name, JSONTreeNode parent, int index) {
        this.model = model;
        this.children = null;
        this.name = name;
        this.parent = parent;
        this.index = index;
    }

    /**
     * Builds the path from the root down to this node by recursing up to the root before appending
     * each node, which is the form tree events expect.
     */
    public final JSONTreeNode[] getPath() {
        List path = new ArrayList();
        addPathTo(path);
        return (JSONTreeNode[]) path.toArray(new JSONTreeNode[path.size()]);
    }

    private void addPathTo(List path) {
        if (parent != null) {
            parent.addPathTo(path);
        }
        path.add(this);
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final JSONTreeNode getParent() {
        return parent;
    }

    public final int getIndex() {
        return index;
    }

    private void setIndex(int index) {
        this.index = index;
    }

    public abstract String typeName();

    public abstract Object getValue();

    public abstract JSONTreeNode createChild(int i);

    public final JSONTreeNode getChildAt(int i) {
        // Children are built on first request. A cache shorter than the current childCount, as
        // after a value is added, is grown with its existing entries kept. An index outside
        // 0..count-1 yields null. Example: with count 3 and a cache of length 2, getChildAt(2)
        // copies both entries into a new 3-slot array and creates the third child.
        int count = childCount();
        if (i >= 0 && i < count) {
            if (children == null) {
                children = new JSONTreeNode[count];
            } else if (children.length <= i) {
                JSONTreeNode[] replace = new JSONTreeNode[count];
                System.arraycopy(children, 0, replace, 0, children.length);
                children = replace;
            }
            JSONTreeNode child = children[i];
            if (child == null) {
                children[i] = child = createChild(i);
            }
            return child;
        } else {
            return null;
        }
    }

    public final void clearChild(int i) {
        if (children != null && i >= 0 && i < children.length) {
            children[i] = null;
        }
    }

    private void removeChildAt(int i) {
        if (children != null && i >= 0 && i < children.length) {
            // The new array is sized from childCount, which must already reflect the removal from
            // the JSON. Example: with cache length 4 and i 1, entries 0, 2 and 3 move to slots 0,
            // 1 and 2, and the moved nodes get indices 1 and 2.
            JSONTreeNode[] replace = new JSONTreeNode[childCount()];
            if (!assertionsDisabled && replace.length < children.length - 1) {
                throw new AssertionError();
            }
            System.arraycopy(children, 0, replace, 0, i);
            System.arraycopy(children, i + 1, replace, i, children.length - (i + 1));
            for (int j = i + 1; j < children.length; ++j) {
                JSONTreeNode child = children[j];
                if (child != null) {
                    child.setIndex(j - 1);
                }
            }
            children = replace;
        }
    }

    protected final void insertChildAt(int i) {
        if (children != null && i >= 0 && i < children.length) {
            // childCount must already count the inserted value, so the array grows by at least
            // one. Entries from i onward shift up one slot and their indices rise by one, leaving
            // slot i empty so it is built on demand.
            JSONTreeNode[] replace = new JSONTreeNode[childCount()];
            if (!assertionsDisabled && replace.length <= children.length) {
                throw new AssertionError();
            }
            System.arraycopy(children, 0, replace, 0, i);
            System.arraycopy(children, i, replace, i + 1, children.length - i);
            for (int j = i; j < children.length; ++j) {
                JSONTreeNode child = children[j];
                if (child != null) {
                    child.setIndex(j + 1);
                }
            }
            children = replace;
        }
    }

    public abstract int childCount();

    /**
     * Insertion works only next to an element of an array; any other parent, including none,
     * throws.
     */
    public final void insertBefore(Object value) {
        if (parent instanceof JSONArrayNode) {
            ((JSONArrayNode) parent).insertValue(index, value);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    public final void insertAfter(Object value) {
        if (parent instanceof JSONArrayNode) {
            ((JSONArrayNode) parent).insertValue(index + 1, value);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    public final void removeFromParent() {
        // The index is captured before the cache changes. The JSON value is removed first, by key
        // for an object and by position for an array, so childCount already reflects the removal
        // when removeChildAt sizes its array.
        int childIndex = index;

        if (parent instanceof JSONObjectNode) {
            JSONObject json = ((JSONObjectNode) parent).getObject();
            json.remove(name);
        } else if (parent instanceof JSONArrayNode) {
            JSONArray json = ((JSONArrayNode) parent).getArray();
            JSONEdits.remove(json, childIndex);
        } else {
            throw new UnsupportedOperationException();
        }

        parent.removeChildAt(childIndex);
        model.fireTreeNodesRemoved(parent, parent.getPath(), new int[] { childIndex },
                new JSONTreeNode[] { this });

        if (parent instanceof JSONArrayNode) {
            ((JSONArrayNode) parent).reindexFrom(index);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
