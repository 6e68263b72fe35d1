// Stand-in for Processing's TableRow (processing.data). Not the real library; one row of a Table, its cells
// read and written as text by column title or index. A title the table lacks throws; an empty cell reads as 0
// (int) or NaN (float, double).
package processing.data;

public class TableRow {

    private final Table table;
    private final int row;

    TableRow(Table table, int row) {
        this.table = table;
        this.row = row;
    }

    private String cell(int column) {
        table.checkColumn(column);
        return table.rows.get(row)[column];
    }

    private void set(String columnTitle, String value) {
        table.rows.get(row)[table.columnIndex(columnTitle)] = value;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    public int getInt(int column) {
        String s = cell(column);
        // Text that is not a number throws NumberFormatException here, and in getFloat too, unlike
        // Processing, which returns the missing value (0 or NaN) instead.
        return empty(s) ? 0 : Integer.parseInt(s.trim());
    }

    public int getInt(String columnTitle) {
        return getInt(table.columnIndex(columnTitle));
    }

    public float getFloat(int column) {
        String s = cell(column);
        return empty(s) ? Float.NaN : Float.parseFloat(s.trim());
    }

    public float getFloat(String columnTitle) {
        return getFloat(table.columnIndex(columnTitle));
    }

    public double getDouble(int column) {
        String s = cell(column);
        return empty(s) ? Double.NaN : Double.parseDouble(s.trim());
    }

    public double getDouble(String columnTitle) {
        return getDouble(table.columnIndex(columnTitle));
    }

    public void setString(String columnTitle, String value) {
        set(columnTitle, value);
    }

    public void setInt(String columnTitle, int value) {
        set(columnTitle, String.valueOf(value));
    }

    public void setFloat(String columnTitle, float value) {
        set(columnTitle, String.valueOf(value));
    }

    public void setDouble(String columnTitle, double value) {
        set(columnTitle, String.valueOf(value));
    }
}
