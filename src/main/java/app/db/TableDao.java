package app.db;

import android.database.Cursor;

import app.server.core.ContentValuesBuilder;

import java.util.ArrayList;
import java.util.List;

public abstract class TableDao extends ContentValuesBuilder {
    public abstract String tableName();
    public abstract Row schema();

    public TableDao(SchemaHelper schemaHelper) {
        super(schemaHelper);
    }

    /**
     * @param row row with data to be inserted.
     * @return the row ID of the newly inserted row, or -1 if an error occurred
     */
    public long insert(Row row){
        return schemaHelper.database.insert(tableName(), null, toContentValues(row.columns().columns));
    }

    /** Contains selection query args. */
    public static class QueryArgs {
        /** SQL selection query. */
        public String selection;
        /** selection query arguments. */
        public String[] selectionArgs;
    }

    public Cursor query(QueryArgs queryArgs){
        if (queryArgs == null){
            queryArgs = new QueryArgs();//no selection matches all rows
        }
        final ColumnList schema = schema().columns();
        int numColumns = schema.columns.size();
        // Only the schema's columns are requested, in schema order, so cursor indices follow that
        // list.
        String columns[] = new String[numColumns];
        for (int i = 0; i < schema.columns.size(); i++){
            columns[i] = schema.columns.get(i).name;
        }
        return schemaHelper.database.query(tableName(), columns, queryArgs.selection, queryArgs.selectionArgs, null, null, null);
    }

    /**
     * Updates the row identified by its row id.
     * @param row row with data to be updated.
     * @return the number of rows affected, or -1 if the row id is not set
     */
    public int update(Row row){
        // Without a row id there is no row to select, so no update is attempted.
        if (row.rowId.value == null){
            return -1;
        }
        // Builds a selection such as rid=42. The Long value is embedded in the text instead of
        // being bound as an argument.
        String rowIdSelection = new StringBuilder(10).append(row.rowId.name).append("=")
                .append(row.rowId.value).toString();
        List<Column<?>> columns = row.columns().columns;
        return schemaHelper.database.update(tableName(), toContentValues(columns), rowIdSelection, null);
    }

    /** Row schema; every row has an auto-increment primary key column "rid". */
    public static abstract class Row {
        public final Column<Long> rowId;

        public Row(){
            // Type code 2 maps to INTEGER in SchemaHelper, so rid becomes INTEGER PRIMARY KEY
            // AUTOINCREMENT.
            rowId = new Column<Long>("rid", (byte) 2);
            rowId.primaryKey = true;
            rowId.autoIncrement = true;
        }

        public ColumnList columns() {
            // Each call builds a new list with rowId first, so callers can add to it without
            // affecting other calls.
            final ColumnList columnList = new ColumnList();
            columnList.columns.add(rowId);
            return columnList;
        }
    }

    /** a column constraint list. */
    public static class ColumnList {
        public final List<Column<?>> columns = new ArrayList<Column<?>>();
    }

    public static abstract class ColumnName {
        public abstract String name();
    }

    /** A table column with its name, type code, key flags and value. */
    public static class Column<C>
    {
        public final String name;
        public final byte type;
        public boolean autoIncrement;
        public boolean primaryKey;

        public Column(String name, byte type) {
            this.name = name ;
            this.type = type;
        }


        /**
         * Null means unset; update() relies on this for rowId.
         */
        public C value;
    }



}
