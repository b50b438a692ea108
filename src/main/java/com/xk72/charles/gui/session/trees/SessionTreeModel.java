/*
 * A Swing TreeModel over a session that groups hosts by focus. While at least one host is focused,
 * the session's children are the focused hosts plus a synthetic Other Hosts node that holds the
 * unfocused hosts; with none focused, the hosts sit directly under the session. Children are
 * served from childCache, which is filled from each node's own children the first time a view
 * asks. Model changes must therefore arrive through onChildAdded, onChildRemoved and
 * onNodeChanged, which find the parent's cached list, hand it to a NodeEventHandler and fire the
 * matching TreeModelEvent. reload regroups hosts when the focus set changes, and setComparator
 * swaps a node's list for a sorted one.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.lib.tree.TreeLabelProvider;
import com.xk72.charles.gui.session.FocusManager;
import com.xk72.charles.gui.session.SessionListener;
import com.xk72.charles.gui.session.TransactionInfo;
import com.xk72.charles.lib.SortedArrayList;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.WrappedNode;
import com.xk72.net.Location;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

final class SessionTreeModel implements TreeLabelProvider, SessionListener, TreeModel {
  private final FocusManager focusManager;
  private final Session session;
  /**
   * Synthetic group node whose parent is set to the session. It holds the unfocused hosts while
   * any host is focused.
   */
  final ModelNode otherHostsNode;
  /**
   * Copy-on-write, so a listener can add or remove listeners while an event is being fired.
   */
  final List<TreeModelListener> listeners = new CopyOnWriteArrayList();
  /**
   * Maps each node to the list this model shows as its children. Weak keys let entries go once a
   * node is no longer referenced elsewhere; the session and Other Hosts entries persist because
   * this model holds both nodes.
   */
  private final Map<ModelNode, List<ModelNode>> childCache = new WeakHashMap();
  /**
   * Unfocused hosts of the session, in the order they were seen.
   */
  private final List<ModelNode> ungroupedChildren = new ArrayList();
  /**
   * Focused hosts. Whether this list is empty decides whether the Other Hosts grouping is active.
   */
  private final List<ModelNode> hostChildren = new ArrayList();
  private final NodeEventHandler insertNotifier = new InsertNotifier(this);
  private final NodeEventHandler removeNotifier = new NodeRemovedNotifier(this);
  private final NodeEventHandler updateNotifier = new NodeChangedNotifier(this);
  /**
   * notifyChild uses this when a parent's own child list was never cached, turning the event into
   * a change of that parent under its own parent.
   */
  private final NodeEventHandler changeNotifier = new TreeEventNotifier(this);

  public SessionTreeModel(FocusManager focusManager, Session session) {
    this.focusManager = focusManager;
    focusManager.addFocusListener(this);
    this.session = session;
    otherHostsNode = new ModelNode() {
      {
        setParent(session);
      }

      @Override
      public String toString() {
        return "Other Hosts";
      }

      @Override
      public Location toLocation() {
        return null;
      }
    };
    // Other Hosts starts empty and is filled below only when some host is focused.
    ArrayList otherHostsList = new ArrayList();
    SelfOrganisingList sessionList = new SelfOrganisingList() {
      // keeps the "Other Hosts" node at the end
      @Override
      public int insertPoint(ModelNode modelNode) {
        int size = this.size();
        if (size > 0 && this.get(size - 1) == otherHostsNode) {
          return size - 1;
        }
        return size;
      }
    };
    childCache.put(this.session, sessionList);
    childCache.put(otherHostsNode, otherHostsList);
    // Every direct session child is cast to Host, so a non-Host child here would throw
    // ClassCastException.
    for (ModelNode modelNode : session.getChildren()) {
      if (focusManager.isFocused((Host) modelNode)) {
        hostChildren.add(modelNode);
        continue;
      }
      ungroupedChildren.add(modelNode);
    }
    // Example: hosts A (focused), B and C give session [A, Other Hosts] and Other Hosts [B, C].
    // With none focused, the session gets [A, B, C].
    if (hostChildren.isEmpty()) {
      sessionList.addAll(ungroupedChildren);
    } else {
      sessionList.addAll(hostChildren);
      otherHostsList.addAll(ungroupedChildren);
      sessionList.add(otherHostsNode);
    }
  }

  @Override
  public final void reload() {
    hostChildren.clear();
    ungroupedChildren.clear();
    for (ModelNode modelNode : session.getChildren()) {
      if (focusManager.isFocused((Host) modelNode)) {
        hostChildren.add(modelNode);
        continue;
      }
      ungroupedChildren.add(modelNode);
    }
    List<ModelNode> sessionList = childrenOf(session, false);
    List<ModelNode> otherHostsList = childrenOf(otherHostsNode, false);
    // No focused hosts are left: every grouped host moves back under the session, then the Other
    // Hosts row is removed and its list emptied.
    if (hostChildren.isEmpty()) {
      for (ModelNode modelNode : otherHostsList) {
        insertChild(session, sessionList, modelNode);
      }
      removeChild(session, sessionList, otherHostsNode);
      otherHostsList.clear();
    } else {
      // Makes sure the Other Hosts row exists, then moves each focused host up to the session and
      // each unfocused host down into Other Hosts, firing each insert before the matching remove.
      // When insertChild returns false the host is already in place, so nothing is removed.
      insertChild(session, sessionList, otherHostsNode);
      for (ModelNode modelNode : hostChildren) {
        if (!insertChild(session, sessionList, modelNode)) continue;
        removeChild(otherHostsNode, otherHostsList, modelNode);
      }
      for (ModelNode modelNode : ungroupedChildren) {
        if (!insertChild(otherHostsNode, otherHostsList, modelNode)) continue;
        removeChild(session, sessionList, modelNode);
      }
    }
  }

  /**
   * Adds the child unless it is already present and reports its index after the add, since the
   * list may not put it at the end. Returns whether the child was added.
   */
  private boolean insertChild(ModelNode parent, List<ModelNode> children, ModelNode child) {
    if (!children.contains(child)) {
      children.add(child);
      int index = children.indexOf(child);
      TreeModelEvent treeModelEvent = new TreeModelEvent(this, pathTo(parent), new int[]{index}, new Object[]{child});
      for (TreeModelListener treeModelListener : listeners) {
        treeModelListener.treeNodesInserted(treeModelEvent);
      }
      return true;
    }
    return false;
  }

  /**
   * The index is read before removing because the removal event must carry the child's old
   * position. Returns false, and fires nothing, when the child is absent.
   */
  private boolean removeChild(ModelNode parent, List<ModelNode> children, ModelNode child) {
    int index = children.indexOf(child);
    if (index >= 0) {
      children.remove(index);
      TreeModelEvent treeModelEvent = new TreeModelEvent(this, this.pathTo(parent), new int[]{index}, new Object[]{child});
      for (TreeModelListener treeModelListener : listeners) {
        treeModelListener.treeNodesRemoved(treeModelEvent);
      }
      return true;
    }
    return false;
  }

  /**
   * Moves every current session child into Other Hosts and leaves that node as the session's only
   * child. It then fires one structure change for the whole tree instead of per-row events.
   * onChildAdded calls this just before the first focused host is recorded.
   */
  private void groupUnderOther() {
    List<ModelNode> sessionList = this.childrenOf(session, false);
    List<ModelNode> otherHostsList = this.childrenOf(otherHostsNode, false);
    otherHostsList.addAll(sessionList);
    sessionList.clear();
    sessionList.add(otherHostsNode);
    fireStructureChanged(this.session);
  }

  /**
   * Reverses groupUnderOther: removes the Other Hosts row, returns its hosts to the session list
   * and fires one structure change.
   */
  private void ungroupOther() {
    List<ModelNode> sessionList = this.childrenOf(this.session, false);
    List<ModelNode> otherHostsList = this.childrenOf(this.otherHostsNode, false);
    sessionList.remove(otherHostsNode);
    sessionList.addAll(otherHostsList);
    otherHostsList.clear();
    fireStructureChanged(this.session);
  }

  /**
   * Returns the user's comparator for a sorted child list, unwrapping NodeOrderComparator. Returns
   * null when the list is unsorted or not yet cached.
   */
  public final Comparator<ModelNode> getChildComparator(ModelNode modelNode) {
    List<ModelNode> list = this.childrenOf(modelNode, false);
    if (list != null && list instanceof SortedArrayList) {
      Comparator comparator = ((SortedArrayList) list).getComparator();
      if (comparator instanceof NodeOrderComparator) {
        comparator = ((NodeOrderComparator) comparator).getComparator();
      }
      return comparator;
    }
    return null;
  }

  public final void setComparator(ModelNode modelNode, Comparator<ModelNode> comparator) {
    // The session and Other Hosts share one ordering, so setting the session's comparator first
    // applies the same comparator to Other Hosts.
    if (modelNode == session) {
      setComparator(otherHostsNode, comparator);
    }
    List<ModelNode> list = childrenOf(modelNode, false);
    if (list != null) {
      ArrayList childList;
      // A null comparator rebuilds the list from the node's current children in default order.
      // While hosts are focused, the session keeps only those and Other Hosts, which holds the rest.
      if (comparator == null) {
        childList = createChildList(modelNode);
        if (!hostChildren.isEmpty() && modelNode == otherHostsNode) {
          childList.addAll(ungroupedChildren);
        } else if (!hostChildren.isEmpty() && modelNode == session) {
          childList.retainAll(hostChildren);
          childList.add(otherHostsNode);
        }
      } else {
        // Sorted copy of the current list. NodeOrderComparator keeps Other Hosts last and Paths
        // before Transactions, whatever the user comparator says.
        childList = new SortedArrayList(new NodeOrderComparator(otherHostsNode, comparator));
        childList.addAll(list);
      }
      // Replacing the cached list is why listeners get a structure change below. A node with no
      // cached list keeps none and only sees the structure change.
      childCache.put(modelNode, childList);
    }
    fireStructureChanged(modelNode);
  }

  /**
   * Tells listeners to reread the whole subtree under the node rather than individual rows.
   */
  private void fireStructureChanged(ModelNode modelNode) {
    TreeModelEvent treeModelEvent = new TreeModelEvent(this, pathTo(modelNode));
    for (TreeModelListener treeModelListener : listeners) {
      treeModelListener.treeStructureChanged(treeModelEvent);
    }
  }

  @Override
  public final void addTreeModelListener(TreeModelListener treeModelListener) {
    listeners.add(treeModelListener);
  }

  @Override
  public final void removeTreeModelListener(TreeModelListener treeModelListener) {
    listeners.remove(treeModelListener);
  }

  /**
   * Delivers an event about subject under parent, and does nothing when parent has no path from
   * the session. If parent's children were never cached, the view has not loaded them, so the
   * event becomes a change of parent under its own parent. This repeats upward until a cached list
   * is found or the path runs out.
   */
  private void notifyChild(ModelNode parent, ModelNode subject, NodeEventHandler handler) {
    TreePath treePath = pathTo(parent);
    if (treePath != null) {
      List<ModelNode> list = childrenOf(parent, false);
      if (list == null) {
        notifyChild(parentOf(parent), parent, changeNotifier);
      } else {
        handler.dispatch(treePath, list, subject);
      }
    }
  }

  /**
   * Decides where a new child appears. A focused host goes under the session, starting the
   * grouping when it is the first one. An unfocused host goes under Other Hosts while grouping is
   * active. Every other case, including hosts with no grouping and all non-host nodes, is inserted
   * under the model parent.
   */
  public final void onChildAdded(ModelNode parent, ModelNode subject) {
    if (subject instanceof Host) {
      if (focusManager.isFocused((Host) subject)) {
        if (hostChildren.isEmpty()) {
          // Grouping must happen before hostChildren gets its first entry and before the insert,
          // so the new host lands in the regrouped session list.
          this.groupUnderOther();
        }
        hostChildren.add(subject);
      } else {
        ungroupedChildren.add(subject);
        if (!hostChildren.isEmpty()) {
          this.notifyChild(otherHostsNode, subject, insertNotifier);
          return;
        }
      }
    }
    this.notifyChild(parent, subject, insertNotifier);
  }

  public final void onChildRemoved(ModelNode parent, ModelNode subject) {
    if (subject instanceof Host) {
      if (focusManager.isFocused((Host) subject)) {
        hostChildren.remove(subject);
        this.notifyChild(parent, subject, removeNotifier);
        // The grouping is undone only after the remove event, so the host's index is reported
        // against the grouped list it was in.
        if (hostChildren.isEmpty()) {
          this.ungroupOther();
        }
      } else {
        ungroupedChildren.remove(subject);
        if (!hostChildren.isEmpty()) {
          this.notifyChild(otherHostsNode, subject, removeNotifier);
        } else {
          this.notifyChild(parent, subject, removeNotifier);
        }
      }
    } else {
      this.notifyChild(parent, subject, removeNotifier);
    }
    // Forgets the removed node's cached children so they are rebuilt if the node is shown again.
    // Leaves are skipped.
    if (!this.isLeaf(subject)) {
      childCache.remove(subject);
    }
  }

  /**
   * Uses parentOf rather than getParent, so a host grouped under Other Hosts is found in that
   * list.
   */
  public final void onNodeChanged(ModelNode modelNode) {
    this.notifyChild(this.parentOf(modelNode), modelNode, updateNotifier);
  }

  private void onNodeUpdated(ModelNode modelNode) {
    this.notifyChild(this.parentOf(modelNode), modelNode, changeNotifier);
  }

  /**
   * Returns null when the node is not in the list. The index is taken from the list because the
   * list, not the caller, chose the position.
   */
  TreeModelEvent eventFor(TreePath path, List<ModelNode> list, ModelNode modelNode) {
    int index;
    if ((index = list.indexOf(modelNode)) < 0) {
      return null;
    }
    return new TreeModelEvent(this, path, new int[]{index}, new Object[]{modelNode});
  }

  /**
   * Only a host currently in the Other Hosts list reports that node as its parent; every other
   * node, focused hosts included, uses its model parent.
   */
  private ModelNode parentOf(ModelNode modelNode) {
    if (modelNode instanceof Host && this.childrenOf(this.otherHostsNode, false).contains(modelNode)) {
      return this.otherHostsNode;
    }
    return modelNode.getParent();
  }

  /**
   * Builds the path by recursing up parentOf until the session is reached, and yields null if the
   * chain ends before it. Example: a Path under an unfocused host while grouping is active gives
   * [session, Other Hosts, host, path].
   */
  public final TreePath pathTo(ModelNode modelNode) {
    if (modelNode == null) {
      return null;
    }
    if (modelNode == this.session) {
      return new TreePath(modelNode);
    }
    TreePath treePath = this.pathTo(this.parentOf(modelNode));
    if (treePath == null) {
      return null;
    }
    return treePath.pathByAddingChild(modelNode);
  }

  @Override
  public final Object getRoot() {
    return session;
  }

  /**
   * These three build and cache a node's child list on first request, which is what later lets
   * notifyChild find the list.
   */
  @Override
  public final int getChildCount(Object parent) {
    return childrenOf((ModelNode) parent, true).size();
  }

  @Override
  public final Object getChild(Object parent, int index) {
    return childrenOf((ModelNode) parent, true).get(index);
  }

  @Override
  public final int getIndexOfChild(Object parent, Object child) {
    return childrenOf((ModelNode) parent, true).indexOf(child);
  }

  /**
   * With createIfAbsent false, returns null for a node the view never asked about. notifyChild
   * relies on this to tell unloaded parents apart.
   */
  private List<ModelNode> childrenOf(ModelNode node, boolean createIfAbsent) {
    List list;
    if ((list = childCache.get(node)) == null && createIfAbsent) {
      list = createChildList(node);
      childCache.put(node, list);
    }
    return list;
  }

  /**
   * Copies the node's current children. Through SelfOrganisingList each Path goes after the Paths
   * already placed, so the Paths stay grouped ahead of the other children.
   */
  private SelfOrganisingList createChildList(ModelNode modelNode) {
    return new SelfOrganisingList(modelNode.getChildren()) {
      // binary search for the first entry that is not a Path
      @Override
      public int insertPoint(ModelNode node) {
        // This assumes the Paths form a prefix of the list, which every insert keeps true.
        // Example: [P1, P2, T1] with low 0 and high 3 ends at low 2, so P3 gives [P1, P2, P3, T1].
        int low = 0;
        int high = super.size();
        while (low < high) {
          int mid = low + (high - low) / 2;
          if (super.get(mid) instanceof Path) {
            low = mid + 1;
            continue;
          }
          high = mid;
        }
        return low;
      }
    };
  }

  /**
   * Transactions and wrapped nodes are leaves. Every other node, even one with no children, is
   * shown as expandable.
   */
  @Override
  public final boolean isLeaf(Object object) {
    return object instanceof Transaction || object instanceof WrappedNode;
  }

  /**
   * Rows cannot be edited through this model; any edit attempt throws.
   */
  @Override
  public final void valueForPathChanged(TreePath treePath, Object object) {
    throw new UnsupportedOperationException();
  }

  /**
   * A wrapped node takes its source's label, a Path gets a trailing slash, and a transaction shows
   * its file name with any TransactionInfo in parentheses.
   */
  @Override
  public final String toDisplayString(Object object) {
    if (object instanceof Transaction) {
      return transactionLabel((Transaction) object);
    }
    if (object instanceof WrappedNode) {
      return toDisplayString(((WrappedNode) object).getSource());
    }
    if (object instanceof Host) {
      return object.toString();
    }
    if (object instanceof Path) {
      return object.toString() + "/";
    }
    return object.toString();
  }

  private String transactionLabel(Transaction transaction) {
    Object info;
    String fileLabel = SessionTreeModel.fileLabel(transaction);
    if ((info = TransactionInfo.getInfo(transaction)) != null) {
      return fileLabel + " (" + info + ")";
    }
    return fileLabel;
  }

  /**
   * A null file name becomes <unknown> and an empty one <default>, so a transaction row never has
   * an empty label.
   */
  private static String fileLabel(Transaction transaction) {
    String fileName;
    if ((fileName = transaction.getFileName()) == null) {
      return "<unknown>";
    }
    if (fileName.length() == 0) {
      return "<default>";
    }
    return fileName;
  }
}
