package com.umeng.comm.core.constants;

/**
 * Stand-in for the Umeng community SDK's settings of the pictures it posts (not served by any
 * registry): a size limit and the largest width and height.
 */
public class Constants {
	public static float BITMAP_BYTES_LIMIT = 1024 * 1024;
	public static int BITMAP_WIDTH = 720;
	public static int BITMAP_HEIGHT = 1280;
}
