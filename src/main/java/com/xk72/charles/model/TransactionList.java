/*
 * Flattens a selection of nodes into transactions: addNode walks each node depth first, keeping
 * Transaction leaves and descending into the rest. The seen set skips any node met twice, so
 * selecting both a host and a path under it adds each transaction once.
 */
package com.xk72.charles.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The transactions at and below the nodes added, each once, in the order met.
 */
public class TransactionList {
  private final List<Transaction> transactions = new ArrayList<>();
  private final Set<ModelNode> seen = new HashSet<>();

  public void addNodes(ModelNode[] nodes) {
    for (ModelNode node : nodes) {
      addNode(node);
    }
  }

  private void addNode(ModelNode node) {
    if (!seen.add(node)) {
      return;
    }
    if (node instanceof Transaction) {
      transactions.add((Transaction) node);
      return;
    }
    List<ModelNode> children;
    synchronized (node) {
      children = new ArrayList<>(node.getChildren());
    }
    for (ModelNode child : children) {
      addNode(child);
    }
  }

  public List<Transaction> getTransactions() {
    return transactions;
  }
}
