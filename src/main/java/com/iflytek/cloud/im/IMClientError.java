/*
 * Integer result codes. Values below 20001 are codes the server returns in a reply's ret field.
 * The 200xx range is produced locally by the SDK.
 */
package com.iflytek.cloud.im;

/**
 * IM错误码：服务器返回码（ret）与SDK本地错误码
 */
public class IMClientError {
    /** 服务器：成功 */
    public static final int SERVER_SUCCESS = 0;
    /** 服务器：用户已导入 */
    public static final int USER_HAS_IMPORTED = 10101;
    /** 服务器：token无效 */
    public static final int ERROR_TOKEN = 10102;

    /**
     * SDK codes start at 20001 and rise by one. ConnectCore and HttpException use
     * ERROR_HTTP_REQUEST, ERROR_JSON_SERVER and ERROR_NO_CONNECT_TO_SERVER.
     */
    public static final int ERROR_NULL_PARAMETER = 20001;
    public static final int ERROR_NULL_HTTP_RESP = 20002;
    public static final int ERROR_HTTP_REQUEST = 20003;
    public static final int ERROR_JSON_SERVER = 20004;
    public static final int ERROR_JSON_SDK = 20005;
    public static final int ERROR_PARAMETER = 20006;
    public static final int ERROR_DOWNLOAD_FAIL = 20007;
    public static final int ERROR_LOGIN_PARAMETER = 20008;
    public static final int ERROR_NETWORK = 20009;
    public static final int ERROR_DB_CORE_NULL = 20010;
    public static final int ERROR_NO_GROUPLIST = 20011;
    public static final int ERROR_SEND_MSG_OVERTIME = 20012;
    public static final int ERROR_NO_CONNECT_TO_SERVER = 20013;
}
