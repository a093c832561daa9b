// Stand-in for androidx.sqlite.db.framework.FrameworkSQLiteProgram (R8 name b.p.a.f.e): c = the delegate program.
package b.p.a.f;

import android.database.sqlite.SQLiteProgram;

public class e implements b.p.a.d {
    public final SQLiteProgram c;

    public e(SQLiteProgram c) {
        this.c = c;
    }

    @Override
    public void close() {
        c.close();
    }
}
