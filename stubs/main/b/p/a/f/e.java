package b.p.a.f;

import android.database.sqlite.SQLiteProgram;

/**
 * Stand-in for androidx.sqlite's FrameworkSQLiteProgram (R8 name b.p.a.f.e): wraps the framework
 * program c.
 */
public class e implements b.p.a.d {
    public final SQLiteProgram c;

    public e(SQLiteProgram program) {
        this.c = program;
    }

    @Override
    public void close() {
        c.close();
    }
}
