package com.meltevel.applock.util;

/**
 * The store this build is made for: "GOOGLE" (Play licensing) or "PAYPAL" (own licence check).
 */
public class BuildFlavor {

	public static final String store = "GOOGLE";
}
