// Stand-in for Processing's Table (processing.data). Not the real library; a table of text cells with optional
// column titles, written and read as CSV (comma separated, double quotes around cells that need them).
package processing.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class Table {

    // every cell is kept as text, so the column type only documents the caller's intent
    public static final int STRING = 0;

    // a null title is an untitled column
    final List<String> titles = new ArrayList<>();
    final List<String[]> rows = new ArrayList<>();

    public Table() {
    }

    public void addColumn(String title) {
        titles.add(title);
        for (int i = 0; i < rows.size(); i++) rows.set(i, Arrays.copyOf(rows.get(i), titles.size()));
    }

    public void addColumn(String title, int type) {
        // The type is dropped here, unlike Processing, whose typed columns convert values when
        // cells are set and read.
        addColumn(title);
    }

    public TableRow addRow() {
        rows.add(new String[titles.size()]);
        return new TableRow(this, rows.size() - 1);
    }

    // the first row whose cell in the column equals value, or null
    public TableRow findRow(String value, int column) {
        checkColumn(column);
        for (int i = 0; i < rows.size(); i++) {
            if (value.equals(rows.get(i)[column])) return new TableRow(this, i);
        }
        return null;
    }

    public TableRow findRow(String value, String columnTitle) {
        return findRow(value, columnIndex(columnTitle));
    }

    // every row whose cell in the column equals value
    public Iterator<TableRow> findRows(String value, int column) {
        checkColumn(column);
        List<TableRow> found = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            if (value.equals(rows.get(i)[column])) found.add(new TableRow(this, i));
        }
        return found.iterator();
    }

    public Iterator<TableRow> findRows(String value, String columnTitle) {
        return findRows(value, columnIndex(columnTitle));
    }

    // a title the table lacks throws
    int columnIndex(String title) {
        int index = title == null ? -1 : titles.indexOf(title);
        if (index < 0) throw new IllegalArgumentException("This table has no column named '" + title + "'");
        return index;
    }

    void checkColumn(int column) {
        if (column < 0 || column >= titles.size()) {
            throw new ArrayIndexOutOfBoundsException("Column " + column + " does not exist in "
                    + titles.size() + " columns");
        }
    }

    // ---------------------------------------------------------------- CSV

    // a header line with the titles, then one line per row
    public void write(File file) throws IOException {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writeLine(out, titles.toArray(new String[0]));
            for (String[] row : rows) writeLine(out, row);
        }
    }

    private static void writeLine(Writer out, String[] cells) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < cells.length; i++) {
            if (i > 0) line.append(',');
            String cell = cells[i] == null ? "" : cells[i];
            if (cell.contains(",") || cell.contains("\"") || cell.contains("\n") || cell.contains("\r")) {
                cell = '"' + cell.replace("\"", "\"\"") + '"';
            }
            line.append(cell);
        }
        out.write(line.append('\n').toString());
    }

    // with header the first line gives the column titles, otherwise every line is a row; empty lines are skipped
    public static Table read(File file, boolean header) throws IOException {
        List<List<String>> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            List<String> line = new ArrayList<>();
            StringBuilder cell = new StringBuilder();
            boolean quoted = false, any = false;
            for (int c; (c = in.read()) != -1; ) {
                char ch = (char) c;
                if (quoted) {
                    if (ch != '"') {
                        cell.append(ch);
                    } else {
                        in.mark(1);
                        int next = in.read();
                        if (next == '"') {
                            cell.append('"');
                        } else {
                            quoted = false;
                            if (next != -1) in.reset();
                        }
                    }
                } else if (ch == '"') {
                    quoted = true;
                    any = true;
                } else if (ch == ',') {
                    line.add(cell.toString());
                    cell.setLength(0);
                    any = true;
                } else if (ch == '\n') {
                    if (any || cell.length() > 0) {
                        line.add(cell.toString());
                        lines.add(line);
                    }
                    line = new ArrayList<>();
                    cell.setLength(0);
                    any = false;
                } else if (ch != '\r') {
                    cell.append(ch);
                    any = true;
                }
            }
            if (any || cell.length() > 0) {
                line.add(cell.toString());
                lines.add(line);
            }
        }
        Table table = new Table();
        int first = 0;
        if (header && !lines.isEmpty()) {
            table.titles.addAll(lines.get(0));
            first = 1;
        }
        int columns = table.titles.size();
        for (int i = first; i < lines.size(); i++) columns = Math.max(columns, lines.get(i).size());
        while (table.titles.size() < columns) table.titles.add(null);
        for (int i = first; i < lines.size(); i++) {
            table.rows.add(lines.get(i).toArray(new String[columns]));
        }
        return table;
    }
}
