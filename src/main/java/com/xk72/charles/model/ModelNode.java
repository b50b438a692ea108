package com.xk72.charles.model;

import com.xk72.net.Location;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A node of a session's tree: Session, Host, Path, Transaction. Its text is toString. The child
 * list changes only under the node's own monitor, so readers walk it under that monitor too.
 * Events go to the node's model listeners and to the descendant listeners of every node above it.
 */
public abstract class ModelNode implements Serializable, Cloneable {
  private static final long serialVersionUID = 1L;
  private static final int CHANGED = 0;
  private static final int ADDED = 1;
  private static final int REMOVED = 2;

  private ModelNode parent;
  /**
   * getChildren returns this live list, so iterate it under this node's monitor.
   */
  private List<ModelNode> children = new ArrayList<>();
  /**
   * The listener lists are transient: readObject and clone rebuild them empty.
   */
  private transient List<ModelListener> modelListeners = new CopyOnWriteArrayList<>();
  private transient List<ModelDescendantListener> descendantListeners = new CopyOnWriteArrayList<>();

  public ModelNode getParent() {
    return parent;
  }

  public void setParent(ModelNode parent) {
    this.parent = parent;
  }

  public List<ModelNode> getChildren() {
    return children;
  }

  public abstract Location toLocation();

  public void addChild(ModelNode child) {
    synchronized (this) {
      children.add(child);
    }
    // Parent and events are set outside the lock, so listeners run unlocked and already see the
    // child listed. Adding the same child twice lists it twice and fires twice.
    child.setParent(this);
    fire(ADDED, child);
  }

  public void removeChild(ModelNode child) {
    boolean removed;
    synchronized (this) {
      // This removes the first equal entry. The child's parent field is not cleared.
      removed = children.remove(child);
    }
    if (removed) {
      fire(REMOVED, child);
    }
  }

  /**
   * Tells the listeners that this node itself changed.
   */
  public void fireModelChanged() {
    fire(CHANGED, this);
  }

  public void addModelListener(ModelListener listener) {
    modelListeners.add(listener);
  }

  public void removeModelListener(ModelListener listener) {
    modelListeners.remove(listener);
  }

  public void addModelDescendantListener(ModelDescendantListener listener) {
    descendantListeners.add(listener);
  }

  public void removeModelDescendantListener(ModelDescendantListener listener) {
    descendantListeners.remove(listener);
  }

  private void fire(int type, ModelNode subject) {
    ModelEvent event = new ModelEvent(this, subject);
    // This node's own listeners go first, then the ancestors' descendant listeners, from nearest
    // upward.
    for (ModelListener l : modelListeners) {
      if (type == ADDED) {
        l.modelChildAdded(event);
      } else if (type == REMOVED) {
        l.modelChildRemoved(event);
      } else {
        l.modelChanged(event);
      }
    }
    // The loop starts at the parent, so this node's own descendant listeners are not told about
    // it.
    for (ModelNode node = parent; node != null; node = node.parent) {
      for (ModelDescendantListener l : node.descendantListeners) {
        if (type == ADDED) {
          l.onChildAdded(event);
        } else if (type == REMOVED) {
          l.onChildRemoved(event);
        } else {
          l.onModelChanged(event);
        }
      }
    }
  }

  /**
   * The copy has no parent, children or listeners.
   */
  @Override
  protected Object clone() throws CloneNotSupportedException {
    // Other fields are copied shallowly by Object.clone.
    ModelNode copy = (ModelNode) super.clone();
    copy.parent = null;
    // A fresh child list keeps the copy from sharing or changing the original tree.
    copy.children = new ArrayList<>();
    copy.modelListeners = new CopyOnWriteArrayList<>();
    copy.descendantListeners = new CopyOnWriteArrayList<>();
    return copy;
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    // Transient fields read back as null, so the lists are recreated or adding a listener would
    // fail.
    modelListeners = new CopyOnWriteArrayList<>();
    descendantListeners = new CopyOnWriteArrayList<>();
  }
}
