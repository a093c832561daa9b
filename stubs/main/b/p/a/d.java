// Stand-in for androidx.sqlite.db.SupportSQLiteProgram (R8 name b.p.a.d).
package b.p.a;

import java.io.Closeable;

/**
 * No bind or clearBindings methods here, unlike SupportSQLiteProgram.
 */
public interface d extends Closeable {
}
