/*
 * Reply with code 17 to the code-16 lookup. After ResultSignal's tags 1 and 2, it adds troopsId at
 * tag 3.
 */
package com.lanvoro.voice.lib.tlv.protocolv1.info;

import com.renvatec.tlv.annotation.TlvField;
import com.renvatec.tlv.annotation.TlvMsg;

/**
 * v1 群组信息：房间对应的群组id
 */
@TlvMsg(moduleId = 45824, msgCode = 17)
public class GetTroopsInfoResp extends ResultSignal {

    @TlvField(3)
    private String troopsId;

    public String getTroopsId() {
        return troopsId;
    }

    public void setTroopsId(String troopsId) {
        this.troopsId = troopsId;
    }
}
