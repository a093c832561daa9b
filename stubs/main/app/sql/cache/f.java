package app.sql.cache;

/**
 * Stand-in for Room's RoomDatabase (R8 name app.sql.cache.f) as StatementHolder calls it:
 * a() checks the thread, d(sql) compiles a statement.
 */
public abstract class f {
    public abstract void a();

    public abstract b.p.a.f.f d(String sql);
}
