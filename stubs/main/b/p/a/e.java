package b.p.a;

/**
 * Stand-in for androidx.sqlite's SupportSQLiteQuery (R8 name b.p.a.e): a() the SQL, b(program)
 * binds the arguments.
 */
public interface e {
    String a();

    void b(d program);
}
