package b.p.a;

import java.io.Closeable;

/**
 * Stand-in for androidx.sqlite's SupportSQLiteProgram (R8 name b.p.a.d), as app.sql.cache uses it.
 */
public interface d extends Closeable {
}
