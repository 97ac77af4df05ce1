/*
 * The request methods. HttpManager.post always sets POST, and send writes a body only for POST.
 */
package com.norsadex.gamesdk.framework.http;

public enum HttpMethod {
    GET, POST
}
