/*
 * Uploads, merges and downloads files through an HTTP file service and requests access tokens,
 * using one shared instance made by createCloudStorage. Each public entry point rejects an empty
 * parameter map and keeps only the keys allowed for that operation via filterParams. It then adds
 * the app id and builds the request URL from uploadUrl, which switches to the non-test host
 * whenever isTestUrl is false. Uploads wrap the file at uploadPath/fileName in a FormFile sent as
 * a multipart body, first encoding PCM audio to speex. Results reach callers through listener
 * callbacks tagged with the request's task id: 1001 for an empty reply and 1002 for an unusable
 * one.
 */
package com.iflytek.cloud.storage;

import android.content.Context;
import android.os.Environment;

import com.iflytek.http.factory.HttpFactory;
import com.iflytek.http.request.BodyProvider;
import com.iflytek.http.request.HttpError;
import com.iflytek.http.request.HttpRequest;
import com.iflytek.http.request.MultipartConstants;
import com.iflytek.cloud.storage.file.FormFile;
import com.iflytek.cloud.storage.listener.HttpRequestListener;
import com.iflytek.cloud.storage.listener.TokenListener;
import com.iflytek.cloud.storage.parameters.ResponseParameters;
import com.iflytek.cloud.storage.util.HttpUtil;
import com.iflytek.download.DownloadTaskCallBack;
import com.iflytek.download.config.DownloadConstants;
import com.iflytek.download.factory.DownloadFactory;
import com.iflytek.download.manager.DownloadHelper;
import com.iflytek.download.manager.DownloadManager;
import com.iflytek.speex.AudioCoder;
import com.iflytek.util.file.FileUtil;
import com.iflytek.util.log.Logging;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储控制类
 * 
 */
public class CloudStorage {

	/**
	 * Per-operation whitelists: filterParams copies only these keys, so any other entry the caller
	 * supplies is dropped before the URL is built.
	 */
	private static final String[] bigFileKeys = new String[] { "replication", "ttl", "collection", "action", "uid", "id", "fileName", "token" };
	private static final String[] smallFileKeys = new String[] { "replication", "ttl", "uid", "fmt", "collection", "fileName", "token" };
	private static final String[] downloadKeys = new String[] { "fid", "token", "uid" };
	private static final String[] mergeKeys = new String[] { "replication", "ttl", "collection", "uid", "action", "chunkArray", "token" };
	private static final String[] tokenKeys = new String[] { "X-Expiration" };
	/**
	 * Single shared instance, created lazily by createInstance and cleared by destroy, so
	 * getCloudStorage returns null before creation or after destroy.
	 */
	private static CloudStorage instance;
	private DownloadHelper downloader;
	/**
	 * Base URL for upload, merge and download requests. Each request method overwrites it with the
	 * non-test host when isTestUrl is false.
	 */
	private String uploadUrl = "http://im.cloud.example:1208/rest/v1/file";

	private String downloadPath = DownloadConstants.DEFAULT_PATH;
	private String uploadPath = MultipartConstants.UPLOAD_PATH;
	private Context context;
	private String appId;
	/**
	 * Defaults to true; after setIsTestUrlString(false), the next request switches uploadUrl to
	 * the non-test host.
	 */
	private boolean isTestUrl = true;
	private AudioCoder audioCoder = null;

	protected CloudStorage(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	/**
	 * Posts the filtered params to the token endpoint and reports through listener. Success passes
	 * the token string. An empty reply, or a token equal to a single space, gives 1001; JSON
	 * without a token key, or that cannot be parsed, gives 1002. The returned id is read from the
	 * request before it is sent.
	 */
	private long requestToken(Map<String, String> params, int httpMethod, final TokenListener listener) {
		HttpRequest request = HttpFactory.createRequest(httpMethod, null);
		final long taskId = request.getId();
		request.setListener(new HttpRequestListener() {

			@Override
			public void onError(int errorCode, String errorMsg, HttpError error) {
				if (listener == null) {
					return;
				}
				listener.onFailure(errorCode);
			}

			@Override
			public void onResult(byte[] result, HttpError error) {
				if (listener == null) {
					return;
				}

				if (result.length == 0) {
					listener.onFailure(1001);
				} else {
					String body = new String(result);
					Logging.i("CloudStorage", "token response received");
					try {
						JSONObject jsonObject = new JSONObject(body);
						if (jsonObject.has("token")) {
							if (!jsonObject.getString("token").equals(" ")) {
								listener.onSuceess(jsonObject.getString("token"));
							} else {
								listener.onFailure(1001);
							}
						} else {
							listener.onFailure(1002);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.onFailure(1002);
					}

				}
			}
		});
		request.send("http://im.cloud.example:1208/v1/rest/getToken.do", appId, params);
		return taskId;
	}

	/**
	 * The task id returned here is the same id passed to every listener callback, so callers can
	 * match results to uploads.
	 */
	private long uploadWithSpeex(Map<String, String> params, final HttpResponseListener listener) {
		Logging.d("CloudStorage", "params is : " + params.keySet().toString());
		if (audioCoder != null) {
			audioCoder = null;
		}
		audioCoder = AudioCoder.getInstance();
		HttpRequest request = HttpFactory.createRequest(HttpRequest.METHOD_POST, null);
		final long taskId = request.getId();
		request.setListener(new HttpRequestListener() {

			@Override
			public void onError(int errorCode, String errorMsg, HttpError error) {
				listener.onFailed(taskId, errorCode);
			}

			@Override
			public void onResult(byte[] result, HttpError error) {
				if (listener == null) {
					return;
				}

				if (result.length == 0) {
					listener.onFailed(taskId, 1001);
					return;
				}
				String data = new String(result);
				Logging.i("CloudStorage", data);

				if (isValidResponse(data)) {
					ResponseParameters response = new ResponseParameters(data);
					listener.onSuccess(taskId, response);
				} else {
					Logging.i("CloudStorageonResult", "onResult...");
					listener.onFailed(taskId, 1002);
				}
			}
		});
		// params must contain fileName, since buildFormFile derives the part name and path from
		// it.
		final FormFile file = buildFormFile(params.get("fileName"));
		String fmt = params.get("fmt");
		file.setFmt(fmt);
		// Only PCM input is transcoded. The fmt sent in the URL is rewritten to spx so that it
		// matches the encoded body.
		if ("pcm".equals(fmt)) {
			params.put("fmt", "spx");
			file.setFmt("spx");
			byte[] rawData = file.getDefaultValue();
			byte[] spxData = null;
			int len = rawData.length;
			Logging.d("CloudStorage", "original length is: " + len);
			// PCM data is encoded to speex in chunks of 2560 bytes
			if (len > 2560) {
				try {
					// Example: len 6000 gives size 2 and left 880. Both full chunks are encoded
					// with isLast false, then the 880-byte tail with isLast true. For len 5120,
					// left is 0, so the second chunk itself is flagged as last.
					int size = len / 2560;
					int left = 0;
					if (len / 2560 >= 1) {
						left = len - size * 2560;
					}
					Logging.d("CloudStorage", "size is: " + size + " ,left is: " + left);
					boolean isLast = false;
					for (int i = 0; i < size; i++) {
						if (i < size - 1) {
							isLast = false;
						} else {
							if (i == size - 1 && left == 0) {
								isLast = true;
							}
						}
						byte[] dataItem = FileUtil.subBytes(rawData, i * 2560, 2560);
						Logging.d("CloudStorage", "dataItem is: " + dataItem.length);
						// Encoded chunks are appended in order, so the speex stream keeps the
						// original PCM sequence.
						spxData = FileUtil.concat(spxData, audioCoder.encode(dataItem, 0, dataItem.length, isLast).buffer);
						if (i == size - 1 && left > 0) {
							dataItem = FileUtil.subBytes(rawData, (i + 1) * 2560, left);
							spxData = FileUtil.concat(spxData, audioCoder.encode(dataItem, 0, dataItem.length, true).buffer);
						}
					}
				} catch (Exception e) {
					// encoding failed; nothing is uploaded
					listener.onFailed(taskId, HttpRequest.ERROR_BODY);
					return taskId;
				}
			} else {
				// At most 2560 bytes: the whole buffer is encoded in one call marked as the last
				// frame.
				try {
					spxData = audioCoder.encode(rawData, 0, rawData.length, true).buffer;
				} catch (Exception e) {
					// encoding failed; nothing is uploaded
					listener.onFailed(taskId, HttpRequest.ERROR_BODY);
					return taskId;
				}
			}
			// The speex bytes are stored on the FormFile and the name gains a suffix; for example,
			// rec.pcm becomes rec.pcm.spx.
			file.setSpeexData(spxData);
			file.setFileName(appendSpxSuffix(file.getFileName()));
			Logging.d("CloudStorage", "formFile.getFileName() is: " + file.getFileName());
		}
		// appid is added after filtering, so it is sent even though no key list contains it.
		params.put("appid", appId);
		if (!isTestUrl) {
			this.uploadUrl = "http://im.cloud.example/rest/v1/file";
		}
		String url = HttpUtil.buildUrl(params, uploadUrl);
		// The multipart body is built inside the provider's read callback from the prepared
		// FormFile.
		request.send(url, new BodyProvider() {

			@Override
			public byte[] read() {
				return HttpUtil.buildMultiPartBody(file);
			}
		});

		return taskId;
	}

	/**
	 * Later calls return the existing instance and ignore their context and appId arguments.
	 */
	private static CloudStorage createInstance(Context context, String appId) {
		if (instance == null) {
			instance = new CloudStorage(context, appId);
		}
		return instance;
	}

	/**
	 * The part name is the text before the first dot, so voice.v1.pcm gives voice, and a name with
	 * no dot is used whole. The path joins uploadPath and the file name with a slash.
	 */
	private FormFile buildFormFile(String fileName) {
		String key = "";
		int index = fileName.indexOf(".");
		if (index == -1) {
			key = fileName;
		} else {
			key = fileName.substring(0, index);
		}
		String filePath = uploadPath + "/" + fileName;
		Logging.d("CloudStorage", "getFile: file Path：" + filePath + " Name is: " + fileName);
		FormFile file = new FormFile();
		file.setFileName(fileName);
		file.setName(key);
		file.setFilePath(filePath);
		return file;
	}

	/**
	 * Returns a new map and leaves the input unchanged. Keys missing from params are skipped
	 * rather than mapped to null.
	 */
	private static Map<String, String> filterParams(Map<String, String> params, String[] keys) {
		Map<String, String> fixedParams = new HashMap<String, String>();
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			if (params.containsKey(key)) {
				fixedParams.put(key, params.get(key));
			}
		}
		return fixedParams;
	}

	/**
	 * chunkArray must be present: it goes to buildUrl with the other params and is also sent as
	 * the raw POST body. The reply is judged by isValidResponse, as for uploads.
	 */
	private long mergeChunks(Map<String, String> mergeParams, final HttpResponseListener listener) {
		HttpRequest request = HttpFactory.createRequest(HttpRequest.METHOD_POST, null);
		final long taskId = request.getId();
		request.setListener(new HttpRequestListener() {

			@Override
			public void onError(int errorCode, String errorMsg, HttpError error) {
				listener.onFailed(taskId, errorCode);
			}

			@Override
			public void onResult(byte[] result, HttpError error) {
				if (listener == null) {
					return;
				}
				if (result.length == 0) {
					listener.onFailed(taskId, 1001);
					return;
				}

				String data = new String(result);

				if (isValidResponse(data)) {
					ResponseParameters response = new ResponseParameters(data);
					listener.onSuccess(taskId, response);
				} else {
					listener.onFailed(taskId, 1002);
				}
			}

		});

		mergeParams.put("appid", appId);
		if (!isTestUrl) {
			this.uploadUrl = "http://im.cloud.example/rest/v1/file";
		}
		String url = HttpUtil.buildUrl(mergeParams, uploadUrl);
		request.send(url, mergeParams.get("chunkArray").getBytes());
		return taskId;
	}

	private String appendSpxSuffix(String fileName) {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(fileName);
		sBuilder.append(".spx");
		return sBuilder.toString();
	}

	/**
	 * 判断上传或合并服务的返回结果是否有效
	 */
	private boolean isValidResponse(String body) {
		// A reply is valid only if it parses as a JSON object with Fid, FileName and Size keys;
		// their values are not checked.
		try {
			JSONObject json = new JSONObject(body);
			if (json.has("Fid") && json.has("FileName") && json.has("Size")) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 生成存储云对象
	 */
	public synchronized static CloudStorage createCloudStorage(Context context, String appId) {
		// The synchronized modifier makes two threads creating the storage at the same time share
		// one instance.
		return createInstance(context, appId);
	}

	/**
	 * 获取存储云对象
	 */
	public static CloudStorage getCloudStorage() {
		return instance;
	}

	/**
	 * 销毁存储云对象
	 */
	public void destroy() {
		// Only clears the static reference. Anyone holding this object can still use it, and the
		// next createCloudStorage builds a new instance.
		instance = null;
	}

	public void download(Map<String, String> downloadParams, DownloadTaskCallBack downloadTaskCallBack) {
		// Each call creates a new download manager and helper, binds the callback under the full
		// URL, then starts the download into downloadPath.
		if (downloadParams.size() == 0) {
			return;
		}
		// 初始化下载模块
		DownloadManager downloadManager = DownloadFactory.createManager(context);
		downloader = DownloadFactory.createHelper(context, downloadManager);
		// 过滤参数
		Map<String, String> params = filterParams(downloadParams, downloadKeys);
		params.put("appid", appId);
		if (!isTestUrl) {
			this.uploadUrl = "http://im.cloud.example/rest/v1/file";
		}
		String urlString = HttpUtil.buildUrl(params, uploadUrl);
		// 设置监听
		downloader.bindObserver(urlString, downloadTaskCallBack);
		// 执行下载操作
		Logging.d("CloudStorage", "download filepath is: " + getDownloadPath());
		downloader.download(3, "title", "desc", urlString, getDownloadPath(), 262153);
	}

	public String getBaseDownloadPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	/**
	 * 获取下载URL
	 */
	public String getDownloadUrl(Map<String, String> downloadParams) {
		// Builds the same URL that download would fetch, without starting a transfer.
		Map<String, String> params = filterParams(downloadParams, downloadKeys);
		params.put("appid", appId);
		if (!isTestUrl) {
			this.uploadUrl = "http://im.cloud.example/rest/v1/file";
		}
		return HttpUtil.buildUrl(params, uploadUrl);
	}

	public long getToken(Map<String, String> params, TokenListener listener) {
		// An empty map returns 0 without sending a request or calling the listener; otherwise only
		// X-Expiration is forwarded.
		if (params.size() == 0) {
			return 0;
		}
		return requestToken(filterParams(params, tokenKeys), HttpRequest.METHOD_POST, listener);
	}

	public long mergeFile(Map<String, String> params, HttpResponseListener responseListener) {
		// Filters to mergeKeys, which keeps chunkArray for mergeChunks to use as the body.
		if (params.size() == 0) {
			return 0;
		}
		return mergeChunks(filterParams(params, mergeKeys), responseListener);
	}

	public void removeDownloadCallback(String key) {
		DownloadFactory.createManager(context).removeObserver(key);
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public void setIsTestUrlString(boolean isTestUrl) {
		this.isTestUrl = isTestUrl;
	}

	public void setUploadPath(String uploadPath) {
		this.uploadPath = uploadPath;
	}

	public long uploadBigFile(Map<String, String> params, HttpResponseListener listener) {
		// bigFileKeys has no fmt, so the PCM branch of uploadWithSpeex never runs for big-file
		// uploads.
		if (params.size() == 0) {
			return 0;
		}
		return uploadWithSpeex(filterParams(params, bigFileKeys), listener);
	}

	public long uploadSmallFile(Map<String, String> params, HttpResponseListener listener) {
		// smallFileKeys keeps fmt, so a value of pcm makes uploadWithSpeex encode the file to
		// speex before sending.
		if (params.size() == 0) {
			return 0;
		}
		return uploadWithSpeex(filterParams(params, smallFileKeys), listener);
	}
}
