package cn.jpush.im.android.api.model;

/**
 * Stand-in for the JMessage IM SDK's user (not served by any registry): its region.
 */
public class UserInfo {
	private final String region;

	public UserInfo(String region) {
		this.region = region;
	}

	public String getRegion() {
		return region;
	}
}
