/*
 * Carries SQL text and positional argument values that are copied onto a compiled program later,
 * and recycles instances through a static pool keyed by capacity. obtain takes the smallest pooled
 * statement that fits argCount or allocates a new one. Callers then fill slots through the bind
 * methods, b pushes slots 1 to argCount onto the program, and release returns the instance to the
 * pool.
 */
package app.sql.cache;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PooledStatement implements b.p.a.e, b.p.a.d {
   /**
    * Arrays indexed by parameter position; bindingTypes[i] chooses the source: 1 null, 2 long, 3
    * double, 4 string, 5 blob, and 0 binds nothing.
    */
   public final String[] stringBindings;
   public final double[] doubleBindings;
   public final long[] longBindings;
   public final int[] bindingTypes;
   /**
    * The pool key, fixed at construction; argCount may be smaller when an instance is reused.
    */
   public final int capacity;
   public volatile String sql;
   public int argCount;
   public final byte[][] blobBindings;
   /**
    * Shared by all threads; every access synchronizes on the map itself.
    */
   public static final TreeMap<Integer, PooledStatement> POOL = new TreeMap<>();

   public void bindLong(int index, long value) {
      this.bindingTypes[index] = 2;
      this.longBindings[index] = value;
   }

   public void bindNull(int index) {
      this.bindingTypes[index] = 1;
   }

   public PooledStatement(int capacity) {
      this.capacity = capacity;
      // One extra slot because parameter indices start at 1, so index capacity must be valid and
      // slot 0 stays unused.
      int size = capacity + 1;
      this.bindingTypes = new int[size];
      this.longBindings = new long[size];
      this.doubleBindings = new double[size];
      this.stringBindings = new String[size];
      this.blobBindings = new byte[size][];
   }

   /** Reuses a pooled statement with at least argCount slots, or creates a new one. */
   public static PooledStatement obtain(String sql, int argCount) {
      PooledStatement statement = null;
      synchronized(POOL) {
         // ceilingEntry picks the smallest capacity at or above argCount; with 2 and 8 pooled, a
         // request for 3 takes the 8, which is removed so no other caller gets it.
         Map.Entry<Integer, PooledStatement> entry = POOL.ceilingEntry(argCount);
         if (entry != null) {
            POOL.remove(entry.getKey());
            statement = entry.getValue();
            statement.sql = sql;
            statement.argCount = argCount;
         }
      }

      // Runs when the pool is empty or holds nothing large enough.
      if (statement == null) {
         statement = new PooledStatement(argCount);
         statement.sql = sql;
         statement.argCount = argCount;
      }

      return statement;
   }

   @Override
   public void b(b.p.a.d program) {
      // Only the first argCount slots are bound, even when capacity is larger.
      for(int index = 1; index <= this.argCount; ++index) {
         int type = this.bindingTypes[index];
         if (type != 1) {
            if (type == 2) {
               ((b.p.a.f.e)program).c.bindLong(index, this.longBindings[index]);
            } else if (type == 3) {
               ((b.p.a.f.e)program).c.bindDouble(index, this.doubleBindings[index]);
            } else if (type == 4) {
               ((b.p.a.f.e)program).c.bindString(index, this.stringBindings[index]);
            } else if (type == 5) {
               ((b.p.a.f.e)program).c.bindBlob(index, this.blobBindings[index]);
            }
         } else {
            ((b.p.a.f.e)program).c.bindNull(index);
         }
      }
   }

   @Override
   public String a() {
      return this.sql;
   }

   /** Returns this statement to the pool, trimming the pool once it holds more than 15 entries. */
   public void release() {
      synchronized(POOL) {
         // Keyed by capacity, so a second statement of the same capacity replaces the pooled one.
         POOL.put(this.capacity, this);
         if (POOL.size() > 15) {
            // At 16 entries this removes 16 − 10 = 6, walking keys in descending order so the
            // largest capacities go first and 10 remain.
            int toRemove = POOL.size() - 10;

            for(Iterator<Integer> iterator = POOL.descendingKeySet().iterator(); toRemove-- > 0; iterator.remove()) {
               iterator.next();
            }
         }

      }
   }

   @Override
   public void close() {
   }

   public void bindString(int index, String value) {
      this.bindingTypes[index] = 4;
      this.stringBindings[index] = value;
   }
}
