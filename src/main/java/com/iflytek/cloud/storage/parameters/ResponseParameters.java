/*
 * Parses an upload or merge response string into a file id, file name and size.
 */
package com.iflytek.cloud.storage.parameters;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传或合并的响应：{"Fid":..,"FileName":..,"Size":..}
 */
public class ResponseParameters {
	private String fid;
	private String fileName;
	private long size;

	public ResponseParameters(String json) {
		// Malformed JSON is only printed, leaving the fields null and 0; a missing key gives an
		// empty string or 0.
		try {
			JSONObject object = new JSONObject(json);
			fid = object.optString("Fid");
			fileName = object.optString("FileName");
			size = object.optLong("Size");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getFid() {
		return fid;
	}

	public String getFileName() {
		return fileName;
	}

	public long getSize() {
		return size;
	}
}
