/*
 * Holds one custom permission name as a string constant for code lookups.
 */
package com.cyvono.game.bengda;

public final class Manifest {
	public static final class permission {
		public static final String TT_PANGOLIN = "com.cyvono.game.bengda.openadsdk.permission.TT_PANGOLIN";
	}
}
