package com.xk72.charles.lib;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

/**
 * A list kept in the comparator's order: each element added goes after the elements that compare
 * equal to it.
 */
public class SortedArrayList<E> extends ArrayList<E> {
  
  private final Comparator<? super E> comparator;
  
  public SortedArrayList(Comparator<? super E> comparator) {
    this.comparator = comparator;
  }
  
  public Comparator<? super E> getComparator() {
    return comparator;
  }
  
  /** Adds the element in order and returns its index. */
  public int addSorted(E element) {
    // This is a binary search for the first index whose element compares greater than the new one.
    int low = 0;
    int high = size();
    while (low < high) {
      // The unsigned shift keeps the midpoint correct even if low + high overflows an int.
      int middle = (low + high) >>> 1;
      // Using <= 0 moves past equal elements. For example, adding 2 to [1, 2, 2, 3] returns index
      // 3.
      if (comparator.compare(get(middle), element) <= 0) {
        low = middle + 1;
      } else {
        high = middle;
      }
    }
    super.add(low, element);
    return low;
  }
  
  /** Removes the element and returns the index it had, or -1 when it is not in the list. */
  public int removeSorted(E element) {
    // The lookup uses equals, not the comparator, and removes the first equal element.
    int index = indexOf(element);
    if (index != -1) {
      remove(index);
    }
    return index;
  }
  
  @Override
  public boolean add(E element) {
    addSorted(element);
    return true;
  }
  
  @Override
  public boolean addAll(Collection<? extends E> elements) {
    for (E element : elements) {
      addSorted(element);
    }
    // An empty collection reports false; any other reports true, since every element is added.
    return !elements.isEmpty();
  }
}
