/*
 * Plain holder for an order response, with an order id and a pay token; toString prints both.
 */
package com.norsadex.gamesdk.core.http.response;

import com.norsadex.gamesdk.framework.annotation.NotProguard;

@NotProguard
public class NorsaDexRepsOrder {
    public String order_id;
    public String pay_token;

    @Override
    public String toString() {
        return "NorsaDexRepsOrder{" +
                "order_id='" + order_id + '\'' +
                ", pay_token='" + pay_token + '\'' +
                '}';
    }
}
