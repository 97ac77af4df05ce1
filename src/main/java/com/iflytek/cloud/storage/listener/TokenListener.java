/*
 * Delivers a token string on success or an integer error code on failure.
 */
package com.iflytek.cloud.storage.listener;

public interface TokenListener {
	void onSuceess(String token);

	void onFailure(int errorCode);
}
