package com.umeng.comm.core.beans;

/**
 * Stand-in for the Umeng community SDK's user (not served by any registry): the fields the app
 * reads and writes.
 */
public class CommUser {

	public enum Gender {
		MALE, FEMALE
	}

	public String id;
	public String name;
	public Gender gender = Gender.MALE;
}
