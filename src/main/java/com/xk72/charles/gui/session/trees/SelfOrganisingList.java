/*
 * A list of model nodes that inserts each Path at the position the subclass's insertPoint returns
 * and appends every other node at the end.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

abstract class SelfOrganisingList extends ArrayList<ModelNode> {
  public SelfOrganisingList() {
  }

  public SelfOrganisingList(List<ModelNode> list) {
    addAll(list);
  }

  /**
   * Routes each element through add, so bulk inserts, including the copy constructor's, get the
   * same Path placement. It returns true even for an empty collection.
   */
  @Override
  public boolean addAll(Collection<? extends ModelNode> coll) {
    for (ModelNode modelNode : coll) {
      add(modelNode);
    }
    return true;
  }

  @Override
  public boolean add(ModelNode e) {
    if (e instanceof Path) {
      super.add(insertPoint(e), e);
      return true;
    }
    return super.add(e);
  }

  public abstract int insertPoint(ModelNode node);
}
