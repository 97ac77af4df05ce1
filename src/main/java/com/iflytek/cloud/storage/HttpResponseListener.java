/*
 * Reports the outcome of an upload or merge for a task id, with the parsed response fields on
 * success.
 */
package com.iflytek.cloud.storage;

import com.iflytek.cloud.storage.parameters.ResponseParameters;

/**
 * 上传、合并结果回调。错误码：1001 空响应，1002 响应无效，其余为HTTP状态码或 HttpRequest 的本地错误码
 */
public interface HttpResponseListener {
	void onSuccess(long taskId, ResponseParameters params);

	void onFailed(long taskId, int errorCode);
}
