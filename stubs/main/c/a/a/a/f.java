package c.a.a.a;

/**
 * Stand-in for Play Billing's BillingFlowParams.ProductDetailsParams (R8 name c.a.a.a.f); the app
 * never passes one, it only casts to it.
 */
public class f {
}
