/*
 * Converts a list of TableDao columns into Android ContentValues for database writes, skipping
 * autoincrement columns and storing each value according to its runtime type. A ColumnName value
 * is stored as its name() string, and any unsupported type throws IllegalArgumentException, so no
 * partial result is returned. The class is abstract; schemaHelper is only kept for subclasses.
 */
package app.server.core;

import android.content.ContentValues;

import app.db.SchemaHelper;
import app.db.TableDao;

import java.util.List;

public abstract class ContentValuesBuilder {

    public final SchemaHelper schemaHelper;
    
    public ContentValuesBuilder(SchemaHelper schemaHelper) {
        this.schemaHelper = schemaHelper;
    }
    
    public final ContentValues toContentValues(List<TableDao.Column<?>> columns) {
        ContentValues values = new ContentValues();
        for (TableDao.Column<?> col: columns) {
            // We skip autoincrement columns.
            if (col.autoIncrement) {
                continue;
            }
            String name = col.name;
            Object value = col.value;
            
            // A null value becomes an explicit SQL NULL rather than being omitted. Columns sharing
            // a name overwrite earlier entries, because ContentValues keeps one value per key.
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof String) {
                values.put(name, (String)value);
            } else if (value instanceof TableDao.ColumnName) {
                values.put(name, ((TableDao.ColumnName)value).name());
            } else if (value instanceof Byte) {
                values.put(name, (Byte) value);
            } else if (value instanceof Short) {
                values.put(name, (Short) value);
            }  else if (value instanceof Integer) {
                values.put(name, (Integer) value);
            } else if (value instanceof Long) {
                values.put(name, (Long) value);
            } else if (value instanceof Float) {
                values.put(name, (Float) value);
            } else if (value instanceof Double) {
                values.put(name, (Double) value);
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value);
            } else if (value instanceof byte[]) {
                values.put(name, (byte[])value);
            } else {
                throw new IllegalArgumentException("Unsupported type " + value.getClass());
            }
        }
        
        return values;
    }
}
