/*
 * Holds the one preferences file name that every data manager here opens.
 */
package com.evmemex.game.data;

public class PreferRes {

	public final static String preFile = "IavaGamePrefs";
}
