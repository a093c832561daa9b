package c.a.a.a;

/**
 * Stand-in for Play Billing's SKU entry of a details query (R8 name c.a.a.a.v).
 */
public class v {
    public final String a;

    public v(String sku) {
        this.a = sku;
    }
}
