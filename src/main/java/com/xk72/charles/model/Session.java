package com.xk72.charles.model;

import com.xk72.net.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * The root of recorded traffic: its children are Hosts, each holding Paths and Transactions.
 */
public class Session extends ModelNode {
  private static final long serialVersionUID = 1L;
  /**
   * Transient, so a session read back from storage starts with dirty false.
   */
  private transient boolean dirty;

  /**
   * Files the transaction under the Host for its protocol, host and port and the Path for its URL
   * path, adding those that are missing, and marks the session dirty.
   */
  public synchronized void addTransaction(Transaction transaction) {
    Host host = null;
    for (ModelNode child : getChildren()) {
      // The cast holds only while every child of the session is a Host.
      if (((Host) child).isFor(transaction.getProtocol(), transaction.getHost(), transaction.getPort())) {
        host = (Host) child;
        break;
      }
    }
    if (host == null) {
      host = new Host(transaction.getProtocol(), transaction.getHost(), transaction.getPort());
      addChild(host);
    }
    // A null or slash-free path files the transaction directly under the host.
    host.pathFor(transaction.getPath()).addChild(transaction);
    dirty = true;
  }

  /**
   * Removes every node, leaves first, so listeners hear of each transaction that goes.
   */
  public synchronized void clear() {
    // The children are copied because removeChild changes the list being walked.
    for (ModelNode host : new ArrayList<>(getChildren())) {
      removeTree(this, host);
    }
  }

  /**
   * Children go before their parent, so each transaction is removed while it is still attached.
   */
  private static void removeTree(ModelNode parent, ModelNode node) {
    List<ModelNode> children;
    synchronized (node) {
      children = new ArrayList<>(node.getChildren());
    }
    for (ModelNode child : children) {
      removeTree(node, child);
    }
    parent.removeChild(node);
  }

  /**
   * Removes the oldest transactions, and the hosts and paths they leave empty, until at most
   * maxTransactions remain and they hold at most maxBytes; 0 means no limit.
   */
  public synchronized void trim(int maxTransactions, long maxBytes) {
    List<Transaction> all = new ArrayList<>();
    collect(this, all);
    // Oldest first. Transactions without a start time sort first and are removed first.
    all.sort(new TransactionStartComparator());
    // Each transaction counts its header text length plus its body length.
    long size = 0;
    for (Transaction t : all) {
      size += t.getTotalRequestSize() + t.getTotalResponseSize();
    }
    // The loop stops once both limits hold. For example, with maxTransactions 100 and 120
    // recorded, the first 20 go, and more go while size is over maxBytes.
    for (int i = 0; i < all.size() && ((maxTransactions > 0 && all.size() - i > maxTransactions) || (maxBytes > 0 && size > maxBytes)); i++) {
      Transaction t = all.get(i);
      size -= t.getTotalRequestSize() + t.getTotalResponseSize();
      ModelNode node = t;
      ModelNode parent = t.getParent();
      parent.removeChild(node);
      // This walks up, dropping paths and hosts left empty, but never the session itself.
      while (parent != this && parent.getChildren().isEmpty()) {
        node = parent;
        parent = node.getParent();
        parent.removeChild(node);
      }
    }
  }

  private static void collect(ModelNode node, List<Transaction> into) {
    List<ModelNode> children;
    synchronized (node) {
      children = new ArrayList<>(node.getChildren());
    }
    for (ModelNode child : children) {
      if (child instanceof Transaction) {
        into.add((Transaction) child);
      } else {
        collect(child, into);
      }
    }
  }

  public boolean isDirty() {
    return dirty;
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  @Override
  public Location toLocation() {
    return null;
  }

  @Override
  public String toString() {
    return "Session";
  }
}
