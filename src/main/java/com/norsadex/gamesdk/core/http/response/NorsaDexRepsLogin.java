/*
 * Plain holder for a login response with four public string fields; toString lists each one,
 * user_token included, by name and value.
 */
package com.norsadex.gamesdk.core.http.response;

import com.norsadex.gamesdk.framework.annotation.NotProguard;

@NotProguard
public class NorsaDexRepsLogin {
    public String mem_id;
    public String ch_id;
    public String subchid;
    public String user_token;

    @Override
    public String toString() {
        return "NorsaDexRepsLogin{" +
                "mem_id='" + mem_id + '\'' +
                ", ch_id='" + ch_id + '\'' +
                ", subchid='" + subchid + '\'' +
                ", user_token='" + user_token + '\'' +
                '}';
    }
}
