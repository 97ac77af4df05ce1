/*
 * Posts JSON request bodies over HttpURLConnection and reads the reply as a string.
 * postToVoiceServer reports through a RequestCallback, postToUserServer returns the body, and the
 * async variants start one new thread per call.
 */
package com.lanvoro.voice.lib.report;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class ReportHttpUtils {

	/**
	 * Runs network I/O on the calling thread; the callback must be non-null, and an exception
	 * thrown from onSuccess is caught and also reported as onFailure(-1, "").
	 */
	public static void postToVoiceServer(String json,RequestCallback callback){
		try{
			URL url = new URL("https://v.service.example/index.json");  
			HttpURLConnection connection =(HttpURLConnection)url.openConnection();  
			connection.setDoOutput(true);//允许输出    
			connection.setConnectTimeout(2000);// 设置连接超时时间
	        connection.setRequestMethod("POST");  
	        // The body is written in the platform default charset.
	        PrintWriter printWriter = new PrintWriter(connection.getOutputStream());
	        printWriter.print(json);   
	        printWriter.flush();
	        printWriter.close();
	        int code = connection.getResponseCode();
	        if(code == HttpURLConnection.HTTP_OK){//成功
	        	String result = readStream(connection.getInputStream());
	        	// readStream returns "" rather than null when reading fails, so onSuccess then
	        	// receives "".
	        	if(result != null)
	        		callback.onSuccess(code, result);
	        }else{//请求失败
	        	connection.disconnect();
	        	callback.onFailure(code, "");
	        }
		}catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(-1, "");
		}
	}
	
	public static void postAsyncWithCallback(String json,RequestCallback callback){
		CallbackPostThread thread = new CallbackPostThread(json,callback);
		thread.start();
	}
	
	public static void postAsync(String json){
		PostThread thread = new PostThread(json);
		thread.start();
	}
	
	/**
	 * Returns the body only on HTTP 200; any other code or an exception gives null.
	 */
	public static String postToUserServer(String json){
		try{
			URL url = new URL("https://user.service.example/index");  
			HttpURLConnection connection =(HttpURLConnection)url.openConnection();  
			connection.setDoOutput(true);//允许输出    
			connection.setConnectTimeout(15000);// 设置连接超时时间
	        connection.setRequestMethod("POST");  
	        PrintWriter printWriter = new PrintWriter(connection.getOutputStream());
	        printWriter.print(json);   
	        printWriter.flush();
	        printWriter.close();
	        int code = connection.getResponseCode();
	        if(code == HttpURLConnection.HTTP_OK){//成功
	        	return readStream(connection.getInputStream());
	        }
	        connection.disconnect();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then decodes with the platform
	 * default charset; any exception gives "".
	 */
	public static String readStream(InputStream in){ 
		try { 
			ByteArrayOutputStream bo = new ByteArrayOutputStream(); 
			byte[] buffer = new byte[1024]; 
			int i = 0; 
			while((i = in.read(buffer)) != -1){ 
				bo.write(buffer, 0, i); 
			} 
			bo.close(); 
			in.close();
			byte[] datas = bo.toByteArray();
			return new String(datas);
		} catch (Exception e) { 
			return ""; 
		}
	} 
	

}
