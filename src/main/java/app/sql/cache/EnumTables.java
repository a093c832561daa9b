/*
 * Maps enum constants, stored as 1-based ordinals, to names, numeric codes and Android string or
 * drawable resource IDs, and parses names back to ordinals. The value arrays for authentication
 * schemes and access-point states are built lazily by synchronized getters and cloned before they
 * are handed out. Each table method throws NullPointerException through `throw null` for an
 * ordinal outside its range, including 0. apStateFromCode reverses apStateCode by scanning all
 * fifteen state ordinals.
 */
package app.sql.cache;

import com.renrono.hotspottethering.R;

/**
 * Array tables and switch-code translation helpers for enum types.
 */
public class EnumTables {
  public static int[] logLevelCache;
  public static int[] httpStatusCache;
  public static int[] apPortCache;
  public static int[] apStatusCache;
  public static int[] toggleLabelCache;
  public static int[] iconCache;
  public static int[] lineCache;
  public static int[] authSchemeCache;
  public static int[] apCodeCache;
  public static int[] toggleCache;
  public static int[] apStateCache;

  /**
   * Delegates to parseAuthScheme, so "BASIC", "DIGEST" and "UNKNOWN" give 1, 2 and 3.
   */
  public static int authSchemeValueOf(String name) {
    return parseAuthScheme(name);
  }

  public static int[] authSchemeValues() {
    // The clone keeps callers that modify the returned array from changing the shared cached
    // table.
    return authSchemeArray().clone();
  }

  /**
   * Delegates to parseLogLevel, so "ERROR" through "TRACE" give 1 through 6.
   */
  public static int logLevelValueOf(String name) {
    return parseLogLevel(name);
  }

  public static int[] apStateValues() {
    return apStateArray().clone();
  }

  /** Returns the lower-case name of an authentication scheme. */
  public static String authSchemeLowerName(int ordinal) {
    // toLowerCase() follows the default locale; for example, ordinal 2 gives "digest".
    return authSchemeName(ordinal).toLowerCase();
  }

  /**
   * Linear search by code, e.g. raw state 13 matches ordinal 4 because apStateCode(4) is 13; any
   * code not in the table falls back to ordinal 5, whose own code is 14.
   */
  public static int apStateFromCode(int state) {
    int[] states = apStateValues();
    // The bound of 15 matches the length of the array built by apStateArray.
    for (int i = 0; i < 15; i++) {
      int candidate = states[i];
      if (apStateCode(candidate) == state) {
        return candidate;
      }
    }
    return 5;
  }

  /** Returns the cached authentication scheme values. */
  public static synchronized int[] authSchemeArray() {
    // The first call stores {1, 2, 3}, and later calls return that same instance under the class
    // lock.
    int[] values = authSchemeCache;
    if (values == null) {
      values = oneBasedArray(3);
      authSchemeCache = values;
    }
    return values;
  }

  public static synchronized int[] apStateArray() {
    int[] values = apStateCache;
    // The first call stores {1, ..., 15}, and later calls reuse it.
    if (values == null) {
      values = oneBasedArray(15);
      apStateCache = values;
    }
    return values;
  }

  public static int zeroBased(int value) {
    // Turns a 1-based ordinal into an array index, e.g. 3 becomes 2; 0 is rejected with
    // NullPointerException.
    if (value != 0) {
      return value - 1;
    }
    throw null;
  }

  /** Returns {1, 2, ..., size}. */
  public static int[] oneBasedArray(int size) {
    // A size of 0 gives an empty array, and a negative size throws NegativeArraySizeException.
    int[] values = new int[size];
    for (int i = 0; i < size; i++) {
      values[i] = i + 1;
    }
    return values;
  }

  public static String authSchemeName(int index) {
    if (index == 1) return "BASIC";
    if (index == 2) return "DIGEST";
    // Any ordinal other than 1, 2 or 3 throws NullPointerException.
    if (index != 3) throw null;
    return "UNKNOWN";
  }

  /**
   * Ordinals run 1 to 9 in the same order as httpStatusLine, so 400 sits at 7, after 405.
   */
  public static int httpStatusCode(int index) {
    if (index == 1) return 200;
    if (index == 2) return 301;
    if (index == 3) return 401;
    if (index == 4) return 403;
    if (index == 5) return 404;
    if (index == 6) return 405;
    if (index == 7) return 400;
    if (index == 8) return 500;
    if (index != 9) throw null;
    return 501;
  }

  /**
   * The fifteen ordinals form three groups of five: 1–5 map to 10–14, 6–10 to 0–4, and 11–15 to
   * 80–84.
   */
  public static int apStateCode(int index) {
    if (index == 1) return 10;
    if (index == 2) return 11;
    if (index == 3) return 12;
    if (index == 4) return 13;
    if (index == 5) return 14;
    if (index == 6) return 0;
    if (index == 7) return 1;
    if (index == 8) return 2;
    if (index == 9) return 3;
    if (index == 10) return 4;
    if (index == 11) return 80;
    if (index == 12) return 81;
    if (index == 13) return 82;
    if (index == 14) return 83;
    if (index != 15) throw null;
    return 84;
  }

  /**
   * Each group of five repeats the same five resources, so ordinals 2, 7 and 12 all give
   * color_ap_state_disabled.
   */
  public static int apStateTextRes(int index) {
    if (index == 1) return R.string.color_ap_state_disabling;
    if (index == 2) return R.string.color_ap_state_disabled;
    if (index == 3) return R.string.color_ap_state_enabling;
    if (index == 4) return R.string.color_ap_state_enabled;
    if (index == 5) return R.string.color_ap_state_known;
    if (index == 6) return R.string.color_ap_state_disabling;
    if (index == 7) return R.string.color_ap_state_disabled;
    if (index == 8) return R.string.color_ap_state_enabling;
    if (index == 9) return R.string.color_ap_state_enabled;
    if (index == 10) return R.string.color_ap_state_known;
    if (index == 11) return R.string.color_ap_state_disabling;
    if (index == 12) return R.string.color_ap_state_disabled;
    if (index == 13) return R.string.color_ap_state_enabling;
    if (index == 14) return R.string.color_ap_state_enabled;
    if (index != 15) throw null;
    return R.string.color_ap_state_known;
  }

  /**
   * Groups 1–5 and 6–10 share the same texts, while 11–15 use the _local variants.
   */
  public static int toggleStatusTextRes(int index) {
    if (index == 1) return R.string.txt_toggle_status_disabling;
    if (index == 2) return R.string.txt_toggle_status_disabled;
    if (index == 3) return R.string.txt_toggle_status_enabling;
    if (index == 4) return R.string.txt_toggle_status_enabled;
    if (index == 5) return R.string.txt_toggle_status_unknown;
    if (index == 6) return R.string.txt_toggle_status_disabling;
    if (index == 7) return R.string.txt_toggle_status_disabled;
    if (index == 8) return R.string.txt_toggle_status_enabling;
    if (index == 9) return R.string.txt_toggle_status_enabled;
    if (index == 10) return R.string.txt_toggle_status_unknown;
    if (index == 11) return R.string.txt_toggle_status_disabling_local;
    if (index == 12) return R.string.txt_toggle_status_disabled_local;
    if (index == 13) return R.string.txt_toggle_status_enabling_local;
    if (index == 14) return R.string.txt_toggle_status_enabled_local;
    if (index != 15) throw null;
    return R.string.txt_toggle_status_unknown_local;
  }

  /**
   * Pairs with httpStatusCode by ordinal; for example, 3 gives 401 there and "401 Access Denied"
   * here.
   */
  public static String httpStatusLine(int index) {
    if (index == 1) return "200 OK";
    if (index == 2) return "301 Moved Permanently";
    if (index == 3) return "401 Access Denied";
    if (index == 4) return "403 Forbidden";
    if (index == 5) return "404 Not Found";
    if (index == 6) return "405 Method not supported";
    if (index == 7) return "400 Bad Request";
    if (index == 8) return "500 Internal Server Error";
    if (index != 9) throw null;
    return "501 Not Implemented";
  }

  /**
   * Within each group of five, the fifth entry repeats the third entry's toggle_turn_on.
   */
  public static int toggleDrawableRes(int index) {
    if (index == 1) return R.drawable.toggle_turn_off;
    if (index == 2) return R.drawable.toggle_off;
    if (index == 3) return R.drawable.toggle_turn_on;
    if (index == 4) return R.drawable.toggle_on;
    if (index == 5) return R.drawable.toggle_turn_on;
    if (index == 6) return R.drawable.toggle_turn_off;
    if (index == 7) return R.drawable.toggle_off;
    if (index == 8) return R.drawable.toggle_turn_on;
    if (index == 9) return R.drawable.toggle_on;
    if (index == 10) return R.drawable.toggle_turn_on;
    if (index == 11) return R.drawable.toggle_turn_off;
    if (index == 12) return R.drawable.toggle_off;
    if (index == 13) return R.drawable.toggle_turn_on;
    if (index == 14) return R.drawable.toggle_on;
    if (index != 15) throw null;
    return R.drawable.toggle_turn_on;
  }

  /**
   * An identity mapping on 1–6, so the method only checks the range.
   */
  public static int logLevelCode(int index) {
    if (index == 1) return 1;
    if (index == 2) return 2;
    if (index == 3) return 3;
    if (index == 4) return 4;
    if (index == 5) return 5;
    if (index != 6) throw null;
    return 6;
  }

  /**
   * In each group of five, the second entry uses ic_ap_less, the fourth ic_launcher and the rest
   * ic_ap_half.
   */
  public static int apIconRes(int index) {
    if (index == 1) return R.drawable.ic_ap_half;
    if (index == 2) return R.drawable.ic_ap_less;
    if (index == 3) return R.drawable.ic_ap_half;
    if (index == 4) return R.drawable.ic_launcher;
    if (index == 5) return R.drawable.ic_ap_half;
    if (index == 6) return R.drawable.ic_ap_half;
    if (index == 7) return R.drawable.ic_ap_less;
    if (index == 8) return R.drawable.ic_ap_half;
    if (index == 9) return R.drawable.ic_launcher;
    if (index == 10) return R.drawable.ic_ap_half;
    if (index == 11) return R.drawable.ic_ap_half;
    if (index == 12) return R.drawable.ic_ap_less;
    if (index == 13) return R.drawable.ic_ap_half;
    if (index == 14) return R.drawable.ic_launcher;
    if (index != 15) throw null;
    return R.drawable.ic_ap_half;
  }

  /** Parses an authentication scheme name. */
  public static int parseAuthScheme(String name) {
    // The explicit check gives null a descriptive NullPointerException before equals is reached.
    if (name == null) {
      throw new NullPointerException("Name is null");
    } else if (name.equals("BASIC")) {
      return 1;
    } else if (name.equals("DIGEST")) {
      return 2;
    } else if (!name.equals("UNKNOWN")) {
      // Matching is case-sensitive, so "basic" ends up here with IllegalArgumentException.
      throw new IllegalArgumentException(
          "No enum constant com.letsmemo.ext.ws_k.core.auth.HttpAuth.Scheme." + name);
    } else {
      return 3;
    }
  }

  /** Parses a console log level name. */
  public static int parseLogLevel(String name) {
    if (name == null) {
      throw new NullPointerException("Name is null");
    } else if (name.equals("ERROR")) {
      return 1;
    } else if (name.equals("WARN")) {
      return 2;
    } else if (name.equals("INFO")) {
      return 3;
    } else if (name.equals("VERBOSE")) {
      return 4;
    } else if (name.equals("DEBUG")) {
      return 5;
    } else if (!name.equals("TRACE")) {
      throw new IllegalArgumentException(
          "No enum constant com.letsmemo.ext.ws_k.log.impl.ConsoleLogFactory.Level." + name);
    } else {
      return 6;
    }
  }
}
