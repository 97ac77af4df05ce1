/*
 * Login request sent to /login through NorsaDexParamsBuilder, which adds the shared body fields
 * and ch_sign; it carries three string fields of its own.
 */
package com.norsadex.gamesdk.core.http.request;

import com.norsadex.gamesdk.core.http.common.NorsaDexParamsBuilder;
import com.norsadex.gamesdk.framework.annotation.NotProguard;
import com.norsadex.gamesdk.framework.http.RequestParams;
import com.norsadex.gamesdk.framework.http.annotation.HttpRequest;

@HttpRequest(path = "/login", builder = NorsaDexParamsBuilder.class)
@NotProguard
public class NorsaDexReqLogin extends RequestParams{
    public String sdk_mem_id;
    public String sdk_token;
    public String sdk_ext;

}
