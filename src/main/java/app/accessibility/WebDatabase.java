/*
 * Keeps the file server's settings in the SQLite database lmWS.db through the SchemaHelper and
 * TableDao helpers. tables declares the single SettingsDao table, and onCreate adds its default
 * row. The readers go through SettingsDao.load, which turns the two JSON text columns back into
 * SettingsConfig objects through Entry. Each reader either opens and closes the database itself or
 * uses one already opened, as selfOpen chooses.
 */
package app.accessibility;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.SchemaHelper;
import app.db.TableDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The file server's own settings: the access log switch and the admin settings. They are kept in
 * one row of table "settings", each part as JSON in a text column. The row is made with the
 * table, so load finds it from then on.
 */
public class WebDatabase extends SchemaHelper {

    public WebDatabase(Context context) {
        // Schema version 1 with no cursor factory, so no upgrade step is needed.
        super(context, "lmWS.db", null, 1);
    }

    @Override
    public List<TableDao> tables() {
        List<TableDao> list = new ArrayList<TableDao>();
        list.add(new SettingsDao());
        return list;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        // Set on the helper before the insert, because onCreate runs while the database is still
        // being opened and the DAO works through this helper.
        database = db;
        SettingsDao dao = new SettingsDao();
        // A fresh Row has two default configs: enabled false, renew and delete false, password ""
        // and policy 5.
        dao.insert(dao.new Row());
    }

    /**
     * A true selfOpen opens and closes the database around the read; false reads through the
     * database open() already opened.
     */
    public boolean isLogEnabled(boolean selfOpen) {
        if (selfOpen) open();
        SettingsDao.Row row = new SettingsDao().load();
        if (selfOpen) close();
        // Without a row the answer is false, so logging is off by default.
        return row != null && row.logEntry.config.enabled;
    }

    /**
     * The admin settings; selfOpen as in isLogEnabled.
     */
    public SettingsConfig getSettings(boolean selfOpen) {
        if (selfOpen) open();
        SettingsDao.Row row = new SettingsDao().load();
        if (selfOpen) close();
        // Without a row a new default config is returned instead of null, so callers can read it
        // directly.
        return row == null ? new SettingsConfig() : row.adminEntry.config;
    }

    /**
     * enabled switches the part on; renew, delete, password and policy (the admin session in
     * minutes) belong to the admin part.
     */
    public static class SettingsConfig {
        public boolean enabled;
        public boolean renew;
        public boolean delete;
        public String password = "";
        public int policy = 5;

        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("enabled", enabled);
                json.put("renew", renew);
                json.put("delete", delete);
                json.put("password", password);
                json.put("policy", policy);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }

        /**
         * Null text gives the defaults, a missing key keeps its default, and text that is not JSON
         * is printed and also gives the defaults. For example, {"enabled":true} gives enabled true
         * and policy 5.
         */
        public static SettingsConfig fromJson(String text) {
            SettingsConfig config = new SettingsConfig();
            if (text == null) return config;
            try {
                JSONObject json = new JSONObject(text);
                config.enabled = json.optBoolean("enabled", config.enabled);
                config.renew = json.optBoolean("renew", config.renew);
                config.delete = json.optBoolean("delete", config.delete);
                config.password = json.optString("password", config.password);
                config.policy = json.optInt("policy", config.policy);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return config;
        }
    }

    public class SettingsDao extends TableDao {

        public SettingsDao() {
            super(WebDatabase.this);
        }

        @Override
        public String tableName() {
            return "settings";
        }

        @Override
        public TableDao.Row schema() {
            return new Row();
        }

        /**
         * The settings row, or null when there is none.
         */
        public Row load() {
            // Only the first row of the result is read, since the table is kept to the one row
            // made in onCreate.
            Cursor cursor = query(null);
            Row row = null;
            // On an empty table moveToFirst is false, so the method returns null.
            if (cursor.moveToFirst()) {
                row = new Row();
                // Columns are read by index: 0 is the row id, 1 the log part and 2 the admin part,
                // in the order Row.columns lists them.
                row.rowId.value = cursor.getLong(0);
                row.logEntry.config = SettingsConfig.fromJson(cursor.getString(1));
                row.adminEntry.config = SettingsConfig.fromJson(cursor.getString(2));
            }
            cursor.close();
            return row;
        }

        public void save(Row row) {
            // Written through the row's id, so it changes the existing row and adds none.
            update(row);
        }

        public class Row extends TableDao.Row {
            /**
             * "log" and "admin" are the names of the two text columns.
             */
            public final Entry logEntry = new Entry("log");
            public final Entry adminEntry = new Entry("admin");

            @Override
            public TableDao.ColumnList columns() {
                // Base columns come first and the two entries after them, which fixes the indexes
                // that load reads. Each value is rebuilt from its config at this point, so changes
                // made to a config before save are stored.
                TableDao.ColumnList list = super.columns();
                logEntry.value = logEntry.config.toJson();
                adminEntry.value = adminEntry.config.toJson();
                list.columns.add(logEntry);
                list.columns.add(adminEntry);
                return list;
            }
        }
    }

    /**
     * A text column holding one SettingsConfig.
     */
    public static class Entry extends TableDao.Column<String> {
        public SettingsConfig config = new SettingsConfig();

        public Entry(String name) {
            super(name, (byte) 3);
        }
    }
}
