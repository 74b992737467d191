package com.umeng.comm.core.beans;

/**
 * Stand-in for the Umeng community SDK's feed (not served by any registry): a post of a user,
 * under a topic, with a picture and where it was posted.
 */
public class FeedItem {
	public String id;
	public String text;
	public String topic;
	public CommUser creator;
	public String imageUrl;
	public double latitude;
	public double longitude;
}
