package c.a.a.a;

/**
 * Stand-in for Play Billing's ConsumeParams (R8 name c.a.a.a.i): the purchase token a.
 */
public class i {
    public String a;
}
