package com.iflytek.net.multipart;

public class MultipartConstants {
	/** 分隔线为 "-----" + boundary，请求头中声明为 boundary=--- + boundary */
	public static String boundary = "7e1a2c3b4d5f60718293";
}
