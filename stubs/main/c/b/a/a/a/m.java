package c.b.a.a.a;

/**
 * Stand-in for Google Mobile Ads' LoadAdError (R8 name c.b.a.a.a.m). The app only passes it on and
 * logs it; here every load fails the one way there is: no ad to fill it.
 */
public class m {
}
