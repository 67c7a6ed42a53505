/*
 * Stand-in for the JPush push-service client (cn.jpush.android.api), which no
 * registry serves: the callback that receives the result of setAliasAndTags.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	/**
	 * @param code 0 on success
	 * @param alias the alias that was set
	 * @param tags the tags that were set
	 */
	void gotResult(int code, String alias, Set<String> tags);
}
