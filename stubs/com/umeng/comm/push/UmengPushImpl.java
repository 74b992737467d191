package com.umeng.comm.push;

/**
 * Stand-in for the Umeng community's push through Umeng push (not served by any registry): there
 * is no push service here, so nothing is pushed.
 */
public class UmengPushImpl {
}
