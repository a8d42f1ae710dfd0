// Stand-in for Policy of the Android licensing library (LVL): the licence server's answer codes.
package com.google.android.vending.licensing;

public interface Policy {
	int NOT_LICENSED = 0x0231;
}
