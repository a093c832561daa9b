// Stand-in for androidx.sqlite.db.SupportSQLiteQuery (R8 name b.p.a.e): a() = getSql, b() = bindTo.
package b.p.a;

/**
 * No getArgCount here, which SupportSQLiteQuery also declares.
 */
public interface e {
    String a();

    void b(d program);
}
