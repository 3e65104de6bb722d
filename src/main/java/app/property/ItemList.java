/*
 * Base class for a pair of item lists that subclasses supply, an available list and a
 * not-purchased list, with checks that accept a null list. The last available item drives
 * hasLastItem and is compared against the last not-purchased item by isEarlierThanLast.
 */
package app.property;

import java.util.List;

public abstract class ItemList<T extends Comparable> {

    protected abstract List<T> getAvailableList();

    protected abstract List<T> getNotPurchasedList();

    public boolean hasAnyItems() {
        return hasListItems() || hasLastItem();
    }

    boolean hasListItems() {
        List<T> list = getNotPurchasedList();
        return list != null && !list.isEmpty();
    }

    public boolean isEarlierThanLast() {
        boolean isEarlier = false;
        if (hasListItems()) {
            T lastItem = getLastItem();
            if (lastItem != null) {
                List<T> list = getNotPurchasedList();
                // True only when both lists have items and the last available item compares below
                // the last not-purchased one.
                isEarlier = lastItem.compareTo(list.get(list.size() - 1)) < 0;
            }
        }
        return isEarlier;
    }

    public boolean hasLastItem() {
        return getLastItem() != null;
    }

    public T getLastItem() {
        T last = null;
        List<T> list = getAvailableList();
        if (list != null && !list.isEmpty()) {
            last = list.get(list.size() - 1);
        }
        return last;
    }
}
