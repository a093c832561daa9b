// Stand-in for androidx.room.RoomDatabase (R8 name app.sql.cache.f): a() = assertNotMainThread, d() = compileStatement.
package app.sql.cache;

import android.database.sqlite.SQLiteDatabase;

public abstract class f {
    public SQLiteDatabase db;

    /**
     * Empty here, while Room throws IllegalStateException on the main thread unless main-thread
     * queries are allowed.
     */
    public void a() {
    }

    public b.p.a.f.f d(String sql) {
        return new b.p.a.f.f(db.compileStatement(sql));
    }
}
