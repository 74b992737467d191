package com.umeng.comm.core;

import android.content.Context;

import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.utils.CommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Umeng community SDK (not served by any registry): its users and feeds are kept
 * in memory (the stand-in has no community server, so no feed is posted to it); a profile update
 * checks the name (the community's rule, no other user's name) and keeps it; the fetches answer
 * from the feeds. Nobody is signed in until a user is.
 */
public class CommunitySDK {

	private final Map<String, CommUser> users = new LinkedHashMap<String, CommUser>();
	private final List<FeedItem> feeds = new ArrayList<FeedItem>(); // newest first

	public boolean isLogined(Context context) {
		return CommConfig.getConfig().loginedUser != null;
	}

	/**
	 * Unlike the SDK, which answers over the network later, this method and every fetch below call
	 * their listener on the caller's thread before returning.
	 */
	public void updateUserProfile(CommUser user, Listeners.CommListener listener) {
		listener.onStart();
		int code = Response.OK;
		if (!CommonUtils.isUserNameValid(user.name)) {
			code = Response.ILLEGAL_NAME;
		} else {
			synchronized (users) {
				for (CommUser other : users.values()) {
					if (other != user && user.name.equals(other.name)
							&& (user.id == null || !user.id.equals(other.id))) {
						code = Response.DUPLICATE_NAME;
					}
				}
				if (code == Response.OK) {
					users.put(user.id, user);
				}
			}
		}
		listener.onComplete(new Response(code));
	}

	/** The feeds under the topic (all with an empty one). */
	public synchronized List<FeedItem> feeds(String topic) {
		List<FeedItem> list = new ArrayList<FeedItem>();
		for (FeedItem feed : feeds) {
			if (topic.isEmpty() || topic.equals(feed.topic)) {
				list.add(feed);
			}
		}
		return list;
	}

	private List<String> topics() {
		LinkedHashSet<String> topics = new LinkedHashSet<String>();
		for (FeedItem feed : feeds("")) {
			topics.add(feed.topic);
		}
		return new ArrayList<String>(topics);
	}

	public void fetchTopics(Listeners.SimpleFetchListener<List<String>> listener) {
		listener.onComplete(topics());
	}

	public void fetchRecommendedTopics(Listeners.SimpleFetchListener<List<String>> listener) {
		listener.onComplete(topics());
	}

	public void fetchTopicFeed(String topic, Listeners.SimpleFetchListener<List<FeedItem>> listener) {
		listener.onComplete(feeds(topic));
	}

	public void fetchRecommendedFeeds(Listeners.SimpleFetchListener<List<FeedItem>> listener) {
		listener.onComplete(feeds(""));
	}

	/** The users who posted under the topic. */
	public void fetchActiveUsers(String topic, Listeners.SimpleFetchListener<List<CommUser>> listener) {
		LinkedHashSet<CommUser> active = new LinkedHashSet<CommUser>();
		for (FeedItem feed : feeds(topic)) {
			active.add(feed.creator);
		}
		listener.onComplete(new ArrayList<CommUser>(active));
	}

	/** The pictures the user posted. */
	public void fetchAlbums(String userId, Listeners.SimpleFetchListener<List<String>> listener) {
		List<String> pictures = new ArrayList<String>();
		for (FeedItem feed : feeds("")) {
			if (feed.imageUrl != null && userId.equals(feed.creator.id)) {
				pictures.add(feed.imageUrl);
			}
		}
		listener.onComplete(pictures);
	}

	/** The feeds posted within 5 km of the point. */
	public void searchFeedNearby(float longitude, float latitude, Listeners.SimpleFetchListener<List<FeedItem>> listener) {
		List<FeedItem> near = new ArrayList<FeedItem>();
		for (FeedItem feed : feeds("")) {
			double dy = (feed.latitude - latitude) * 111.0;
			double dx = (feed.longitude - longitude) * 111.0 * Math.cos(Math.toRadians(latitude));
			if (Math.sqrt(dx * dx + dy * dy) <= 5) {
				near.add(feed);
			}
		}
		listener.onComplete(near);
	}
}
