/*
 * Decides, through accept, whether a given model node passes a filter.
 */
package com.xk72.charles.model;

public interface ModelNodeFilter {
  boolean accept(ModelNode node);
}
