package c.a.a.a;

/**
 * Stand-in for Play Billing's AcknowledgePurchaseParams (R8 name c.a.a.a.a_2): the purchase token a.
 */
public class a_2 {
    public String a;
}
