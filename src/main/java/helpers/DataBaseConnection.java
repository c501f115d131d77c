/*
 * Builds a SQLite table from a tab-separated asset the first time the database is opened, and
 * rebuilds it when the version changes. onCreate reads the asset into rows and takes the first row
 * as the column names. From those names it builds a matching CREATE TABLE and a parameterised
 * INSERT, then runs the insert once for each remaining row. onUpgrade drops the table and calls
 * onCreate. The context given to the constructor is kept for reaching the assets.
 */
package helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Read-only data shipped with the app: table mytable(State, City), one row per city of Iran's
 * provinces. Schema and rows come from the tab-separated asset mytable.tsv, whose first line that
 * is not a comment names the columns.
 */
public class DataBaseConnection extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "mytable";
    public static final String ASSET_NAME = "mytable.tsv";

    public final Context context;

    /**
     * name is the database file name and version the schema version; a higher version makes the
     * next open call onUpgrade. The cursor factory is null, so default cursors are used.
     */
    public DataBaseConnection(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
    }

    /**
     * Creates mytable with one TEXT column per header name and inserts every row with bound
     * parameters. SQLiteOpenHelper runs this inside one transaction. Lines starting with # and blank
     * lines are skipped.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        ArrayList<String[]> rows = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(ASSET_NAME), StandardCharsets.UTF_8));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Only a # in the first column marks a comment; a line that starts with
                    // whitespace and then # is kept as data.
                    if (line.trim().isEmpty() || line.startsWith("#"))
                        continue;
                    // split drops trailing empty fields: "a\tb\t\t" gives two values, not four.
                    rows.add(line.split("\t"));
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // Rethrown unchecked because onCreate cannot declare IOException; the exception ends
            // the open, and the creating transaction is not committed.
            throw new RuntimeException("Cannot read assets/" + ASSET_NAME, e);
        }

        // The header is the first kept line; if the asset has no kept lines, remove(0) throws
        // IndexOutOfBoundsException.
        String[] columns = rows.remove(0);
        StringBuilder create = new StringBuilder("CREATE TABLE " + TABLE_NAME + " (");
        StringBuilder insert = new StringBuilder("INSERT INTO " + TABLE_NAME + " (");
        StringBuilder values = new StringBuilder(" VALUES (");
        // Example: the header State, City yields CREATE TABLE mytable (State TEXT, City TEXT) and
        // INSERT INTO mytable (State, City) VALUES (?, ?).
        for (int i = 0; i < columns.length; i++) {
            String separator = i == 0 ? "" : ", ";
            create.append(separator).append(columns[i]).append(" TEXT");
            insert.append(separator).append(columns[i]);
            values.append(separator).append("?");
        }
        create.append(")");
        insert.append(")").append(values).append(")");

        db.execSQL(create.toString());
        // One compiled statement serves every row; before each insert, bindAllArgsAsStrings binds
        // positions 1..n from that row's values.
        SQLiteStatement statement = db.compileStatement(insert.toString());
        for (String[] row : rows) {
            statement.bindAllArgsAsStrings(row);
            statement.executeInsert();
        }
        statement.close();
    }

    /**
     * The table holds only shipped data, so a new version rebuilds it from the asset.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets the upgrade run even when the table was never created.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
