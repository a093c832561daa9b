// Stand-in for androidx.sqlite.db.framework.FrameworkSQLiteStatement (R8 name b.p.a.f.f).
package b.p.a.f;

import android.database.sqlite.SQLiteStatement;

public class f extends e {
    /**
     * None of FrameworkSQLiteStatement's execute, executeInsert, executeUpdateDelete or
     * simpleQueryFor methods are here.
     */
    public f(SQLiteStatement statement) {
        super(statement);
    }
}
