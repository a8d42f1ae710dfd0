// Stand-in for StrictPolicy of the Android licensing library (LVL): the policy that allows only what the licence
// server answers as licensed, which the licence server stand-in (LicenseChecker) never does.
package com.google.android.vending.licensing;

public class StrictPolicy implements Policy {
}
