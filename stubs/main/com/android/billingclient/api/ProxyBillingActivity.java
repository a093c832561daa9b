package com.android.billingclient.api;

import android.app.Activity;

/**
 * Stand-in for Play Billing's ProxyBillingActivity, which shows Play's buy screen. The stand-in
 * client never hands out a buy intent, so nothing starts it.
 */
public class ProxyBillingActivity extends Activity {
}
