/*
 * Builds HTTP request pieces for cloud storage. It makes a single-file multipart body from a
 * FormFile, and a URL whose fid parameter becomes a path segment and whose other non-empty
 * parameters become an encoded query string. filterEmptyValues and urlEncode serve buildUrl.
 */
package com.iflytek.cloud.storage.util;

import android.text.TextUtils;

import com.iflytek.net.multipart.MultipartConstants;
import com.iflytek.cloud.storage.file.FormFile;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class HttpUtil
{	
	
	static Map<String, String> filterEmptyValues(Map<String, String> params)
	{
		Map<String, String> tempParams = new HashMap<String, String>();
		// Works on a fresh map, so the caller's map is left unchanged; null or empty values are
		// dropped.
		Iterator<Entry<String, String>> iter = new ArrayList<Entry<String, String>>(params.entrySet()).iterator();
		while(iter.hasNext())
		{
			Entry<String, String> item = iter.next();
			String value = item.getValue();
			String key = item.getKey();
			if(!TextUtils.isEmpty(value))
				tempParams.put(key, value); 
		}
		return tempParams;
	}

	static String urlEncode(String value) {
		String encoded = null;
		try {
			encoded = URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If UTF-8 encoding throws, the raw value is sent unencoded instead of failing the URL.
		return (encoded == null) ? value : encoded;
	}
	
	   public static byte[] buildMultiPartBody(final FormFile file){             
	    	ByteArrayOutputStream bos = null;
	    	byte[] bodyBytes = null;
            try
	        {
	        	bos = new ByteArrayOutputStream();
		        StringBuilder sb = new StringBuilder();  
		        // The layout is the opening boundary line, the part headers, a blank line, the
		        // file bytes and a CRLF, then the same boundary followed by -- to close the body.
		        sb.append("-----"+MultipartConstants.boundary);
   
		        sb.append("\r\nContent-Disposition: form-data;name=\"");
		        sb.append(file.getName());
		        sb.append("\"");
		        sb.append("; filename=\"");  
		        sb.append(file.getFileName());  
		        sb.append("\"\r\n");
		        sb.append("Content-Type: application/octet-stream\r\n\r\n");
		        bos.write(sb.toString().getBytes("utf-8"));                    
		                    
		        bos.write(file.getValue()); //data 
		         
		        bos.write("\r\n".getBytes("utf-8"));  
	
		        sb = new StringBuilder();  
		        sb.append("-----");
		        sb.append(MultipartConstants.boundary);
		        sb.append("--\r\n");
	    		bos.write(sb.toString().getBytes("utf-8"));
		        
		        bodyBytes = bos.toByteArray();  
	        }catch(Exception e){
	        	e.printStackTrace();
	        }finally{
	        	if(bos != null)
				{
					try
					{
						bos.close();
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
	        }
	
	        return bodyBytes;  
	    } 
	   
	    public static String buildUrl(final Map<String, String> map, final String url)
		{
			// An empty map yields null rather than the bare url, while a map whose values are all
			// empty yields the url alone, with no ?.
			if(map.size() == 0)
			{
				return null;
			}
			
			Map<String, String> tempParams = HttpUtil.filterEmptyValues(map);
			
			if(tempParams != null)
			{
				
				StringBuilder sb = new StringBuilder();
				sb.append(url);
				
				if(tempParams.containsKey("fid"))
				{
					// The fid value goes into the path unencoded and is removed so it is not
					// repeated in the query.
					sb.append("/"+tempParams.get("fid"));
					tempParams.remove("fid");
				}
				int queryStart =  sb.length();
				for(Entry<String, String> entry : tempParams.entrySet()){
					 String name = entry.getKey();
					 String value = entry.getValue();
					 sb.append(sb.length()==queryStart?"?":"&");
					 sb.append(name);
					 sb.append("=");
					 sb.append(HttpUtil.urlEncode(value));
				 }
				
				return sb.toString();
			}
			
			return null;
		}
}
