package com.norsadex.gamesdk.core.http.request;

import com.norsadex.gamesdk.core.http.common.NorsaDexParamsBuilder;
import com.norsadex.gamesdk.framework.annotation.NotProguard;
import com.norsadex.gamesdk.framework.http.RequestParams;
import com.norsadex.gamesdk.framework.http.annotation.HttpRequest;

/**
 * Has no fields of its own. Its body is only the shared fields and ch_sign from
 * NorsaDexParamsBuilder.
 */
@HttpRequest(path = "/initReport", builder = NorsaDexParamsBuilder.class)
@NotProguard
public class NorsaDexReqInit extends RequestParams{
}
