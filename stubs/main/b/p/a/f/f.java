package b.p.a.f;

import android.database.sqlite.SQLiteStatement;

/**
 * Stand-in for androidx.sqlite's FrameworkSQLiteStatement (R8 name b.p.a.f.f).
 */
public class f extends e {
    public f(SQLiteStatement statement) {
        super(statement);
    }
}
