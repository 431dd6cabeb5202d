/*
 * Holds only a table and a row index; each getter reads the cell the table keeps at that position
 * and casts it to the boxed type asked for.
 */
package io.realm.internal;

/**
 * Stand-in for Realm's internal row accessor: reads and writes the cells of one row of a Table.
 */
public class Row {

    private final Table table;
    private final long index;

    Row(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    public Table getTable() {
        return table;
    }

    public long getIndex() {
        return index;
    }

    public String getString(long columnIndex) {
        return (String) table.get(columnIndex, index);
    }

    public void setString(long columnIndex, String value) {
        table.set(columnIndex, index, value);
    }

    public void setNull(long columnIndex) {
        if (!table.isColumnNullable(columnIndex)) {
            throw new IllegalArgumentException("Field '" + table.getColumnName(columnIndex) + "' is not nullable");
        }
        table.set(columnIndex, index, null);
    }

    public long getLong(long columnIndex) {
        return (Long) table.get(columnIndex, index);
    }

    public void setLong(long columnIndex, long value) {
        table.set(columnIndex, index, value);
    }

    public float getFloat(long columnIndex) {
        return (Float) table.get(columnIndex, index);
    }

    public void setFloat(long columnIndex, float value) {
        table.set(columnIndex, index, value);
    }

    public double getDouble(long columnIndex) {
        return (Double) table.get(columnIndex, index);
    }

    public void setDouble(long columnIndex, double value) {
        table.set(columnIndex, index, value);
    }

    public boolean getBoolean(long columnIndex) {
        return (Boolean) table.get(columnIndex, index);
    }

    public void setBoolean(long columnIndex, boolean value) {
        table.set(columnIndex, index, value);
    }

    /**
     * The links of a list column; an empty link view is put in the cell on first use.
     */
    public LinkView getLinkList(long columnIndex) {
        LinkView links = (LinkView) table.get(columnIndex, index);
        if (links == null) {
            links = new LinkView();
            table.set(columnIndex, index, links);
        }
        return links;
    }
}
