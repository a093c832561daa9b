/*
 * Turns a subclass's list of table DAOs into an SQLite schema. onCreate reads each DAO's column
 * list and issues one CREATE TABLE per DAO, declaring a single key inline and a multi-column key
 * as a trailing table constraint. onUpgrade drops every listed table and reruns onCreate, so old
 * rows are discarded. open() must run before the public database field is read, since it is null
 * until then.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class SchemaHelper extends SQLiteOpenHelper {
    /** Writable database, set by open(). */
    public SQLiteDatabase database;

    public abstract List<TableDao> tables();

    public SchemaHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, null, version);
    }

    /**
     * getWritableDatabase may call onCreate or onUpgrade on first use, before this field is
     * assigned.
     */
    public void open(){
        database = this.getWritableDatabase();
    }

    /** Creates one table per DAO from its column schema. */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (TableDao tableDao: tables()){
            final TableDao.ColumnList schema = tableDao.schema().columns();
            // The key columns are collected before any SQL is built, because their count decides
            // both whether per-column PRIMARY KEY is suppressed and whether the trailing
            // constraint is appended.
            List<TableDao.Column<?>> primaryKeyColumns = new ArrayList<>();
            for (TableDao.Column<?> column : schema.columns){
                if (column.primaryKey)
                    primaryKeyColumns.add(column);
            }
            // a composite key is declared as a table constraint instead of per column
            if (primaryKeyColumns.size() > 1){
                for (TableDao.Column<?> column : schema.columns){
                    column.primaryKey = false;
                }
            }
            StringBuilder sql = new StringBuilder(50).append("CREATE TABLE ").append(tableDao.tableName()).append(" (");
            int len = schema.columns.size();
            int lastIndex = len - 1;//comma append till this
            for (int i = 0; i < len; i++) {
                final TableDao.Column<?> column = schema.columns.get(i);
                // The last column gets no comma, so a composite key constraint adds its own
                // leading ", " instead.
                boolean appendComma = i != lastIndex; //comma append till here.
                String definition = column.name;
                switch (column.type) {
                    case 1:
                    case 2:
                        definition += " INTEGER";
                        break;
                    case 3:
                        definition += " TEXT";
                        break;
                    case 4:
                        definition += " INTEGER DEFAULT 0";
                        break;
                }
                if (column.primaryKey) {
                    definition += " PRIMARY KEY";
                    if (column.autoIncrement) {
                        definition += " AUTOINCREMENT";
                    }
                }
                if (appendComma) {
                    definition += ",";
                }
                sql.append(definition);
            }
            if (primaryKeyColumns.size() > 1) {
                sql.append(", PRIMARY KEY (");
                for (int i = 0; i < primaryKeyColumns.size(); i++) {
                    sql.append(primaryKeyColumns.get(i).name);
                    if (i != primaryKeyColumns.size() - 1)
                        sql.append(",");
                }
                sql.append(")");
            }
            // For columns rid (code 2, key, auto-increment) and name (code 3) in table t this runs
            // "CREATE TABLE t (rid INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT);"; with key
            // columns a and b it ends "b INTEGER, PRIMARY KEY (a,b));".
            db.execSQL(sql.append(");").toString());
        }
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("CDB", "Upgrading from ver " + oldVersion
                + " to " + newVersion + ", which will destroy all old data");
        for (TableDao tableDao : tables()){
            db.execSQL(new StringBuilder(25).append("DROP TABLE IF EXISTS ").append(tableDao.tableName()).toString());
        }
        // Rebuilding through onCreate recreates exactly the set of tables that was just dropped,
        // since both loops use tables().
        onCreate(db);
    }

}
