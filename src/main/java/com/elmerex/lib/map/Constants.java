/*
 * Holds a shared integer message id for the map package.
 */
package com.elmerex.lib.map;

public class Constants {
	
	public static final int MSG_ID_RECEIVE_MESSAGE = 5;
}
