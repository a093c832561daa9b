/*
 * Hands out one shared compiled statement for createSql's text and compiles a throwaway copy
 * whenever the shared one is busy. acquire claims inUse with compareAndSet. release clears it only
 * when the shared instance itself comes back, so returning a throwaway copy leaves the claim in
 * place.
 */
package app.sql.cache;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class StatementHolder {
   public final f database;
   public volatile b.p.a.f.f statement;
   public final AtomicBoolean inUse = new AtomicBoolean(false);

   public StatementHolder(f database) {
      this.database = database;
   }

   /** Returns the shared statement if it is free, otherwise compiles a new one. */
   public b.p.a.f.f acquire() {
      this.database.a();
      b.p.a.f.f result;
      if (this.inUse.compareAndSet(false, true)) {
         if (this.statement == null) {
            this.statement = this.database.d(this.createSql());
         }

         result = this.statement;
      } else {
         result = this.database.d(this.createSql());
      }

      return result;
   }

   public abstract String createSql();

   public void release(b.p.a.f.f released) {
      if (released == this.statement) {
         this.inUse.set(false);
      }

   }
}
