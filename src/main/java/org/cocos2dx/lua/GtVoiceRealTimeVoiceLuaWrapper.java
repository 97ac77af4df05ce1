/*
 * Bridges a Lua game layer to the QuadaTraLib real-time voice library. Lua calls the static
 * methods to set up the library, join a room, take or leave the mic, send room messages, and
 * record and play voice files. Results come back later, either through the singleton registered as
 * message and volume-size callback or through per-call play and record callbacks. Each result is
 * turned into a JSON string and passed to a named Lua global function on the GL thread. App, room
 * and user ids live in the shared static info object, so init must run before initSDK, and
 * loginRoomWithUserId before the mic and message calls that read the room and user ids.
 */
package org.cocos2dx.lua;

import android.content.Context;

import com.lib.commonlib.dispatch.MessageCallback;
import com.lib.commonlib.utils.DataJsonTranslation;
import com.lib.commonlib.utils.MLog;
import com.norletix.audio.interfaces.VolumeCallback;
import com.norletix.audio.interfaces.VolumeSizeCallback;
import com.lanvoro.voice.lib.QuadaTraLib;
import com.lanvoro.voice.lib.interfaces.PlayCallback;
import com.lanvoro.voice.lib.interfaces.RecordCallback;
import com.lanvoro.voice.lib.model.MicInfo;
import com.lanvoro.voice.lib.model.RecordParam;
import com.lanvoro.voice.lib.model.VoiceFileInfo;
import com.lanvoro.voice.lib.model.VoiceParam;
import com.lanvoro.voice.lib.model.msg.Login;
import com.lanvoro.voice.lib.model.msg.LoginNotify;
import com.lanvoro.voice.lib.model.msg.LoginRes;
import com.lanvoro.voice.lib.model.msg.Logout;
import com.lanvoro.voice.lib.model.msg.LogoutNotify;
import com.lanvoro.voice.lib.model.msg.MicQueryList;
import com.lanvoro.voice.lib.model.msg.MicQueryListRes;
import com.lanvoro.voice.lib.model.msg.MicReq;
import com.lanvoro.voice.lib.model.msg.MicReqRes;
import com.lanvoro.voice.lib.model.msg.MultiMessage;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GtVoiceRealTimeVoiceLuaWrapper implements MessageCallback, VolumeSizeCallback {

    /**
     * Single object registered with the library for messages and volume sizes; the class keeps no
     * instance fields, so all state it touches is static.
     */
    private static GtVoiceRealTimeVoiceLuaWrapper instance = new GtVoiceRealTimeVoiceLuaWrapper();

    /**
     * Directory prefix for recordings, set by initSDK; startRecord appends the timestamped file
     * name to it with no separator, so it must end with one.
     */
    private static String recordFilePath = null;

    /**
     * Set only in onMessage from a type 6 response: true after a successful mic-up result, false
     * after mic-down or any non-zero result; getCurrentMicState reads it.
     */
    private static boolean micType = false; //上麦状态// true 为上麦成功 false为下麦成功

    /**
     * Holds app, room and user ids plus audio settings shared by every request builder; initSDK
     * sets the app id and empties room and user, and loginRoomWithUserId fills those two.
     */
    private static Info info = new Info();

    // 2 = 普通录音，3 = 录音并识别
    private static int mMode = 2;

    /**
     * Activity used for the application context and for posting work to the UI and GL threads;
     * every Lua callback path dereferences it, so init must be called before anything else.
     */
    private static Cocos2dxActivity theActivity = null;

    /**
     * true：代表同步初始化SDK
     * 否则放到主线程运行
     */
    private static boolean isSyncInitSDK = true;


    /**
     * 初始化相关参数
     */
    public static void initSDK(String cVoiceAppId, int cEnv, String cRecordFilePath, int cAppIdKey, int cIm_key) {
        recordFilePath = cRecordFilePath;
        // Maps cEnv: 0 gives the inland product environment, 1 the test environment, and any other
        // value, say 5, keeps the inland default.
        int env = VoiceParam.ENV_PRODUCT_INLAND;
        if (cEnv == 0) {
            env = VoiceParam.ENV_PRODUCT_INLAND;
        } else {
            if (cEnv == 1) {
                env = VoiceParam.ENV_TEST;
            }
        }

        // Each initSDK resets recording to plain mode, so an earlier setRecognizeEnable(true) has
        // to be repeated afterwards.
        mMode = 2;
        info.setAppId(cVoiceAppId);
        info.setEnv(env);
        info.setSampleRate(8000);
        info.setAudioFormat((byte) 0);
        // Room and user are cleared here, so after a re-init the mic, logout and message calls
        // send empty ids until loginRoomWithUserId runs again.
        info.setRoomId("");
        info.setUserId("");


        VoiceParam.Builder builder = VoiceParam.create();
        builder.setStreamType(0);
        builder.setVersion(VoiceParam.VERSION_2);

        // The environment is read back from info so the library parameters match what was just
        // stored.
        final VoiceParam voiceParam = builder.setEnv(info.getEnv()).builder();

        final Context context = theActivity.getApplicationContext();

        if (context == null) {
            System.out.println("context is null");
            return;
        }

        // The app id is checked only after the info setters above have already run with it, so a
        // rejected call still changes the shared state.
        if (cVoiceAppId == null || cVoiceAppId.isEmpty()) {
            System.out.println("appId is null");
            return;
        }



        // Synchronous path: registers and initialises on the calling thread and returns, so the
        // library is set up when initSDK returns.
        if (isSyncInitSDK) {
            // The message callback is added before init so that it is already in place when init
            // runs.
            QuadaTraLib.getInstance().addMessageCallback(instance);
            QuadaTraLib.getInstance().init(context, cVoiceAppId, voiceParam);
            // This per-user integer volume callback only prints; the volume that reaches Lua comes
            // through the volume-size callback set below.
            QuadaTraLib.getInstance().setVolumeCallback(new VolumeCallback() {
                @Override
                public void onVolumeLevel(String userId, int level) {
                    System.out.println("onVolumeLevel  userId : " + userId + " , level : " + level);
                }
            });

            System.out.println("initSdk");

            QuadaTraLib.getInstance().setVolumeSizeCallback(instance);
            return;
        }

        // Asynchronous path: the same steps are posted to the UI thread, so initSDK returns before
        // the library is initialised and calls made right after it may run first.
        theActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QuadaTraLib.getInstance().addMessageCallback(instance);
                QuadaTraLib.getInstance().init(context, cVoiceAppId, voiceParam);
                QuadaTraLib.getInstance().setVolumeCallback(new VolumeCallback() {
                    @Override
                    public void onVolumeLevel(String userId, int level) {
                        System.out.println("onVolumeLevel  userId : " + userId + " , level : " + level);
                    }
                });

                System.out.println("initSdk");

                QuadaTraLib.getInstance().setVolumeSizeCallback(instance);

            }
        });
    }

    /**
     * Stops pulling the given user's stream; removeShieldWithUserId undoes it with startPull for
     * the same id.
     */
    public static void addShieldWithUserId(String user_id) {
        QuadaTraLib.getInstance().stopPull(user_id);
    }

    /**
     * Mic up is byte 1 and mic down byte 0, with ids taken from info; the outcome arrives later as
     * a type 6 message that updates micType and calls the Lua mic response function.
     */
    public static void chatMicWithMicType(boolean mic_type, int time_out) {
        MicReq micReq = new MicReq();
        micReq.setMicType(mic_type ? (byte) 1 : (byte) 0);
        micReq.setAppId(info.getAppId());
        micReq.setRoomId(info.getRoomId());
        micReq.setUserId(info.getUserId());
        QuadaTraLib.getInstance().sendMessage(micReq);
    }

    /**
     * The request carries no ids; the answer arrives as a type 16 message whose entries onMessage
     * filters by mic status.
     */
    public static void getChatMicList() {
        MicQueryList micQueryList = new MicQueryList();
        QuadaTraLib.getInstance().sendMessage(micQueryList);
    }

    /**
     * Cached value from the last type 6 response, not a live query; false until one arrives.
     */
    public static boolean getCurrentMicState() {
        return micType;
    }

    /**
     * 初始化相关变量
     *
     * @param activity
     */
    public static void init(Cocos2dxActivity activity, boolean isSyncInit) {
        // Keeps the activity for context and thread posting and chooses whether initSDK
        // initialises synchronously.
        theActivity = new WeakReference<>(activity).get();
        isSyncInitSDK = isSyncInit;
    }

    public static boolean isPlaying() {
        return QuadaTraLib.getInstance().getVoiceFileService().isPlaying();
    }

    /**
     * True only when mMode is 3, which setRecognizeEnable(true) selects.
     */
    public static boolean isRecognizeEnable() {
        if (mMode == 2) {
            return false;
        }
        return mMode == 3;
    }

    public static boolean isRecording() {
        return QuadaTraLib.getInstance().getVoiceFileService().isRecording();
    }


    /**
     * User and room are stored in info first so that later mic, logout and message calls reuse
     * them; the login outcome returns as a type 2 message.
     */
    public static void loginRoomWithUserId(String user_id, String room_id) {
        Login login = new Login();
        info.setUserId(user_id);
        info.setRoomId(room_id);
        login.setAppId(info.getAppId());
        login.setRoomId(info.getRoomId());
        login.setUserId(info.getUserId());
        QuadaTraLib.getInstance().sendMessage(login);
    }

    /**
     * Sends the logout request and at once tells Lua result 0 without waiting; a type 4 message
     * later calls the same Lua function with the same payload.
     */
    public static void logout() {
        Logout logout = new Logout();
        logout.setAppId(info.getAppId());
        logout.setRoomId(info.getRoomId());
        logout.setUserId(info.getUserId());
        QuadaTraLib.getInstance().sendMessage(logout);

        JSONObject json = new JSONObject();
        try {
            json.put("result", 0);
            json.put("msg", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String jsonString = json.toString();

        // Lua functions are invoked on the GL thread, where the Lua state runs, so every callback
        // in this class is posted there rather than called directly.
        theActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__G__GtVoiceRealTime__onLogoutRespWithResult__", jsonString);
            }
        });
    }

    /**
     * Returns 0 at once; completion is reported later to the Lua play-complete function with
     * result 0 and playSequenceId 0, the same payload for every file.
     */
    public static int playAudio(String filePath) {
        QuadaTraLib.getInstance().getVoiceFileService().startPlayVoice(filePath, new PlayCallback() {
            @Override
            public void onError(int code, String errorMsg) {

            }

            @Override
            public void onFinish() {

                JSONObject json = new JSONObject();
                try {
                    json.put("result", 0);
                    json.put("playSequenceId", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final String jsonString = json.toString();

                theActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__G__GtVoiceRealTime__onPlayComplete__", jsonString);
                    }
                });
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onVolume(int vol, float time) {

            }
        });

        return 0;
    }

    /**
     * Same flow as playAudio but plays from a URL; the second argument passed to the library is
     * null.
     */
    public static int playOnlineAudio(String onlineAudioUrl) {
        QuadaTraLib.getInstance().getVoiceFileService().startPlayVoiceByUrl(onlineAudioUrl, null, new PlayCallback() {
            @Override
            public void onError(int code, String errorMsg) {

            }

            @Override
            public void onFinish() {
                JSONObject json = new JSONObject();
                try {
                    json.put("result", 0);
                    json.put("playSequenceId", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final String jsonString = json.toString();

                theActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__G__GtVoiceRealTime__onPlayComplete__", jsonString);
                    }
                });
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onVolume(int vol, float time) {

            }
        });
        return 0;
    }

    @Override
    public void onError(int msgType, Object msg) {

    }

    /**
     * Dispatches library messages by type: 2, 4, 6, 16, 18, 20 and 21 each become a JSON string
     * for a Lua global, and any other type is only logged.
     */
    @Override
    public void onMessage(int msgType, Object msg) {

        MLog.i("msgCode : " + msgType + " msg : " + DataJsonTranslation.objectToJson(msg));

        JSONObject json = null;

        switch (msgType) {
            // Type 2 carries a LoginRes; its result and message are forwarded unchanged.
            case 2:
                //代表登陆的
                final LoginRes loginRes = (LoginRes)msg;
                json = new JSONObject();
                try {
                    json.put("result", loginRes.getResult());
                    json.put("msg", loginRes.getMsg());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final String loginJson = json.toString();
                theActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__G__GtVoiceRealTime__onLoginRespWithResult__", loginJson);
                    }
                });

                break;

            // Type 4 ignores the message object and always reports result 0 with an empty msg,
            // matching what logout sends directly.
            case 4:
                json = new JSONObject();
                try {
                    json.put("result", 0);
                    json.put("msg", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final String logoutJson = json.toString();

                theActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__G__GtVoiceRealTime__onLogoutRespWithResult__", logoutJson);
                    }
                });

                break;


            case 6:
                MicReqRes micReqRes = (MicReqRes) msg;
                // A failed request, whatever mic type it names, sets micType false; result 0 with
                // mic type 0 also gives false, and only result 0 with mic type 1 gives true.
                if (micReqRes.getResult() == 0) {

                    if (micReqRes.getMicType().byteValue() == 1) {

                        micType = true;

                    } else {
                        //下麦
                        micType = false;
                    }
                } else {
                    micType = false;
                }

                json = new JSONObject();
                try {
                    json.put("result", micReqRes.getResult());
                    json.put("msg", micReqRes.getMsg());
                    // status is the updated micType, so Lua gets true only for a successful
                    // mic-up.
                    json.put("status", micType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final String micJson = json.toString();

                theActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__G__GtVoiceRealTime__onChatMicRespWithResult__", micJson);
                    }
                });
                break;


            case 16:
                final MicQueryListRes msgRes = (MicQueryListRes) msg;
                List<MicInfo> list = msgRes.getMicInfoList();

                JSONArray jsonArray = new JSONArray();

                // Only entries with mic status 1 are kept, and only their user ids; an empty list,
                // or one with no status-1 entries, sends an empty JSON array.
                for (MicInfo micInfo : list) {
                    if (1 == micInfo.getMicStatus()) {
                        jsonArray.put(micInfo.getUserId());
                    }
                }

                final String micListJson = jsonArray.toString();

                theActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__G__GtVoiceRealTime__onChatMicList__", micListJson);
                    }
                });
                break;


            // Type 18 is a room message; its fields are copied into GtVoiceMsgNotifyData, which
            // Gson serialises for the Lua message-notify function.
            case 18: {
                final MultiMessage multiMessage = (MultiMessage) msg;

                final GtVoiceMsgNotifyData gtVoiceMsgNotifyData = new GtVoiceMsgNotifyData();

                gtVoiceMsgNotifyData.setAppId(multiMessage.getAppId());
                gtVoiceMsgNotifyData.setUserId(multiMessage.getUserId());
                gtVoiceMsgNotifyData.setRoomId(multiMessage.getRoomId());

                byte multiMsgType = multiMessage.getMsgType();
                // Only message types 1 to 3 are copied; any other value leaves the notify object's
                // type unset.
                switch (multiMsgType) {
                    case 1:
                        gtVoiceMsgNotifyData.setMsgType((byte) 1);
                        break;
                    case 2:
                        gtVoiceMsgNotifyData.setMsgType((byte) 2);
                        break;
                    case 3:
                        gtVoiceMsgNotifyData.setMsgType((byte) 3);
                }

                gtVoiceMsgNotifyData.setMsgBody(multiMessage.getMsgBody());
                gtVoiceMsgNotifyData.setTextMsg(multiMessage.getTextMsg());
                gtVoiceMsgNotifyData.setVoiceUrl(multiMessage.getVoiceUrl());
                gtVoiceMsgNotifyData.setExt1(multiMessage.getExt1());
                gtVoiceMsgNotifyData.setExt2(multiMessage.getExt2());

                // A missing voice duration is sent as 0 rather than passed on as null.
                Integer duration = multiMessage.getVoiceDuration();
                if (duration != null) {
                    gtVoiceMsgNotifyData.setVoiceDuration(duration);
                } else {
                    gtVoiceMsgNotifyData.setVoiceDuration(0);
                }

                theActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__G__GtVoiceRealTime__onMsgNotify__", new Gson().toJson(gtVoiceMsgNotifyData));
                    }
                });
                break;
            }
            // Types 20 and 21 reuse the message-notify function with types 100 (from a
            // LoginNotify) and 101 (from a LogoutNotify), setting only the user id, so Lua must
            // branch on msgType.
            case 20: {
                final GtVoiceMsgNotifyData gtVoiceMsgNotifyData = new GtVoiceMsgNotifyData();
                gtVoiceMsgNotifyData.setMsgType((byte) 100);

                gtVoiceMsgNotifyData.setUserId(((LoginNotify) msg).getUserId());

                theActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__G__GtVoiceRealTime__onMsgNotify__", new Gson().toJson(gtVoiceMsgNotifyData));
                    }
                });
                break;
            }
            case 21: {
                final GtVoiceMsgNotifyData gtVoiceMsgNotifyData = new GtVoiceMsgNotifyData();
                gtVoiceMsgNotifyData.setMsgType((byte) 101);
                gtVoiceMsgNotifyData.setUserId(((LogoutNotify) msg).getUserId());
                theActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__G__GtVoiceRealTime__onMsgNotify__", new Gson().toJson(gtVoiceMsgNotifyData));
                    }
                });
                break;
            }
            default:
                break;

        }
    }


    @Override
    public void onSend(boolean isSuc, int msgType, Object msg) {

    }

    @Override
    public void onStatus(int msgType, Object msg) {

    }

    public static void removeShieldWithUserId(String user_id) {
        QuadaTraLib.getInstance().startPull(user_id);
    }

    /**
     * Builds a room message from the arguments and the ids in info; type values other than 1 to 3
     * leave the message type unset.
     */
    public static void sendMessageWithType(int type, String msg, String voice_url, int voice_duration, String ext1, String ext2) {

        MultiMessage multiMessage = new MultiMessage();
        switch (type){

            case 1:
                multiMessage.setMsgType((byte) 1);
                break;

            case 2:
                multiMessage.setMsgType((byte) 2);
                break;

            case 3:
                multiMessage.setMsgType((byte) 3);
                break;
        }
        multiMessage.setTextMsg(msg);
        multiMessage.setVoiceUrl(voice_url);
        multiMessage.setRoomId(info.getRoomId());
        multiMessage.setUserId(info.getUserId());
        multiMessage.setAppId(info.getAppId());
        multiMessage.setVoiceDuration(voice_duration);
        multiMessage.setExt1(ext1);
        multiMessage.setExt2(ext2);

        QuadaTraLib.getInstance().sendMessage(multiMessage);
    }

    /**
     * true stops pulling every remote stream and false resumes them; per-user shielding uses the
     * overloads that take a user id.
     */
    public static void setPausePlayRealAudio(boolean bPause) {
        if (bPause) {
            QuadaTraLib.getInstance().stopPull();
        } else {
            QuadaTraLib.getInstance().startPull();
        }
    }

    /**
     * Chooses the record mode for the next startRecord: 3 records and recognises, 2 records only.
     */
    public static void setRecognizeEnable(boolean flag) {
        if (flag) {
            mMode = 3;
        } else {
            mMode = 2;
        }
    }


    /**
     * Library volume-size callback; each report is forwarded to the Lua volume function with
     * result 0, the user id and the float level.
     */
    @Override
    public void onVolumeLevel(String userId, float level) {
        MLog.i("onVolumeLevel 2  userId : " + userId + " , level : " + level);

        JSONObject json = new JSONObject();
        try {
            json.put("result", 0);
            json.put("msg", "Success");
            json.put("userId", userId);
            json.put("volume", level);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String jsonString = json.toString();

        theActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__G__GtVoiceRealTime__volumeValueChangeWithResult__", jsonString);
            }
        });
    }

    public static void setUserVolumeLevel(String userId, float volume) {
        QuadaTraLib.getInstance().adjustUserVolume(userId, volume);
    }

    /**
     * Starts recording into a new file named by the current time; the result arrives in onFinish,
     * which notifies Lua of completion, upload and, in recognition mode, recognition.
     */
    public static void startRecord(String text) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
        Date date = new Date();
        String time = formatter.format(date);
        // The file name is recordFilePath plus a yyyy-MM-dd_HH:mm:ss stamp plus .amr, so two
        // recordings started within the same second share a path.
        String filePath = recordFilePath + time + ".amr";
        // mMode is read here for the library, but onFinish checks it again when recording ends.
        RecordParam param = RecordParam.create().setMode(mMode).setExt1("用户添加").setFilePath(filePath).builder();
        QuadaTraLib.getInstance().getVoiceFileService().startVoiceRecord(param, new RecordCallback() {
            @Override
            public void onError(int code, String errorMsg, RecordParam recordParam) {
                System.out.println("onError");
            }

            @Override
            public void onFinish(VoiceFileInfo voiceFileInfo) {
                // The duration is truncated to int; fileId and text are replaced with empty
                // strings when null so Lua always gets strings for them.
                final int voiceDuration = (int) voiceFileInfo.getDuration();
                final String path = voiceFileInfo.getFilePath();
                final String ext1 = voiceFileInfo.getExt1();
                final String url = voiceFileInfo.getUrl();
                final String voiceText = voiceFileInfo.getText();
                String voiceFileID = voiceFileInfo.getFileId();

                if (voiceFileID == null) {
                    voiceFileID = "";
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("voiceDuration", voiceDuration);
                    json.put("filePath", path);
                    json.put("ext1", ext1);
                    json.put("voiceUrl", url);
                    if (voiceText == null) {
                        json.put("text", "");
                    } else {
                        json.put("text", voiceText);
                    }

                    json.put("fileId", voiceFileID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final String jsonString = json.toString();

                theActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__G__GtVoiceRealTime__onRecordCompleteWithVoiceData__", jsonString);
                    }
                });

                // 上传语音的回调

                theActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__G__GtVoiceRealTime__onUploadCompleteWithResult__", jsonString);
                    }
                });

                // The same JSON goes to record-complete and upload-complete; recognition is
                // reported only if mMode is 3 when the recording finishes, which may differ from
                // the mode it started with.
                if (mMode == 3) {
                    theActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__G__GtVoiceRealTime__onRecognizeCompleteWithResult__", jsonString);
                        }
                    });
                }
            }

            @Override
            public void onStart(RecordParam recordParam) {
                System.out.println("startRecord");
            }

            @Override
            public void onVolume(int vol, float time) {
            }
        });
    }

    public static void stopPlayAudio() {
        QuadaTraLib.getInstance().getVoiceFileService().stopPlayVoice();
    }

    public static void stopRecord() {
        QuadaTraLib.getInstance().getVoiceFileService().stopVoiceRecord();
    }


}
