/*
 * Supplies request bytes lazily, so HttpRequest obtains them on its worker thread.
 */
package com.iflytek.http.request;

/**
 * 请求体，在发送线程上读取；返回null表示无法生成
 */
public interface BodyProvider {
	byte[] read();
}
