package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm's internal LinkView: the row indices a list column of one row links to, in
 * order.
 */
public class LinkView {

    private final List<Long> rowIndices = new ArrayList<Long>();

    public void add(long rowIndex) {
        rowIndices.add(rowIndex);
    }

    public void clear() {
        rowIndices.clear();
    }
}
