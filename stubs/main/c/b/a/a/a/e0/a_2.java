package c.b.a.a.a.e0;

/**
 * Stand-in for Google Mobile Ads' RewardItem (R8 name c.b.a.a.a.e0.a_2): amount a, type b.
 */
public class a_2 {
    public final int a;
    public final String b;

    public a_2(int amount, String type) {
        this.a = amount;
        this.b = type;
    }
}
