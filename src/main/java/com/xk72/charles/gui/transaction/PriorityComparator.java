/*
 * Orders transaction viewers by ascending getPriority value, so a sorted list puts the highest
 * priority viewer last.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.transaction.viewers.TransactionViewer;

import java.util.Comparator;

final class PriorityComparator implements Comparator {

    PriorityComparator() {
    }

    private static int comparePriority(TransactionViewer o1, TransactionViewer o2) {
        int firstPriority = o1.getPriority();
        int secondPriority = o2.getPriority();
        if (firstPriority < secondPriority) {
            return -1;
        } else if (firstPriority > secondPriority) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public final int compare(Object o, Object o2) {
        // Both arguments are cast, so comparing anything that is not a TransactionViewer throws
        // ClassCastException.
        return comparePriority((TransactionViewer) o, (TransactionViewer) o2);
    }
}
