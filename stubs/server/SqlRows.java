// Stand-in for the app's API server: reads the rows of one table from the
// INSERT statements of a bundled-database SQL file (src/main/sql/app.sql), so that the server
// knows the product catalog (prices, types, items) the app ships with.
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds each INSERT into the named table, takes its column list, then reads tuples up to the next
 * semicolon and pairs values with columns by position, dropping any extras. Quoted values stay
 * strings, with doubled quotes unescaped, while bare ones become Long, Double or null.
 */
final class SqlRows {

    private SqlRows() {
    }

    /** The rows of every "INSERT INTO table (cols) VALUES (...), (...);" of the file. */
    static List<Map<String, Object>> read(File sqlFile, String table) throws IOException {
        String sql = new String(Files.readAllBytes(sqlFile.toPath()), StandardCharsets.UTF_8);
        List<Map<String, Object>> rows = new ArrayList<>();
        Matcher m = Pattern.compile("INSERT\\s+INTO\\s+\"?" + Pattern.quote(table) + "\"?\\s*\\(([^)]*)\\)\\s*VALUES",
                Pattern.CASE_INSENSITIVE).matcher(sql);
        while (m.find()) {
            String[] columns = m.group(1).split(",");
            for (int i = 0; i < columns.length; i++) {
                columns[i] = columns[i].trim().replace("\"", "");
            }
            int pos = m.end();
            // tuples until the closing semicolon
            while (pos < sql.length()) {
                char c = sql.charAt(pos);
                if (c == ';') {
                    break;
                }
                if (c != '(') {
                    pos++;
                    continue;
                }
                List<Object> values = new ArrayList<>();
                pos = readTuple(sql, pos + 1, values);
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 0; i < columns.length && i < values.size(); i++) {
                    row.put(columns[i], values.get(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** Reads the values of one tuple (after its "("); returns the position after its ")". */
    private static int readTuple(String sql, int pos, List<Object> values) {
        StringBuilder token = new StringBuilder();
        boolean quoted = false;
        boolean wasString = false;
        while (pos < sql.length()) {
            char c = sql.charAt(pos++);
            if (quoted) {
                if (c == '\'') {
                    if (pos < sql.length() && sql.charAt(pos) == '\'') {
                        token.append('\'');
                        pos++;
                    } else {
                        quoted = false;
                    }
                } else {
                    token.append(c);
                }
            } else if (c == '\'') {
                quoted = true;
                wasString = true;
            } else if (c == ',' || c == ')') {
                values.add(wasString ? token.toString() : toValue(token.toString().trim()));
                token.setLength(0);
                wasString = false;
                if (c == ')') {
                    return pos;
                }
            } else {
                token.append(c);
            }
        }
        return pos;
    }

    private static Object toValue(String text) {
        if (text.isEmpty() || text.equalsIgnoreCase("NULL")) {
            return null;
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return Double.parseDouble(text);
        }
    }
}
