/*
 * Implements the core of an Android instant-messaging client. Construction sets up storage,
 * networking and connection helpers, then blocks until a device login reports success or failure
 * and writes the session id and access key into ImSession. Most public operations follow one
 * pattern: check ensureLoggedIn and the network, start a new thread, send a RequestPacket built by
 * RequestBuilder through HttpHelper, read the integer "ret" from the JSON reply, and report
 * through ImSession.notifySuccess or notifyError. Outgoing messages pass through sendImMessage to
 * ConnectManager, and syncMessages pulls missed user and group messages page by page into the
 * local database, alongside file downloads, PCM recording and playback.
 */
package com.iflytek.cloud.im.core.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iflytek.cloud.im.IMClientError;
import com.iflytek.cloud.im.core.constant.FileConstant;
import com.iflytek.cloud.im.core.context.ContextHolder;
import com.iflytek.cloud.im.core.entity.RequestBuilder;
import com.iflytek.cloud.im.core.entity.packet.PushPacket;
import com.iflytek.cloud.im.core.entity.packet.RequestPacket;
import com.iflytek.cloud.im.core.exception.HttpException;
import com.iflytek.cloud.im.core.util.AppIdUtil;
import com.iflytek.cloud.im.core.util.DeviceUtil;
import com.iflytek.cloud.im.core.util.FileUtil;
import com.iflytek.cloud.im.core.util.LogDebug;
import com.iflytek.cloud.im.core.util.NetworkUtil;
import com.iflytek.cloud.im.core.util.SharedPrefUtil;
import com.iflytek.cloud.im.core.util.StringUtil;
import com.iflytek.cloud.im.core.util.ThreadPool;
import com.iflytek.cloud.im.core.util.http.HttpHelper;
import com.iflytek.cloud.im.entity.User;
import com.iflytek.cloud.im.entity.group.Group;
import com.iflytek.cloud.im.entity.msg.AttachmentMsg;
import com.iflytek.cloud.im.entity.msg.AudioMsg;
import com.iflytek.cloud.im.entity.msg.CommonMsgContent;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupMsgContent;
import com.iflytek.cloud.im.entity.msg.ImMessage;
import com.iflytek.cloud.im.entity.msg.ImageMsg;
import com.iflytek.cloud.im.entity.msg.MessageContent;
import com.iflytek.cloud.im.entity.msg.OtherSideReadedNotifyMsg;
import com.iflytek.cloud.im.entity.msg.PostRltVoice;
import com.iflytek.cloud.im.entity.msg.TipMsg;
import com.iflytek.cloud.im.entity.msg.VideoMsg;
import com.iflytek.cloud.im.listener.ResultCallback;
import com.iflytek.cloud.im.listener.SendMessageCallback;
import com.iflytek.cloud.im.listener.SyncListener;
import com.iflytek.cloud.im.record.AudioConfig;
import com.iflytek.cloud.im.record.AudioPlayer;
import com.iflytek.cloud.im.record.PcmRecorder;
import com.iflytek.cloud.im.utils.MessageBuilder;
import com.iflytek.cloud.im.utils.ParseMsg;
import com.iflytek.cloud.storage.CloudStorage;
import com.iflytek.download.DownloadObserverInfo;
import com.iflytek.download.DownloadTaskCallBack;
import com.iflytek.download.common.DownloadStatus;
import com.iflytek.sunflower.FlowerCollector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类为IM的核心类，请求具体实现
 */

public class IMClientCore extends BaseIMClient {

    /**
     * Application context given at construction. initCore passes it to every helper it sets up,
     * and every usage event recorded here uses it too.
     */
    private Context context;
    /**
     * Replaced on each connectLogin call, so only the most recently created LoginTask is kept.
     */
    private LoginTask loginTask;
    /**
     * Thread of the latest startSync call. It stays null until the first startSync, and
     * onReconnected only starts a new sync once this thread exists and is no longer alive.
     */
    private Thread syncThread;
    /**
     * Wall-clock millis of the last sync that delivered a message list. onReconnected skips a new
     * sync within 10000 ms of it. It starts at 0, so the first reconnect always passes the time
     * test.
     */
    private long lastSyncTime;
    /**
     * Created lazily by startRecording and set back to null by stopRecording. The file name given
     * to startRecording therefore only takes effect when no recorder exists yet.
     */
    private PcmRecorder pcmRecorder = null;
    /**
     * Current player. startPlay stops and replaces any earlier one, while startPcmPlay, stopPlay
     * and pausePlay act on it and do nothing when it is null.
     */
    private AudioPlayer audioPlayer = null;
    /**
     * Groups from the last successful getGroupList. syncMessages returns null while this is null,
     * and startSync reports that as ERROR_NO_GROUPLIST.
     */
    private List<Group> groupList;
    /**
     * Created once in initCore with the AppIdUtil app id. downloadFile sets its download directory
     * right before each download.
     */
    private CloudStorage cloudStorage;
    /**
     * Static result of the constructor's login: -1 while pending, 0 after failure and 1 after
     * success. The constructor polls it until it leaves -1.
     */
    private static int initState = -1;

    /**
     * 构造方法，阻塞直到初始化登录有结果
     *
     * @param context Context
     */


    public IMClientCore(Context context) {
        // Must be assigned before initCore runs, because initCore hands context to each helper it
        // initialises.
        this.context = context;
        // connectLogin runs on a ThreadPool worker. When the stored login is still valid,
        // onSuccess is called synchronously on that worker; otherwise the callback goes to
        // LoginTask.login.
        initCore(new LoginTask.LoginCallback() {
            @Override
            public void onFailure() {
                // Clearing the session id and access key makes the next ensureLoggedIn call see an
                // empty session and start connectLogin again.
                LogDebug.e("IMClientCore", "IM init failed,please try again");
                ImSession.setSessionId("");
                ImSession.setAccessKey("");
                ImSession.setDeviceId("");
                initState = 0;

            }

            @Override
            public void onSuccess(String iflytekId, String accessKey) {
                // The same id is stored as both session id and device id, so loginUser's
                // empty-device-id branch is skipped once this has run.
                ImSession.setSessionId(iflytekId);
                ImSession.setAccessKey(accessKey);
                ImSession.setDeviceId(iflytekId);
                // Written after the session values; this is what ends the constructor's wait loop.
                initState = 1;
            }
        });

        // Polls in 200 ms steps until one of the callbacks above changes initState from -1.
        while (initState==-1) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                LogDebug.d("IMClientCore", "InterruptedException happened");
                // An interrupt ends the wait with no login result, and the constructor returns
                // with initState still -1.
                break;
            }

        }
    }

    /**
     * Pushed packets go straight to ContentStore, which initCore initialised before login started.
     */
    @Override
    public void dispatchPush(PushPacket packet) {
        ContentStore.getInstance().save(packet);
    }


    /**
     * 登录
     *
     * @param user     {@link User} 该字段需要包含userId和userInfo
     * @param needSync 是否需要同步
     * @param token    验证用户信息的token
     * @param callback {@link ResultCallback} 登录结果回调通知
     */
    public void loginUser(final User user, final boolean needSync, final String token, final ResultCallback callback) {

        // A null user or empty uid fails at once on the caller's thread. callback must be non-null
        // here, since it is called directly.
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            callback.onError(IMClientError.ERROR_NULL_PARAMETER);
            return;
        }

        final String userId = user.getUid();

        // The user id and the per-user database are set before the app id and token checks, so
        // they change even when this login fails later.
        ImSession.setUserId(userId);
        // Creates the database instance that later DatabaseManager.getInstance calls in sync, send
        // and group handling rely on.
        DatabaseManager.createInstance(context, userId);

        // An empty app id falls back to getDeviceId, the AppIdUtil value. If that is also empty,
        // the method returns without calling the callback at all.
        if (TextUtils.isEmpty(ImSession.getAppId())) {
            ImSession.setAppId(getDeviceId());
            if (TextUtils.isEmpty(ImSession.getAppId())) {
                LogDebug.e("IMClientCore", "appid is null");
                return;
            }
        }
        // An empty device id means the constructor's login did not succeed. A new connectLogin is
        // started with an empty callback, so its result is not written into ImSession here.
        if (TextUtils.isEmpty(ImSession.getDeviceId())) {
            LogDebug.d("IMClientCore", "did is null, now is getting did");
            connectLogin(new LoginTask.LoginCallback() {
                @Override
                public void onSuccess(String iflytekId, String accessKey) {

                }

                @Override
                public void onFailure() {

                }
            });
        }
        // Only a non-empty token continues. It is stored in ImSession for later requests, such as
        // the download parameters and buildCreateGroupRequest.
        if (!TextUtils.isEmpty(token)) {
            ImSession.setToken(token);
            // Import and login run on a new thread so both blocking HTTP calls stay off the
            // caller's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Collects the raw reply and any error code for the usage event recorded at
                    // the end of this thread.
                    HashMap<String, String> map = new HashMap<>();

                    try {
                        // The user is first imported on the server. The login request is sent only
                        // if this step is accepted.
                        RequestPacket importRequest = RequestBuilder.buildImportUserRequest(user);

                        String result = HttpHelper.execute(importRequest);

                        if (TextUtils.isEmpty(result)) {
                            callback.onError(IMClientError.ERROR_NULL_HTTP_RESP);
                            return;
                        }

                        JSONObject obj = new JSONObject(result);

                        map.put("login_info", result);

                        // A reply without "ret" is treated as ERROR_NULL_HTTP_RESP.
                        int error = obj.has("ret") ? obj.getInt("ret")
                                : IMClientError.ERROR_NULL_HTTP_RESP;

                        // Success, USER_HAS_IMPORTED and ERROR_TOKEN all go on to the login
                        // request. Any other code ends the flow and is passed to the callback.
                        if (error == IMClientError.SERVER_SUCCESS
                                || error == IMClientError.USER_HAS_IMPORTED
                                || error == IMClientError.ERROR_TOKEN) {

                            // loginRequest runs on this same worker thread and reports to the
                            // callback itself, including the network check it repeats.
                            loginRequest(userId, needSync, token, callback);
                        } else {
                            map.put("login_error", String.valueOf(error));
                            ImSession.notifyError(callback, error);
                        }
                    } catch (HttpException e) {
                        // String.valueOf of a null cause gives the text "null" in the event map.
                        map.put("login_error", String.valueOf(e.getCause()));
                        ImSession.notifyError(callback, IMClientError.ERROR_HTTP_REQUEST);
                    } catch (JSONException e) {
                        map.put("login_error", String.valueOf(e.getCause()));
                        ImSession.notifyError(callback, IMClientError.ERROR_JSON_SERVER);
                    }
                    // Recorded on every path except the empty-reply return above.
                    FlowerCollector.onEvent(context, "login", map);
                }
            }).start();
        } else {
            // An empty token fails with ERROR_NULL_PARAMETER after the user id and database have
            // already been set.
            ImSession.notifyError(callback, IMClientError.ERROR_NULL_PARAMETER);
        }

    }

    /**
     * 下载文件
     *
     * @param content    {@link CommonMsgContent}  需要下载文件的文件信息
     * @param mainFile   是否是主文件，视频类型的消息会有两个文件需要下载，为true时，表示包含缩略图的视频文件，否则表示缩略图
     * @param callback   {@link ResultCallback} 下载结果回调通知{@link DownloadObserverInfo} 下载信息
     */
    public void downloadFile(final CommonMsgContent content,
                             final boolean mainFile, final ResultCallback callback) {

        // The message type picks the target directory and how fid and local name are parsed. 0 is
        // a voice post result, which also needs post type 1; 1 is an image, 2 audio and 3 video;
        // any other type is rejected with ERROR_PARAMETER.
        int type = content.getMsgType();

        LogDebug.d("IMClientCore", "downloadFile: start:" + content.toString());
        String fid = null;
        String path = null;
        String localFileName = null;
        try {

            if (type == 0) {
                // Type 0 content can only be downloaded when its post type is 1; any other post
                // type fails with ERROR_PARAMETER.
                if (content.getPostType() != 1){
                    callback.onError(IMClientError.ERROR_PARAMETER);
                    return;
                }
                PostRltVoice voiceResult;
                path = FileConstant.getPathAudio();
                voiceResult = ParseMsg.parse2PostVoiceRlt(content);
                // A null parse result leaves fid null, which the check below reports as
                // ERROR_PARAMETER.
                if (voiceResult != null) {
                    fid = voiceResult.getPostRlt_fid();
                    localFileName = voiceResult.getLocalName();
                }

            } else {
            switch (type) {
                case 1:
                    path = FileConstant.getPathImg();
                    AttachmentMsg msg = ParseMsg.parse2ImageMsg(content);
                    fid = msg.getFid();
                    localFileName = msg.getName();
                    break;
                case 2:
                    path = FileConstant.getPathAudio();
                    msg = ParseMsg.parse2AudioMsg(content);
                    fid = msg.getFid();
                    localFileName = msg.getName();
                    break;
                case 3:
                    path = FileConstant.getPathVideo();
                    msg = ParseMsg.parse2VideoMsg(content);
                    // For video, mainFile selects the video fid and false selects the thumbnail
                    // fid. The local name checked below is the video name in both cases.
                    if (mainFile) {
                        fid = msg.getFid();
                    } else {
                        fid = ((VideoMsg) msg).getThumbnailFid();
                    }


                    localFileName = msg.getName();
                    break;
                default:
                    // An unknown type returns here without touching the directory or the storage
                    // service.
                    if (null != callback)
                        callback.onError(IMClientError.ERROR_PARAMETER);
                    return;
            }
            }
        } catch (JSONException e) {
            // A parse error only prints the trace. Whatever fid was set before it is kept, and an
            // empty fid is then reported as ERROR_PARAMETER.
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(fid)) {
            callback.onError(IMClientError.ERROR_PARAMETER);
            return;
        }

        // Creates the target directory if needed, so both the cache check and the download can use
        // it.
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A cached copy is used only when the local name resolves inside the directory and a
        // callback exists. A name such as "../x" resolves outside, so the cache is skipped and the
        // file is downloaded again.
        if (StringUtil.isNotEmpty(localFileName)) {
            File localFile = new File(path + "/" + localFileName);
            if (isInsideDir(dir, localFile) && localFile.exists() && callback != null) {
                LogDebug.i("IMClientCore", "file exists");
                // A cache hit returns a new DownloadObserverInfo that carries only the file path.
                DownloadObserverInfo downloadObserverInfo = new DownloadObserverInfo();
                downloadObserverInfo.setFilePath(localFile.getPath());
                callback.onSuccess(downloadObserverInfo);
                return;
            }
        }

        // The download is keyed by the current user id, the file id and the token stored by
        // loginUser.
        Map<String, String> downloadParams = new HashMap<String, String>();
        downloadParams.put("uid", ImSession.getUserId());
        downloadParams.put("fid", fid);
        downloadParams.put("token", ImSession.getToken());
        // The directory is set on the shared CloudStorage instance immediately before starting
        // this download.
        cloudStorage.setDownloadPath(path);
        cloudStorage.download(downloadParams, new DownloadTaskCallBack() {

            // The added, removed and progress events are not used; only onStatusChanged reports
            // back.
            @Override

            public void onAdded(DownloadObserverInfo info) {

            }

            @Override
            public void onStatusChanged(DownloadObserverInfo info) {
                // With no callback, status changes are ignored: no rename and no database update
                // happens.
                if (callback == null) {
                    return;
                }

                // On success the file is renamed to its MD5 in the same directory, and the message
                // is updated to that name. The cache check at the top then finds it on the next
                // downloadFile for the main file.
                if (info.getStatus() == DownloadStatus.SUCCESS) {
                    LogDebug.i("IMClientCore", "onStatusChanged filePath = " + info.getFilePath());
                    try {
                        String md5 = FileUtil.getFileMd5(info.getFilePath());
                        String newFilePath = renameFile(info.getFilePath(), md5);

                        LogDebug.i("IMClientCore", "onStatusChanged newFilePath = " + newFilePath);
                        // renameFile returns null only when the downloaded file does not exist;
                        // that case is reported as ERROR_DOWNLOAD_FAIL.
                        if (newFilePath != null) {
                            info.setFilePath(newFilePath);
                            // Writes the new name into the message and saves it to the database
                            // before reporting success. A JSON error here becomes ERROR_JSON_SDK.
                            updateMsgFileName(content, mainFile, md5);
                            callback.onSuccess(info);
                        } else {
                            callback.onError(IMClientError.ERROR_DOWNLOAD_FAIL);
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        callback.onError(IMClientError.ERROR_DOWNLOAD_FAIL);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError(IMClientError.ERROR_JSON_SDK);
                    }

                } else if (info.getStatus() == DownloadStatus.ERROR
                        || info.getStatus() == DownloadStatus.STOPPED
                        || info.getStatus() == -1) {
                    callback.onError(IMClientError.ERROR_DOWNLOAD_FAIL);
                }
            }

            @Override
            public void onRemoved(DownloadObserverInfo info) {

            }

            @Override
            public void onProgress(DownloadObserverInfo info) {

            }
        });
    }

    /**
     * 处理群组通知消息
     *
     * @param groupMsgContent {@link GroupMsgContent} 群组通知消息
     * @param isAccept        接受
     * @param callback        {@link ResultCallback}  处理结果回调通知
     */
    public void handleGroupRequest(final GroupMsgContent groupMsgContent,
                                   final boolean isAccept, final ResultCallback<String> callback) {
        // Login state is checked before the network and the argument, so a null groupMsgContent
        // with no session reports ERROR_LOGIN_PARAMETER, not ERROR_NULL_PARAMETER.
        if (!ensureLoggedIn()) {
            LogDebug.e("IMClientCore", "handleGroupRequest failed");
            ImSession.notifyError(callback, IMClientError.ERROR_LOGIN_PARAMETER);
            return;
        } else if (!NetworkUtil.isNetworkConnected(context)) {
            ImSession.notifyError(callback, IMClientError.ERROR_NETWORK);
            return;
        } else if (groupMsgContent == null) {
            callback.onError(IMClientError.ERROR_NULL_PARAMETER);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The client message id keys the stored notification row that each branch below
                // deletes.
                String msgID = groupMsgContent.getCMsgID();
                try {
                    RequestPacket handleRequest = RequestBuilder.handleGroupRequest(
                            isAccept, groupMsgContent);
                    String result = HttpHelper.execute(handleRequest);

                    if (TextUtils.isEmpty(result)) {
                        ImSession.notifyError(callback, IMClientError.ERROR_NULL_HTTP_RESP);
                        return;
                    }
                    JSONObject obj = new JSONObject(result);
                    int error = obj.has("ret") ? obj.getInt("ret")
                            : IMClientError.ERROR_NULL_HTTP_RESP;
                    if (error == IMClientError.SERVER_SUCCESS) {

                        // On success the stored row is deleted with type 1 when accepting and 3
                        // when rejecting. Every failure path, server, HTTP or JSON, deletes with
                        // type 2.
                        int type = isAccept ? 1 : 3;
                        DatabaseManager.getInstance().deleteByType(msgID, type);

                        ImSession.notifySuccess(callback, ImSession.getUserId());
                    } else {
                        LogDebug.e("IMClientCore", "handle groupRequest failed reponse ret " + error);
                        DatabaseManager.getInstance().deleteByType(msgID, 2);
                        ImSession.notifyError(callback, error);
                    }

                } catch (HttpException e) {
                    LogDebug.e("IMClientCore", "handle groupRequest failed", e);
                    DatabaseManager.getInstance().deleteByType(msgID, 2);
                    ImSession.notifyError(callback, IMClientError.ERROR_HTTP_REQUEST);
                } catch (JSONException e) {
                    LogDebug.e("IMClientCore", "handle groupRequest failed", e);
                    DatabaseManager.getInstance().deleteByType(msgID, 2);
                    ImSession.notifyError(callback, IMClientError.ERROR_JSON_SERVER);
                }
            }
        }).start();
        // Recorded on the calling thread as soon as the worker starts, before the request has
        // finished.
        FlowerCollector.onEvent(context, "handleGroupRequest");
    }

    /**
     * 会话消息已读
     *
     * @param content {@link MessageContent} 已读取的消息
     * @param delay   延时发送已读状态位，单位ms，最少1000
     */
    public void sendReadReceiptFor(MessageContent content, long delay) {
        // Group status is taken from the content's runtime class, separately from its recvType.
        boolean isGroup = content instanceof GroupMsgContent;
        int msgType = content.getRecvType();
        String targetId;
        // With recvType 1 the target is the receiver. Otherwise it is the other party: the
        // receiver when the current user sent the message, the sender when they received it. For
        // example, a message from A to the current user B gives target A. The sender must be
        // non-null in that branch.
        if (msgType == 1) {
            targetId = content.getReceiver();
        } else if (content.getSender().equals(ImSession.getUserId())) {
            targetId = content.getReceiver();
        } else {
            targetId = content.getSender();
        }
        long seqID = content.getSeqID();
        sendReadReceipt(targetId, isGroup, msgType, seqID, delay);

    }

    /**
     * Builds a read-receipt message and sends it without a callback, so any failure is only
     * printed or logged. An empty target drops the receipt silently.
     */
    private void sendReadReceipt(String targetId, boolean isGroup, int recvType, long seqId,
                                 long delay) {

        LogDebug.d("IMClientCore", "send read receipt, chatId = " + targetId);

        if (TextUtils.isEmpty(targetId)) {
            return;
        }

        //构建已读回执内容
        MessageContent content = MessageBuilder.buildReadReceiptContent(recvType, targetId,
                seqId);

        // The receipt content's JSON text is wrapped in an ImMessage tagged with the device kind
        // and the app id.
        ImMessage readReceiptMsg = MessageBuilder.buildReadReceiptMessage(DeviceUtil.isPad(context),
                ImSession.getAppId(), content.toString());

        try {
            sendImMessage(readReceiptMsg, delay, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送消息
     *
     * @param message  {@link MessageContent}  消息体
     * @param delay    延时发送，单位ms，最少1000
     * @param callback {@link SendMessageCallback} 发送回调通知
     */
    public void sendMessage(MessageContent message, long delay,
                            SendMessageCallback<String> callback) {

        // callback must be non-null here. Every failure is reported with the message's client id,
        // so the caller can match it to the message it sent.
        if (!ensureLoggedIn()) {
            LogDebug.e("IMClientCore", "some parameter is not normal");
            callback.onFaile(message.getCMsgID(), IMClientError.ERROR_LOGIN_PARAMETER);
            return;
        }

        HashMap<String, String> sendMsgHashMap = new HashMap<>();

        // The sender is always overwritten with the current user before the packet is built.
        message.setSender(ImSession.getUserId());
        ImMessage packet = MessageBuilder.buildGernalMessage(DeviceUtil.isPad(context),
                ImSession.getAppId(), message.toString());

        // A null packet from MessageBuilder is reported as ERROR_NULL_PARAMETER, and nothing is
        // sent.
        if (packet == null) {
            callback.onFaile(message.getCMsgID(), IMClientError.ERROR_NULL_PARAMETER);
            return;
        }

        try {
            // sendImMessage registers the callback and hands the packet to ConnectManager. The
            // outcome of the actual send arrives later through that callback.
            sendImMessage(packet, delay, callback);
        } catch (JSONException e) {
            sendMsgHashMap.put("sendmsg",
                    String.valueOf(IMClientError.ERROR_JSON_SDK));
            callback.onFaile(message.getCMsgID(), IMClientError.ERROR_JSON_SDK);
        }

        // The event map stays empty unless the JSON step above failed.
        FlowerCollector.onEvent(context, "sendmsg", sendMsgHashMap);
    }


    /**
     * 获取群组列表
     *
     * @param callback {@link ResultCallback}   results 群组列表的数据集
     */
    public void getGroupList(final ResultCallback<List<Group>> callback) {

        if (!ensureLoggedIn()) {
            LogDebug.e("IMClientCore", "some parameter is not normal");
            ImSession.notifyError(callback, IMClientError.ERROR_LOGIN_PARAMETER);
            return;
        }

        // Offline, the groups stored in the database are returned instead, and groupList is left
        // unchanged.
        if (!NetworkUtil.isNetworkConnected(context)) {
            List<Group> groups = DatabaseManager.getInstance().getAllGroups();
            if (groups != null) {
                ImSession.notifySuccess(callback, groups);
            } else {
                ImSession.notifyError(callback, IMClientError.ERROR_DB_CORE_NULL);
            }
            return;
        }

        // groupList becomes empty at once and is replaced only on a successful reply. After a
        // failed fetch it stays empty, so a later sync sends no group sequence ids but does not
        // fail with ERROR_NO_GROUPLIST.
        groupList = new ArrayList<>();
        new Thread(new Runnable() {

            @Override
            public void run() {

                HashMap<String, String> getGroupListHashMap = new HashMap<>();

                try {

                    RequestPacket groupListRequest = RequestBuilder.getGroupListRequest();

                    String result = HttpHelper.execute(groupListRequest);

                    if (TextUtils.isEmpty(result)) {
                        ImSession.notifyError(callback, IMClientError.ERROR_NULL_HTTP_RESP);
                        return;
                    }

                    JSONObject obj = new JSONObject(result);
                    int error = obj.has("ret") ? obj.getInt("ret")
                            : IMClientError.ERROR_NULL_HTTP_RESP;

                    if (error == IMClientError.SERVER_SUCCESS) {
                        List<Group> groups = new ArrayList<>();
                        // Each group is saved to the database as it is parsed. A malformed entry
                        // throws and ends with ERROR_JSON_SERVER, and the groups saved before it
                        // stay in the database.
                        JSONArray array = obj.getJSONArray("groupList");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject groupObj = array.getJSONObject(i);
                            Group group = new Group(groupObj);
                            groups.add(group);
                            DatabaseManager.getInstance().saveGroup(group);
                        }
                        // The field is set only after the loop, so it never holds a partly filled
                        // list from this request.
                        groupList = groups;
                        ImSession.notifySuccess(callback, groups);
                    } else {
                        LogDebug.i("IMClientCore",
                                "get group list is error , ret = " + error);
                        ImSession.notifyError(callback, error);
                    }

                } catch (HttpException e) {
                    getGroupListHashMap.put("get_gp_list_error", e.toString());
                    LogDebug.e("IMClientCore", "get group info group failed", e);
                    ImSession.notifyError(callback, IMClientError.ERROR_HTTP_REQUEST);
                } catch (JSONException e) {
                    getGroupListHashMap.put("get_gp_list_error", e.toString());
                    LogDebug.e("IMClientCore", "get group info group failed", e);
                    ImSession.notifyError(callback, IMClientError.ERROR_JSON_SERVER);
                }
                FlowerCollector.onEvent(context, "getGroupList", getGroupListHashMap);
            }

        }).start();
    }

    /**
     * 用户登出
     *
     * @param callback    {@link ResultCallback}     登出结果回调通知
     * @param useContinue 是否使用续传
     */
    public void logout(final ResultCallback<String> callback,
                       final boolean useContinue) {
        LogDebug.d("IMClientCore", "start logout");
        if (!ensureLoggedIn()) {
            ImSession.notifyError(callback, IMClientError.ERROR_LOGIN_PARAMETER);
            return;
        } else if (!NetworkUtil.isNetworkConnected(context)) {
            ImSession.notifyError(callback, IMClientError.ERROR_NETWORK);
            return;
        }


        LogDebug.d("IMClientCore", "network is well,start logout");

        // Shared with the worker thread and recorded as one usage event when that thread finishes.
        final HashMap<String, String> logoutMap = new HashMap<>();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    RequestPacket logoutRequest = RequestBuilder.buildLogoutRequest(useContinue,
                            DeviceUtil
                                    .isPad(context));

                    String result = HttpHelper.execute(logoutRequest);

                    if (TextUtils.isEmpty(result)) {
                        ImSession.notifyError(callback, IMClientError.ERROR_NULL_HTTP_RESP);
                        return;
                    }

                    JSONObject obj = new JSONObject(result);

                    logoutMap.put("logout_result", result);
                    // Only ret 0 counts as success. ConnectManager.logout then reports to the
                    // callback, so this method never calls notifySuccess itself.
                    if (obj.has("ret")
                            && obj.getInt("ret") == 0) {
                        ConnectManager.getInstance().logout(callback);
                        logoutMap.put("logout_error", "0");
                    } else {

                        // A missing "ret" is reported as ERROR_NULL_HTTP_RESP; otherwise the
                        // server's nonzero code is passed on.
                        int error = IMClientError.ERROR_NULL_HTTP_RESP;
                        if (obj.has("ret")) {
                            error = obj.getInt("ret");
                        }
                        LogDebug.w("IMClientCore", "logout failed reponse ret " + error);
                        ImSession.notifyError(callback, error);
                        logoutMap.put("logout_error", String.valueOf(error));
                    }
                } catch (JSONException e) {
                    LogDebug.e("IMClientCore", "logout failed", e);
                    ImSession.notifyError(callback, IMClientError.ERROR_JSON_SERVER);
                    logoutMap.put("logout_error", String.valueOf(IMClientError.ERROR_JSON_SERVER));
                } catch (HttpException e) {
                    LogDebug.e("IMClientCore", "login failed", e);
                    ImSession.notifyError(callback, IMClientError.ERROR_HTTP_REQUEST);
                    logoutMap.put("logout_error", String.valueOf(IMClientError.ERROR_HTTP_REQUEST));
                }
                FlowerCollector.onEvent(context, "logout", logoutMap);
            }
        }).start();
    }

    /**
     * 开启消息同步
     *
     * @param syncListener 同步监听器
     */
    public void startSync(final SyncListener syncListener) {
        // Returns silently, without calling the listener, when the stored user state is not
        // online.
        if (!isUserOnline())
            return;
        // Each call creates a new thread and overwrites syncThread. onReconnected uses that field
        // to avoid starting a sync while one is running.
        syncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, String> syncMap = new HashMap<>();
                try {
                    List<MessageContent> messages = syncMessages();

                    // syncMessages returns null only while groupList is null, that is, before
                    // getGroupList has run. This is reported to the listener as
                    // ERROR_NO_GROUPLIST.
                    if (messages == null) {
                        syncListener.onFailed("群组列表为空", IMClientError.ERROR_NO_GROUPLIST);
                        syncMap.put("sync_error", String.valueOf(IMClientError.ERROR_NO_GROUPLIST));
                    } else {

                        int size = messages.size();

                        syncListener.onMessages(messages
                                .toArray(new MessageContent[size]));

                        // The time is taken after the messages are delivered, and onReconnected
                        // measures its 10000 ms gap from it.
                        lastSyncTime = System.currentTimeMillis();

                        // Afterwards, per-group read sequence ids are fetched and written to the
                        // conversations; errors from this step are only printed.
                        queryGroupReadSeqIDs();
                        syncMap.put("sync_error", "0");
                    }

                } catch (JSONException e) {
                    syncListener.onFailed("IMClientCore", IMClientError.ERROR_JSON_SDK);
                    syncMap.put("sync_error", String.valueOf(IMClientError.ERROR_JSON_SDK));
                } catch (HttpException e) {
                    syncListener.onFailed("IMClientCore", IMClientError.ERROR_HTTP_REQUEST);
                    syncMap.put("sync_error", String.valueOf(IMClientError.ERROR_HTTP_REQUEST));
                }
                FlowerCollector.onEvent(context, "syncMsg", syncMap);
            }
        });
        syncThread.setName("connect");
        syncThread.start();
    }

    @Override
    public void onSendError(Exception e) {
        super.onSendError(e);
        // Fails every pending packet. Each one is removed from pendingMessages; if a callback was
        // registered under its client message id, that callback is removed and told ERROR_NETWORK.
        for (ImMessage pending : ImSession.pendingMessages) {

            ImSession.pendingMessages.remove(pending);

            try {
                // The client message id is read back from the packet's content JSON, the same key
                // sendImMessage used when storing the callback.
                MessageContent content = ParseMsg.parse2CommonContent(
                        pending.getContent());

                SendMessageCallback callback = ImSession.sendCallbacks
                        .get(content.getCMsgID());
                if (callback != null) {

                    ImSession.sendCallbacks.remove(content.getCMsgID());

                    ImSession.notifyError(callback, IMClientError.ERROR_NETWORK,
                            content.getCMsgID());
                }
            } catch (JSONException jsonError) {
                jsonError.printStackTrace();
            }
        }
    }

    /**
     * 删除录音文件
     *
     * @param fileName 录音文件路径
     */
    public void deleteRecordFile(String fileName) {
        // The file is deleted through PcmRecorder; any recorder currently held by this class is
        // left as it is.
        PcmRecorder.deleteFile(fileName);

    }

    /**
     * 搜索群组
     *
     * @param keywords 群号和群昵称关键词
     * @param callback {@link ResultCallback}
     */
    public void searchGroup(final String keywords, final ResultCallback<List<Group>> callback) {
        if (!ensureLoggedIn()) {
            LogDebug.e("IMClientCore", "some parameter is not normal");
            ImSession.notifyError(callback, IMClientError.ERROR_LOGIN_PARAMETER);
            return;
        }

        if (!NetworkUtil.isNetworkConnected(context)) {
            ImSession.notifyError(callback, IMClientError.ERROR_NETWORK);
            return;
        }

        // Unlike getGroupList, the search results are neither saved to the database nor stored in
        // groupList.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    RequestPacket searchRequest = RequestBuilder.searchGroupRequest(keywords);

                    String resultString = HttpHelper.execute(searchRequest);

                    if (TextUtils.isEmpty(resultString)) {
                        ImSession.notifyError(callback, IMClientError.ERROR_NULL_HTTP_RESP);
                        return;
                    }

                    JSONObject obj = new JSONObject(resultString);

                    int error = obj.has("ret") ? obj.getInt("ret")
                            : IMClientError.ERROR_NULL_HTTP_RESP;

                    if (error == IMClientError.SERVER_SUCCESS) {

                        final List<Group> groups = new ArrayList<Group>();

                        JSONArray array = obj.getJSONArray("groupList");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject groupObj = array.getJSONObject(i);

                            groups.add(new Group(groupObj));
                        }
                        ImSession.notifySuccess(callback, groups);
                    } else {
                        LogDebug.i("IMClientCore",
                                "search group is error , ret = " + error);
                        ImSession.notifyError(callback, error);
                    }
                } catch (HttpException e) {
                    LogDebug.e("IMClientCore", "searchGroup failed :http request failed");
                    ImSession.notifyError(callback, IMClientError.ERROR_HTTP_REQUEST);
                } catch (JSONException e) {
                    LogDebug.e("IMClientCore", "result is not format as json");
                    ImSession.notifyError(callback, IMClientError.ERROR_JSON_SERVER);
                }
            }
        }).start();
        // Recorded on the calling thread before the search thread has finished.
        FlowerCollector.onEvent(context, "searchGroup");
    }

    /**
     * 开始播放语音消息
     *
     * @param fileName 文件路径
     * @param listener 播放状态回调
     */
    public void startPlay(String fileName, AudioPlayer.PlayerListener listener) {
        // Any earlier player is stopped and dropped first, so only one player is kept at a time.
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer = null;
        }
        audioPlayer = new AudioPlayer(listener);

        // Playback is configured for 16000 Hz, the same sample rate startRecording gives
        // PcmRecorder.
        AudioConfig config = createRecorderConfig();

        audioPlayer.setConfig(config);

        // Reads the whole file into memory. A missing or unreadable file gives null data.
        byte[] data = readFileBytes(fileName);

        audioPlayer.setData(data);

        // prepare only readies the player; startPcmPlay starts the actual playback.
        audioPlayer.prepare();
    }

    /**
     * Reuses an existing recorder, so fileName is used only when no recorder exists. PcmRecorder
     * is created with 16000 and 30 as its numeric arguments, and every call records a usage event.
     */
    public void startRecording(String fileName, PcmRecorder.PcmRecordListener listener) {
        if (pcmRecorder == null) {
            pcmRecorder = new PcmRecorder(fileName, 16000, 30);
        }
        pcmRecorder.start(listener);
        FlowerCollector.onEvent(context,"startRecording");
    }

    /**
     * 创建群组
     *
     * @param createInfo 创建群组的信息
     * @param callback   {@link ResultCallback},创建结果的回调通知
     */
    public void createGroup(final Map<String, String> createInfo, final ResultCallback<String> callback) {
        if (!ensureLoggedIn()) {
            LogDebug.w("IMClientCore", "some parameter is not normal");
            ImSession.notifyError(callback, IMClientError.ERROR_LOGIN_PARAMETER);
            return;
        }
        if (!NetworkUtil.isNetworkConnected(context)) {
            ImSession.notifyError(callback, IMClientError.ERROR_NETWORK);
            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The caller's map is modified: "owner" is set to the current user before the
                    // request is built.
                    createInfo.put("owner", ImSession.getUserId());
                    RequestPacket createRequest = RequestBuilder.buildCreateGroupRequest(ImSession.getAppId(),
                            ImSession.getToken(), ImSession.getUserId(), createInfo);

                    String result = HttpHelper.execute(createRequest);

                    LogDebug.d("IMClientCore", "createGroup & result == " + result);

                    if (TextUtils.isEmpty(result)) {
                        ImSession.notifyError(callback, IMClientError.ERROR_NULL_HTTP_RESP);
                        return;
                    }

                    JSONObject obj = new JSONObject(result);

                    int error = obj.has("ret") ? obj.getInt("ret")
                            : IMClientError.ERROR_NULL_HTTP_RESP;
                    if (error == IMClientError.SERVER_SUCCESS) {
                        // On success the reply must contain "gid", which is passed to the
                        // callback; if it is missing, the result is ERROR_JSON_SERVER.
                        String gid = obj.getString("gid");
                        ImSession.notifySuccess(callback, gid);
                    } else {
                        LogDebug.e("IMClientCore", "create group failed reponse ret " + error);
                        ImSession.notifyError(callback, error);
                    }
                } catch (HttpException e) {
                    ImSession.notifyError(callback, IMClientError.ERROR_HTTP_REQUEST);
                } catch (JSONException e) {
                    ImSession.notifyError(callback, IMClientError.ERROR_JSON_SERVER);
                }

            }

        }).start();
        FlowerCollector.onEvent(context, "createGroup");
    }


    /**
     * Client的核心层初始化
     */
    private void initCore(LoginTask.LoginCallback loginCallback) {
        // Sets up the shared helpers on the constructing thread, then starts the device login on
        // the thread pool. The constructor can then move on to its wait loop while the login
        // proceeds.
        LogDebug.w("IMClientCore", "init start");
        SharedPrefUtil.init(context);
        ContextHolder.init(context);
        // The storage client is created with the AppIdUtil app id, the same value getDeviceId
        // returns.
        cloudStorage = CloudStorage.createCloudStorage(context, AppIdUtil.getAppId(context));

        startNetworkService();

        FileConstant.init(context);

        ConnectManager.init(context, this);

        ContentStore.init(context);

        // The login callback from the constructor is run from a ThreadPool worker.
        ThreadPool.executor.execute(new Runnable() {
            @Override
            public void run() {
                connectLogin(loginCallback);
            }
        });

    }

    /**
     * @return 返回true 用户在线 返回flase表示用户离线 或者登录尚未完成或者登录失败
     */
    private boolean ensureLoggedIn() {

        // Checks run in this order: user id, then app id, then session. Only the last,
        // isUserOnline, decides the result once the first two pass.
        if (TextUtils.isEmpty(ImSession.getUserId())) {
            LogDebug.e("IMClientCore", "userId is null");
            return false;
        }

        if (TextUtils.isEmpty(ImSession.getAppId())) {
            LogDebug.e("IMClientCore", "appid is null");
            return false;
        }
        // A missing session id or access key starts connectLogin with an empty callback. Its
        // result is not written to ImSession, and the check below does not wait for it.
        if (TextUtils.isEmpty(ImSession.getSessionId())
                || TextUtils.isEmpty(ImSession.getAccessKey())) {
            connectLogin(new LoginTask.LoginCallback() {
                @Override
                public void onSuccess(String iflytekId, String accessKey) {

                }

                @Override
                public void onFailure() {

                }
            });
        }
        // The result comes from the stored online flag, not from the session values checked above.
        if (!isUserOnline()) {
            return false;
        }
        return true;
    }

    /**
     * 解析并保存同步到的消息
     *
     * @return 这批消息中最小的seqID
     */
    private long handleSyncMessages(JSONArray msgs, List<MessageContent> messages)
            throws JSONException {
        ImMessage msg;
        // minSeq starts from the first entry's content seqID and is lowered by every parsed
        // message. For entries with seqIDs 42, 40 and 45 it returns 40. An empty array returns
        // whatever seqID an empty CommonMsgContent reports.
        CommonMsgContent cmc = new CommonMsgContent(msgs.length() == 0 ? new JSONObject()
                : (JSONObject) msgs.getJSONObject(0).get("content"));
        long minSeq = cmc.getSeqID();
        // Each entry is parsed inside its own try, so a bad entry is printed and skipped while the
        // rest are still handled.
        for (int i = 0; i < msgs.length(); i++) {
            try {
                JSONObject msgObj = msgs.getJSONObject(i);
                msg = new ImMessage();

                msg.getMessageObject(msgObj);

                JSONObject content = msgObj
                        .getJSONObject("content");

                int serviceType = msg.getServiceType();

                // serviceType 1 is split by cmd: 1 is a user message, 4 a read notice from the
                // other side, 5 a tip. serviceType 2 is a group message parsed by ContentStore.
                // Any other service type is skipped.
                switch (serviceType) {

                    case 1:
                        if (msg.getCmd() == 1) {
                            MessageContent userMsg = new CommonMsgContent(content);
                            // Messages from others are stored with state 3. The current user's own
                            // messages are stored as already read, with state 2.
                            if (!userMsg.getSender().equals(ImSession.getUserId()))
                                userMsg.setState(3);
                            else {
                                userMsg.setHasRead(1);
                                userMsg.setState(2);
                            }
                            DatabaseManager.getInstance().saveMessage(userMsg);
                            messages.add(userMsg);
                            if (userMsg.getSeqID() < minSeq) {
                                minSeq = userMsg.getSeqID();
                            }
                            // Saved as a non-group sequence id (false), unlike the group contents
                            // below (true).
                            DatabaseManager.getInstance().saveSeqId(userMsg, false);
                        } else if (msg.getCmd() == 4) {
                            OtherSideReadedNotifyMsg otherSideNotify = ParseMsg
                                    .parse2OtherSideReadedNotifyMsg(content.toString());
                            if (otherSideNotify != null) {
                                // A read notice only moves the stored sequence id for that sender;
                                // it adds nothing to the returned list and does not lower minSeq.
                                DatabaseManager.getInstance().updateSeqId(otherSideNotify.getSender(),
                                        otherSideNotify.getUpdateSeqID());
                            }
                        } else if (msg.getCmd() == 5) {
                            TipMsg tipMsg = ParseMsg.parse2TipMsg(content.toString());
                            if (tipMsg != null) {
                                // The tip type is shifted up by 100 before storing; for example,
                                // tip type 3 is saved as 103.
                                tipMsg.setTipType(tipMsg.getTipType() + 100);
                                messages.add(tipMsg);
                                DatabaseManager.getInstance().saveMessage(tipMsg);
                                DatabaseManager.getInstance().saveSeqId(tipMsg, false);
                                if (tipMsg.getSeqID() < minSeq) {
                                    minSeq = tipMsg.getSeqID();
                                }
                            }
                        }

                        break;

                    case 2:
                        int cmd = msg.getCmd();
                        // Group contents are added to the list and have their sequence id saved,
                        // but they are not saved as messages here.
                        GroupMsgContent groupContent = ContentStore.getInstance()
                                .parseGroupContent(content.toString(), cmd);
                        if (groupContent != null) {
                            messages.add(groupContent);
                            if (groupContent.getSeqID() < minSeq) {
                                minSeq = groupContent.getSeqID();
                            }
                            DatabaseManager.getInstance().saveSeqId(groupContent, true);
                        }
                        break;
                }

            } catch (Exception e) {

                e.printStackTrace();

            }
        }
        return minSeq;
    }

    /**
     * Returns true only when the file's canonical path lies strictly under the directory. Because
     * a separator is appended to the base, the directory itself and a sibling such as "img2" next
     * to "img" do not match. An IOException counts as outside.
     */
    private boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Keeps everything up to the last '/' and appends the new name; for example, "/a/b/x.tmp" with
     * "abc" gives "/a/b/abc". The new path is returned whatever renameTo returns; null means the
     * old file did not exist.
     */
    private String renameFile(String filePath, String newFileName) {
        File oldFile = new File(filePath);
        if (!oldFile.exists()) {
            return null;
        }
        String newPath = filePath.substring(0,
                filePath.lastIndexOf("/") + 1) + newFileName;
        oldFile.renameTo(new File(newPath));
        return newPath;

    }

    /**
     * Maps each requested group id to a JSON array of its sequence ids. For ids [g1] with g1
     * mapped to [5, 3], the result is {"g1":[5,3]}. Ids with no groupSeq entry, and groupSeq
     * entries not in groupIds, are left out.
     */
    private JSONObject buildGroupSeqJson(List<String> groupIds, Map<String, List<Long>> groupSeq) {

        JSONObject groupSeqJson = new JSONObject();

        for (String groupId : groupIds) {
            try {
                if (groupSeq.get(groupId) != null) {
                    groupSeqJson.put(groupId, new JSONArray(groupSeq.get(groupId)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return groupSeqJson;

    }

    /**
     * Writes the new file name into the message for its type, then saves the message. Type 0
     * stores it in the post result instead of the body, and for video mainFile selects the video
     * name or the thumbnail name. Any other type is saved unchanged.
     */
    private void updateMsgFileName(CommonMsgContent cmc, boolean mainFile, String newName)
            throws JSONException {

        int type = cmc.getMsgType();

        LogDebug.i("IMClientCore", "updateFileName: type is: " + type);

        switch (type) {
            case 0:
                PostRltVoice voiceResult = ParseMsg.parse2PostVoiceRlt(cmc);
                if (voiceResult != null){
                    voiceResult.setLocalName(newName);
                }
                cmc.setPostRlt(voiceResult.toString());
                break;
            case 1:
                ImageMsg img = ParseMsg.parse2ImageMsg(cmc);
                img.setName(newName);
                cmc.setMsgBody(img.msg2String());
                break;
            case 2:
                AudioMsg audio = ParseMsg.parse2AudioMsg(cmc);
                audio.setName(newName);
                cmc.setMsgBody(audio.msg2String());
                break;
            case 3:
                VideoMsg video = ParseMsg.parse2VideoMsg(cmc);
                if (mainFile) {
                    video.setName(newName);
                } else {
                    video.setThumbnailName(newName);
                }
                cmc.setMsgBody(video.msg2String());
                break;
        }

        DatabaseManager.getInstance().saveMessage(cmc);

    }

    /**
     * 关闭消息缓存
     */
    public void stopMessageCache(){
        // Only disconnects ConnectManager; the user id and the session values in ImSession stay
        // set.
        ConnectManager.getInstance().disconnect();
    }

    /**
     * Message status 1 is written before the request is built and set back to 0 if building fails.
     * In that case the callback gets ERROR_JSON_SDK and nothing is queued.
     */
    private void sendImMessage(ImMessage packet, long delay,
                               SendMessageCallback<String> callback) throws JSONException {

        MessageContent content = ParseMsg.parse2CommonContent(packet.getContent());

        DatabaseManager.getInstance().updateMessageStatus(content.getCMsgID(), 1);

        RequestPacket request;

        try {

            LogDebug.d("IMClientCore", "sendMsg start msg = " + packet.json2String());
            request = RequestBuilder.buildMsgRequest(packet);
        } catch (Exception e) {
            DatabaseManager.getInstance().updateMessageStatus(content.getCMsgID(), 0);
            LogDebug.e("IMClientCore", "sendMsg failed: ", e);
            if (callback != null) {
                ImSession.notifyError(callback, IMClientError.ERROR_JSON_SDK,
                        content.getCMsgID());
            }
            return;
        }

        // The packet and its callback are registered before ConnectManager sends, so onSendError
        // can find and fail them.
        ImSession.pendingMessages.add(packet);

        if (callback != null) {
            ImSession.sendCallbacks.put(content.getCMsgID(), callback);
        }

        // Delays below 1000 ms are raised to 1000; for example, 0 becomes 1000 and 2500 stays
        // 2500.
        delay = (delay < 1000) ? 1000 : delay;

        ConnectManager.getInstance().sendMessage(packet,
                request, delay, content, callback);

        try {
            // Requests a garbage collection after each send; System.gc is only a hint to the
            // runtime.
            System.gc();
        } catch (Exception e) {
            LogDebug.e("IMClientCore", "gc failed");
        }
    }

    /**
     * Runs on the calling thread, which is loginUser's worker. needSync is passed into the login
     * request, and on SERVER_SUCCESS ConnectManager.connect reports to the callback.
     */
    private void loginRequest(String userId, final boolean needSync, String token, ResultCallback callback) {

        if (!NetworkUtil.isNetworkConnected(context)) {
            ImSession.notifyError(callback, IMClientError.ERROR_NETWORK);
            return;
        }

        try {

            RequestPacket request = RequestBuilder.buildLoginRequest(DeviceUtil
                    .isPad(context), needSync);

            String resultJson = HttpHelper.execute(request);

            if (TextUtils.isEmpty(resultJson)) {
                ImSession.notifyError(callback, IMClientError.ERROR_NULL_HTTP_RESP);
                return;
            }

            JSONObject json = new JSONObject(resultJson);

            int ret = json.has("ret") ? json.getInt("ret")
                    : IMClientError.ERROR_NULL_HTTP_RESP;
            if (ret == IMClientError.SERVER_SUCCESS) {
                ConnectManager.getInstance().connect(callback);
            } else {
                LogDebug.e("IMClientCore", "login failed reponse ret " + ret);
                ImSession.notifyError(callback, ret);
            }

        } catch (JSONException e) {
            LogDebug.e("IMClientCore", "login failed", e);
            ImSession.notifyError(callback, IMClientError.ERROR_JSON_SERVER);
        } catch (HttpException e) {
            LogDebug.e("IMClientCore", "login failed", e);
            ImSession.notifyError(callback, IMClientError.ERROR_HTTP_REQUEST);
        }
    }

    /**
     * A new LoginTask is created on every call. A still-valid stored login reports its session id
     * and access key synchronously; otherwise LoginTask.login is called with the device id and a
     * usage event is recorded.
     */
    private void connectLogin(LoginTask.LoginCallback loginCallback) {
        loginTask = new LoginTask(context,
                "http://push-service.example/login.do");

        if (loginTask.isLoginValid()) {
            loginCallback.onSuccess(loginTask.getSessionId(), loginTask.getAccessKey());
        } else {
            loginTask.login(getDeviceId(), loginCallback);
            FlowerCollector.onEvent(context, "token");
        }
    }

    /**
     * Returns null when the file cannot be opened or read. The buffer is sized from file.length()
     * and filled by a single read call, and the stream is closed in finally.
     */
    private byte[] readFileBytes(String fileName) {
        File file = new File(fileName);
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try {
            in.read(data);
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The device id here is the AppIdUtil app id, the same value loginUser falls back to when the
     * app id is empty.
     */
    private String getDeviceId() {

        return AppIdUtil.getAppId(context);
    }

    /**
     * Starts a service by the action NetworkStateChangeService. Setting the package limits the
     * intent to a service in this app.
     */
    private void startNetworkService() {
        Intent networkState = new Intent();
        networkState.setPackage(context.getPackageName());
        networkState.setAction("NetworkStateChangeService");
        networkState.setPackage(context.getPackageName());
        context.startService(networkState);
    }

    private List<MessageContent> syncMessages()
            throws JSONException, HttpException {

        List<MessageContent> messages = new ArrayList<>();

        // Returns null, not an empty list, while getGroupList has not run; startSync reports that
        // as no group list.
        if (groupList == null) {
            return null;
        }

        List<String> groupIds = new ArrayList<>();
        boolean firstRequest = true;
        Map<String, List<Long>> groupSeq = new HashMap<>();

        JSONObject obj;
        // Pages through the server's replies. Each round sends the larger of the stored user and
        // group-notify sequence ids as the base position.
        do {
            long localSeq = DatabaseManager.getInstance().getUserSeqId();
            long notifySeq = DatabaseManager.getInstance().getGroupNotifySeqId();
            long seqId = localSeq > notifySeq ? localSeq : notifySeq;

            // Only the first round fills groupIds and groupSeq, giving each known group its stored
            // sequence id as the first list element. Later rounds reuse groupSeq.
            if (firstRequest) {
                for (Group gp : groupList) {
                    String gid = gp.getGid();
                    groupIds.add(gid);
                    List<Long> seqIds = new ArrayList<>();
                    seqIds.add(DatabaseManager.getInstance().getSeqId(gid));
                    groupSeq.put(gid, seqIds);
                }
            }

            // groupIds holds only the groups to fetch in this round: every group on the first
            // round, then only those the last reply marked with "empty": 0.
            RequestPacket syncRequest = RequestBuilder.buildSyncRequest(seqId,
                    buildGroupSeqJson(groupIds, groupSeq), firstRequest);

            String result = HttpHelper.execute(syncRequest);

            // An empty reply ends the sync and returns the messages collected so far.
            if (TextUtils.isEmpty(result)) {
                return messages;
            }

            obj = new JSONObject(result);

            JSONObject resp = obj.optJSONObject("syncResponse");
            // Cleared before reading the reply, so the next round asks only for groups that report
            // more messages.
            groupIds.clear();
            if (resp != null) {
                // User messages are read from the first reply only; a missing msgs array there is
                // printed and skipped.
                if (firstRequest && resp.has("userMsgs")) {
                    JSONObject userMsgs = resp.getJSONObject("userMsgs");
                    try {
                        JSONArray msgs = userMsgs.getJSONArray("msgs");
                        handleSyncMessages(msgs, messages);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (resp.has("groupsMsgs") ) {
                    JSONObject groupMsgs = resp.getJSONObject("groupsMsgs");

                    // An empty groupsMsgs object ends the loop without checking "ret".
                    if(!groupMsgs.keys().hasNext())
                        break;


                    for (Iterator<String> keys = groupMsgs.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        JSONObject msgs = groupMsgs.getJSONObject(key);
                        JSONArray array;
                        try {
                            array = msgs.getJSONArray("msgs");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A group entry without a msgs array stops processing the remaining
                            // groups in this reply.
                            break;
                        }

                        // Each group's list keeps at most two values: the stored sequence id, then
                        // the lowest sequence id received so far. For a stored [10], a page with
                        // minimum 25 gives [10, 25], and a later page with minimum 18 gives [10,
                        // 18]. A second value of 0 is always replaced.
                        long msgSeq = handleSyncMessages(array, messages);

                        List<Long> existSeq = groupSeq.get(key);

                        if (existSeq.size() == 2 && (msgSeq < existSeq.get(1) || existSeq.get(1) == 0)) {
                            existSeq.remove(1);
                            existSeq.add(msgSeq);
                        } else if (existSeq.size() == 1) {
                            existSeq.add(msgSeq);
                        }

                        groupSeq.put(key, existSeq);

                        // Groups flagged "empty": 0 are requested again next round with their
                        // updated sequence list.
                        if (msgs.has("empty") && msgs.getInt("empty") == 0) {
                            groupIds.add(key);
                        }

                    }
                }
            }
            // The loop repeats while ret is 0 or missing; any nonzero ret ends it after this
            // reply's messages have been stored.
            firstRequest = false;
        } while (!obj.has("ret") || obj.getInt("ret") == 0);
        FlowerCollector.onEvent(context, "requestSyncMsgs");
        return messages;
    }

    /**
     * Fetches the per-group read sequence ids and writes each one to its conversation. A nonzero
     * ret returns quietly, and exceptions are only printed.
     */
    private void queryGroupReadSeqIDs() {

        try {
            RequestPacket request = RequestBuilder
                    .buildQueryGroupReadedSeqIDsRequst();

            String result = HttpHelper.execute(request);

            JSONObject obj = new JSONObject(result);

            if (obj.getInt("ret") != 0) {
                return;
            }

            JSONObject seqIDObj = obj
                    .getJSONObject("groupsSeqIDs");

            for (Iterator<String> keys = seqIDObj.keys(); keys.hasNext(); ) {
                String key = keys.next();
                long seqID = seqIDObj.getLong(key);
                DatabaseManager.getInstance().updateSeqForConversation(key, seqID);
            }

        } catch (HttpException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the data loaded by startPlay. With no player nothing happens and no event is recorded.
     */
    public void startPcmPlay() {
        if (audioPlayer != null) {
            audioPlayer.play();
            FlowerCollector.onEvent(context, "startPcmPlay");
        }

    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        stopRecording();
        FlowerCollector.onEvent(context, "stopRecod");
    }

    /**
     * Stops with true and drops the recorder, so the next startRecording builds a new one with its
     * own file name.
     */
    private void stopRecording() {

        if (pcmRecorder != null) {
            pcmRecorder.stop(true);
            pcmRecorder = null;
        }
    }

    /**
     * 加入到群组
     *
     * @param applyInfo 加入群组的信息
     * @param callback  {@link ResultCallback} 加入群组的结果回调通知
     */
    public void joinGroup(final Map<String, String> applyInfo, final ResultCallback<String> callback) {

        // Login is checked before the network, so an offline call with no session reports
        // ERROR_LOGIN_PARAMETER.
        if (!ensureLoggedIn()) {
            LogDebug.e("IMClientCore", "some parameter is not normal");
            ImSession.notifyError(callback, IMClientError.ERROR_LOGIN_PARAMETER);
            return;
        }
        if (!NetworkUtil.isNetworkConnected(context)) {
            ImSession.notifyError(callback, IMClientError.ERROR_NETWORK);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    RequestPacket request = RequestBuilder
                            .joinGroupRequest(applyInfo);

                    String result = HttpHelper.execute(request);

                    if (TextUtils.isEmpty(result)) {
                        ImSession.notifyError(callback, IMClientError.ERROR_NULL_HTTP_RESP);
                        return;
                    }



                    JSONObject obj = new JSONObject(result);
                    int error = obj.has("ret") ? obj.getInt("ret")
                            : IMClientError.ERROR_NULL_HTTP_RESP;

                    if (error == IMClientError.SERVER_SUCCESS) {
                        // Success passes the current user id, not data from the reply.
                        ImSession.notifySuccess(callback, ImSession.getUserId());
                    } else {
                        LogDebug.e("IMClientCore", "Join in group failed reponse ret " + error);
                        ImSession.notifyError(callback, error);
                    }

                } catch (HttpException e) {
                    LogDebug.e("IMClientCore", "join group failed", e);
                    ImSession.notifyError(callback, IMClientError.ERROR_HTTP_REQUEST);
                } catch (JSONException e) {
                    LogDebug.e("IMClientCore", "join group failed", e);
                    ImSession.notifyError(callback, IMClientError.ERROR_JSON_SERVER);
                }
            }
        }).start();

        FlowerCollector.onEvent(context, "joinToGroup");
    }

    /**
     * 退出群组
     *
     * @param exitInfo 退出群组的信息
     * @param callback {@link ResultCallback} 退出群组的结果回调通知
     */
    public void exitGroup(final Map<String, String> exitInfo, final ResultCallback<String> callback) {

        if (!ensureLoggedIn()) {
            LogDebug.e("IMClientCore", "some parameter is not normal");
            ImSession.notifyError(callback, IMClientError.ERROR_LOGIN_PARAMETER);
            return;
        } else if (!NetworkUtil.isNetworkConnected(context)) {
            ImSession.notifyError(callback, IMClientError.ERROR_NETWORK);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    RequestPacket request = RequestBuilder
                            .exitGroupRequest(exitInfo);

                    String result = HttpHelper.execute(request);

                    if (TextUtils.isEmpty(result)) {
                        ImSession.notifyError(callback, IMClientError.ERROR_NULL_HTTP_RESP);
                        return;
                    }
                    JSONObject obj = new JSONObject(result);
                    int error = obj.has("ret") ? obj.getInt("ret")
                            : IMClientError.ERROR_NULL_HTTP_RESP;

                    // On success the callback is told first, then the conversation and
                    // group-member rows for exitInfo's "gid" are deleted.
                    if (error == IMClientError.SERVER_SUCCESS) {
                        ImSession.notifySuccess(callback, ImSession.getUserId());
                        DatabaseManager.getInstance().deleteConversation(
                                exitInfo.get("gid"));
                        DatabaseManager.getInstance().deleteGroupMember(exitInfo.get("gid"));
                    } else {
                        LogDebug.e("IMClientCore", "Exit from group failed reponse ret " + error);
                        ImSession.notifyError(callback, error);
                    }

                } catch (HttpException e) {
                    // HTTP failures report the exception's status code instead of
                    // ERROR_HTTP_REQUEST, and both exception kinds are recorded as usage errors.
                    FlowerCollector.onError(context, "HttpException", String.valueOf(e.getCause()));
                    ImSession.notifyError(callback, e.getStatusCode());
                } catch (JSONException e) {
                    FlowerCollector.onError(context, "JSONException", String.valueOf(e.getCause()));
                    ImSession.notifyError(callback, IMClientError.ERROR_JSON_SERVER);
                }
            }
        }).start();
        FlowerCollector.onEvent(context, "exitFromGroup");
    }


    /**
     * 移除群组，解散群或从群组中剔除
     *
     * @param removeInfo 移除分组信息
     * @param callback   {@link ResultCallback} 移除分组的结果回调通知
     */
    public void removeGroup(final Map<String, String> removeInfo, final ResultCallback<String> callback) {

        if (!ensureLoggedIn()) {
            LogDebug.e("IMClientCore", "some parameter is not normal");
            ImSession.notifyError(callback, IMClientError.ERROR_LOGIN_PARAMETER);
            return;
        }
        if (!NetworkUtil.isNetworkConnected(context)) {
            ImSession.notifyError(callback, IMClientError.ERROR_NETWORK);
            return;
        }
        final HashMap<String, String> removegpMap = new HashMap<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    RequestPacket request = RequestBuilder
                            .removeGroupRequest(removeInfo);

                    String result = HttpHelper.execute(request);

                    if (TextUtils.isEmpty(result)) {
                        ImSession.notifyError(callback, IMClientError.ERROR_NULL_HTTP_RESP);
                        return;
                    }

                    JSONObject obj = new JSONObject(result);

                    int error = obj.has("ret") ? obj.getInt("ret")
                            : IMClientError.ERROR_NULL_HTTP_RESP;

                    // Here the local rows for "gid" are deleted before the callback is told, the
                    // opposite order to exitGroup.
                    if (error == IMClientError.SERVER_SUCCESS) {
                        DatabaseManager.getInstance().deleteConversation(
                                removeInfo.get("gid"));
                        DatabaseManager.getInstance().deleteGroupMember(removeInfo.get("gid"));


                        removegpMap.put("rm_gp_error", "0");
                        ImSession.notifySuccess(callback, ImSession.getUserId());
                    } else {
                        LogDebug.e("IMClientCore", "remove group failed reponse ret " + error);
                        removegpMap.put("rm_gp_error", String.valueOf(error));
                        ImSession.notifyError(callback, error);
                    }

                } catch (HttpException e) {
                    LogDebug.e("IMClientCore", "remove group failed", e);
                    removegpMap.put("rm_gp_error", String.valueOf(IMClientError.ERROR_HTTP_REQUEST));
                    ImSession.notifyError(callback, IMClientError.ERROR_HTTP_REQUEST);
                } catch (JSONException e) {
                    LogDebug.e("IMClientCore", "remove group failed", e);
                    removegpMap.put("rm_gp_error", String.valueOf(IMClientError.ERROR_JSON_SERVER));
                    ImSession.notifyError(callback, IMClientError.ERROR_JSON_SERVER);
                }
                FlowerCollector.onEvent(context, "removeGroup", removegpMap);
            }
        }).start();
    }

    /**
     * 停止语音消息的播放
     */
    public void stopPlay() {

        // Stops playback but keeps the player reference, unlike startPlay, which drops the old
        // player.
        if (audioPlayer != null) {
            audioPlayer.stop();
            FlowerCollector.onEvent(context, "stopPlay");
        }
    }


    /**
     * 暂停语音消息的播放
     */
    public void pausePlay() {
        // Pauses the current player; with no player nothing happens and no event is recorded.
        if (audioPlayer != null) {
            audioPlayer.pause();
            FlowerCollector.onEvent(context, "pausePlay");
        }
    }

    /**
     * 踢成员出群
     *
     * @param kickInfo 踢出信息
     * @param callback {@link ResultCallback} 踢出结果回调通知
     */
    public void kickGroupMembers(final Map<String, String> kickInfo, final ResultCallback callback) {
        if (!ensureLoggedIn()) {
            LogDebug.e("IMClientCore", "some parameter is not normal");
            ImSession.notifyError(callback, IMClientError.ERROR_LOGIN_PARAMETER);
            return;
        }

        if (!NetworkUtil.isNetworkConnected(context)) {
            ImSession.notifyError(callback, IMClientError.ERROR_NETWORK);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    RequestPacket request = RequestBuilder
                            .kickGroupers(kickInfo);

                    String result = HttpHelper.execute(request);

                    if (TextUtils.isEmpty(result)) {
                        ImSession.notifyError(callback, IMClientError.ERROR_NULL_HTTP_RESP);
                        return;
                    }

                    JSONObject obj = new JSONObject(result);

                    LogDebug.d("IMClientCore", "run: kickGroupersResp:" + request);

                    int error = obj.has("ret") ? obj.getInt("ret")
                            : IMClientError.ERROR_NULL_HTTP_RESP;

                    if (error == IMClientError.SERVER_SUCCESS) {
                        // Success passes the current user id rather than data from the reply.
                        ImSession.notifySuccess(callback, ImSession.getUserId());
                    } else {
                        LogDebug.e("IMClientCore", "kick groupers failed reponse ret " + error);
                        ImSession.notifyError(callback, error);
                    }

                } catch (HttpException e) {
                    LogDebug.e("IMClientCore", "kick groupers failed", e);
                    ImSession.notifyError(callback, IMClientError.ERROR_HTTP_REQUEST);
                } catch (JSONException e) {
                    LogDebug.e("IMClientCore", "kick groupers failed", e);
                    ImSession.notifyError(callback, IMClientError.ERROR_JSON_SERVER);
                }
            }
        }).start();
        FlowerCollector.onEvent(context, "kickGroupers");
    }

    /**
     * 委任群管理
     *
     * @param groupInfo {@link Map<String,String>} 委任群管理信息
     * @param callback  {@link ResultCallback} 委任结果回调通知
     */
    public void appointGroupManager(final Map<String, Object> groupInfo, final ResultCallback<String> callback) {
        if (!ensureLoggedIn()) {
            LogDebug.e("IMClientCore", "some parameter is not normal");
            ImSession.notifyError(callback, IMClientError.ERROR_LOGIN_PARAMETER);
            return;
        }

        if (!NetworkUtil.isNetworkConnected(context)) {
            ImSession.notifyError(callback, IMClientError.ERROR_NETWORK);
            return;
        }
        // gid is read with a String cast on the caller's thread, so a non-String value throws
        // ClassCastException before the worker starts.
        final String gid = (String) groupInfo.get("gid");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    RequestPacket request = RequestBuilder
                            .appointGroupManagerRequest(groupInfo);

                    String result = HttpHelper.execute(request);

                    if (TextUtils.isEmpty(result)) {
                        ImSession.notifyError(callback, IMClientError.ERROR_NULL_HTTP_RESP);
                        return;
                    }

                    JSONObject obj = new JSONObject(result);

                    int error = obj.has("ret") ? obj.getInt("ret")
                            : IMClientError.ERROR_NULL_HTTP_RESP;

                    // Success passes the current user id rather than data from the reply.
                    if (error == IMClientError.SERVER_SUCCESS) {
                        ImSession.notifySuccess(callback, ImSession.getUserId());
                    } else {

                        LogDebug.e("IMClientCore", "appoint group manager failed reponse ret " + error);
                        ImSession.notifyError(callback, error);
                    }

                } catch (HttpException e) {
                    LogDebug.e("IMClientCore", "appoint group manager failed", e);
                    ImSession.notifyError(callback, IMClientError.ERROR_HTTP_REQUEST);
                } catch (JSONException e) {
                    LogDebug.e("IMClientCore", "appoint group manager failed", e);
                    ImSession.notifyError(callback, IMClientError.ERROR_JSON_SERVER);
                }
            }
        }).start();
        FlowerCollector.onEvent(context, "appointGroupManager");
    }

    /**
     * 移除群管理
     *
     * @param groupInfo {@link Map<String,String>} 移除群管理信息
     * @param callback  {@link ResultCallback} 移除群管理结果回调通知
     */
    public void removeGroupManager(final Map<String, Object> groupInfo, final ResultCallback<String> callback) {
        if (!ensureLoggedIn()) {
            LogDebug.e("IMClientCore", "some parameter is not normal");
            ImSession.notifyError(callback, IMClientError.ERROR_LOGIN_PARAMETER);
            return;
        }

        if (!NetworkUtil.isNetworkConnected(context)) {
            ImSession.notifyError(callback, IMClientError.ERROR_NETWORK);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    RequestPacket request = RequestBuilder
                            .removeGroupManagerRequest(groupInfo);

                    String result = HttpHelper.execute(request);

                    if (TextUtils.isEmpty(result)) {
                        ImSession.notifyError(callback, IMClientError.ERROR_NULL_HTTP_RESP);
                        return;
                    }

                    JSONObject obj = new JSONObject(result);

                    int error = obj.has("ret") ? obj.getInt("ret")
                            : IMClientError.ERROR_NULL_HTTP_RESP;

                    // Success passes the current user id rather than data from the reply.
                    if (error == IMClientError.SERVER_SUCCESS) {
                        ImSession.notifySuccess(callback, ImSession.getUserId());
                    } else {
                        LogDebug.e("IMClientCore", "remove group manager failed reponse ret " + error);
                        ImSession.notifyError(callback, error);
                    }

                } catch (HttpException e) {
                    LogDebug.e("IMClientCore", "remove group manager failed", e);
                    ImSession.notifyError(callback, IMClientError.ERROR_HTTP_REQUEST);
                } catch (JSONException e) {
                    LogDebug.e("IMClientCore", "remove group manager failed", e);
                    ImSession.notifyError(callback, IMClientError.ERROR_JSON_SERVER);
                }
            }
        }).start();

        FlowerCollector.onEvent(context, "removeGroupManager");
    }


    /**
     * Online only when the stored current-user-state preference equals "1". A missing value
     * defaults to "0" and counts as offline.
     */
    private boolean isUserOnline() {
        boolean userOnline = SharedPrefUtil.getInstance().getString(
                "com.iflytek.cloud.im.current_user_state", "0").equals("1");
        if (!userOnline) {
            LogDebug.w("IMClientCore", "current user was not online");
        }
        return userOnline;
    }

    /**
     * 16000 Hz with 2-byte samples and 2-byte frames, which is mono 16-bit PCM.
     */
    private AudioConfig createRecorderConfig() {
        AudioConfig config = new AudioConfig();
        config.sampleRate = 16000;
        config.sampleWidth = 1 * 2;
        config.frameWidth = 1 * 2;
        return config;
    }

    /**
     * 检查用户是否在线
     *
     * @param callback {@link ResultCallback}  Result 用户在线状态的boolean值，在线返回 true，不在线返回 false
     */
    public void checkOnline(final ResultCallback<Boolean> callback) {

        // A missing user id, token or app id gives false without any request. Unlike the other
        // operations, this method does not go through ensureLoggedIn.
        if (TextUtils.isEmpty(ImSession.getUserId())
                || TextUtils.isEmpty(ImSession.getToken())
                || TextUtils.isEmpty(ImSession.getAppId())) {
            callback.onSuccess(false);
            return;
        }

        if (!NetworkUtil.isNetworkConnected(context)) {
            ImSession.notifyError(callback, IMClientError.ERROR_NETWORK);
            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    RequestPacket request = RequestBuilder.isOnlineRequest();

                    String resultString = HttpHelper.execute(request);

                    if (TextUtils.isEmpty(resultString)) {
                        ImSession.notifyError(callback, IMClientError.ERROR_NULL_HTTP_RESP);
                        return;
                    }

                    JSONObject obj = new JSONObject(resultString);

                    int error = obj.has("ret") ? obj.getInt("ret")
                            : IMClientError.ERROR_NULL_HTTP_RESP;

                    if (error == IMClientError.SERVER_SUCCESS) {

                        JSONObject dvcState = obj.getJSONObject("dvcstate");

                        Boolean isOnline;
                        // The device kind chooses which entry of "dvcstate" is read, "pad" or
                        // "phone"; a value of 1 means online.
                        if (DeviceUtil.isPad(context)) {
                            isOnline = dvcState.getInt("pad") == 1;
                        } else {
                            isOnline = dvcState.getInt("phone") == 1;
                        }

                        callback.onSuccess(isOnline);

                    } else {
                        LogDebug.i("IMClientCore", "is online query error , ret = "
                                + error);
                        ImSession.notifyError(callback, error);
                    }
                } catch (HttpException e) {
                    LogDebug.e("IMClientCore", "is online query failed :http request failed");
                    ImSession.notifyError(callback, IMClientError.ERROR_HTTP_REQUEST);
                } catch (JSONException e) {
                    LogDebug.e("IMClientCore", "result is not format as json");
                    ImSession.notifyError(callback, IMClientError.ERROR_JSON_SERVER);
                }
            }
        }).start();
    }

    /**
     * 添加成员到群里
     *
     * @param addInfo 添加信息
     * @param callback {@link ResultCallback} 添加结果回调通知
     */
    public void addMemberToGroup(final Map<String, String> addInfo, final ResultCallback<String> callback) {
        if (!ensureLoggedIn()) {
            LogDebug.e("IMClientCore", "some parameter is not normal");
            ImSession.notifyError(callback, IMClientError.ERROR_LOGIN_PARAMETER);
            return;
        }
        if (!NetworkUtil.isNetworkConnected(context)) {
            ImSession.notifyError(callback, IMClientError.ERROR_NETWORK);
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    RequestPacket request = RequestBuilder
                            .addMemberRequest(addInfo);

                    String result = HttpHelper.execute(request);

                    if (TextUtils.isEmpty(result)) {
                        ImSession.notifyError(callback, IMClientError.ERROR_NULL_HTTP_RESP);
                        return;
                    }

                    JSONObject obj = new JSONObject(result);

                    int error = obj.has("ret") ? obj.getInt("ret")
                            : IMClientError.ERROR_NULL_HTTP_RESP;

                    // Success passes the current user id rather than data from the reply.
                    if (error == IMClientError.SERVER_SUCCESS) {
                        ImSession.notifySuccess(callback, ImSession.getUserId());
                    } else {
                        LogDebug.e("IMClientCore", "add member to group failed reponse ret " + error);
                        ImSession.notifyError(callback, error);
                    }
                } catch (HttpException e) {
                    LogDebug.e("IMClientCore", "addMemberToGroup", e);
                    ImSession.notifyError(callback, IMClientError.ERROR_HTTP_REQUEST);
                } catch (JSONException e) {
                    LogDebug.e("IMClientCore", "addMemberToGroup", e);
                    ImSession.notifyError(callback, IMClientError.ERROR_JSON_SERVER);
                }
            }
        }).start();
        FlowerCollector.onEvent(context, "addMemberToGroup");
    }

    /**
     * 返还群主给指定群成员
     *
     * @param groupInfo 返还指定群成员信息
     * @param callback  {@link ResultCallback} 返还结果的回调通知
     */
    public void transferGroupOwner(final Map<String, String> groupInfo, final ResultCallback<String> callback) {
        if (!ensureLoggedIn()) {
            LogDebug.w("IMClientCore", "transferGroupOwner failed");
            ImSession.notifyError(callback, IMClientError.ERROR_LOGIN_PARAMETER);
            return;
        }

        if (!NetworkUtil.isNetworkConnected(context)) {
            ImSession.notifyError(callback, IMClientError.ERROR_NETWORK);
            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    RequestPacket request = RequestBuilder
                            .transferGroupOwnerRequest(groupInfo);

                    String result = HttpHelper.execute(request);

                    if (TextUtils.isEmpty(result)) {
                        ImSession.notifyError(callback, IMClientError.ERROR_NULL_HTTP_RESP);
                        return;
                    }

                    JSONObject obj = new JSONObject(result);

                    int error = obj.has("ret") ? obj.getInt("ret")
                            : IMClientError.ERROR_NULL_HTTP_RESP;

                    // Success passes the current user id rather than data from the reply.
                    if (error == IMClientError.SERVER_SUCCESS) {
                        ImSession.notifySuccess(callback, ImSession.getUserId());
                    } else {
                        LogDebug.e("IMClientCore", "transfer group owner failed reponse ret " + error);
                        ImSession.notifyError(callback, error);
                    }

                } catch (HttpException e) {
                    LogDebug.e("IMClientCore", "transfer manager owner failed", e);
                    ImSession.notifyError(callback, IMClientError.ERROR_HTTP_REQUEST);
                } catch (JSONException e) {
                    LogDebug.e("IMClientCore", "transfer manager owner failed", e);
                    ImSession.notifyError(callback, IMClientError.ERROR_JSON_SERVER);
                }
            }
        }).start();
        FlowerCollector.onEvent(context, "transferGroupOwner");
    }

    /**
     * 获取群组信息
     *
     * @param groupInfo 获取群组信息
     * @param callback  {@link ResultCallback} 获取结果的回调通知 results 表示群组信息对象
     */
    public void getGroupInfo(final Map<String, String> groupInfo, final ResultCallback<Group> callback) {
        if (!ensureLoggedIn()) {
            LogDebug.e("IMClientCore", "getGroupInfo failed");
            ImSession.notifyError(callback, IMClientError.ERROR_LOGIN_PARAMETER);
            return;
        }

        if (!NetworkUtil.isNetworkConnected(context)) {
            ImSession.notifyError(callback, IMClientError.ERROR_NETWORK);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    RequestPacket request = RequestBuilder
                            .getGroupInfoRequest(groupInfo);

                    String result = HttpHelper.execute(request);

                    if (TextUtils.isEmpty(result)) {
                        ImSession.notifyError(callback, IMClientError.ERROR_NULL_HTTP_RESP);
                        return;
                    }

                    JSONObject obj = new JSONObject(result);

                    LogDebug.d("IMClientCore", "run: getgroupinforest:" + obj);

                    int error = obj.has("ret") ? obj.getInt("ret")
                            : IMClientError.ERROR_NULL_HTTP_RESP;

                    if (error == IMClientError.SERVER_SUCCESS) {
                        // The whole reply object is parsed as one Group and saved to the database
                        // before it is returned.
                        Group group = new Group(obj);

                        DatabaseManager.getInstance().saveGroup(group);

                        ImSession.notifySuccess(callback, group);
                    } else {
                        LogDebug.e("IMClientCore", "get group info failed reponse ret " + error);
                        ImSession.notifyError(callback, error);
                    }

                } catch (HttpException e) {
                    LogDebug.e("IMClientCore", "get group info group failed", e);
                    ImSession.notifyError(callback, IMClientError.ERROR_HTTP_REQUEST);
                } catch (JSONException e) {
                    LogDebug.e("IMClientCore", "get group info group failed", e);
                    ImSession.notifyError(callback, IMClientError.ERROR_JSON_SERVER);
                }
            }
        }).start();
    }

    /**
     * 恢复会话（主要是同步断线消息）
     */
    @Override
    public void onReconnected() {
        super.onReconnected();
        // A new sync starts only when an earlier sync thread exists, has finished, and more than
        // 10000 ms have passed since the last delivery. For example, a sync at t=0 blocks
        // reconnect syncs until after t=10000 ms.
        if (syncThread != null && !syncThread.isAlive()
                && System.currentTimeMillis() - lastSyncTime > 10000) {
            startSync(new SyncListener() {
                @Override
                public void onMessages(MessageContent... message) {
                    for (MessageContent msg : message) {
                        LogDebug.e("IMClientCore", "reconnectSuccess and save msg");
                        // Messages synced after a reconnect are handed to ContentStore, the same
                        // store that dispatchPush uses.
                        ContentStore.getInstance().save(msg);
                    }
                }

                @Override
                public void onFailed(String reason, int code) {
                    LogDebug.e("IMClientCore", "sync msg failed after reconnect success");
                }
            });
        }
    }

    @Override
    public void release() {
        super.release();
        // After the base release, ConnectManager.login is called on the calling thread.
        ConnectManager.getInstance().login();
    }
}
