package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's share result listener (not available here).
 */
public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap result);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
