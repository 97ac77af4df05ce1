/*
 * v1 group message, module 45824 and code 32, extending TroopsSignal. troopsId and yunvaId take
 * tags 1 and 2, and the three string fields follow at tags 3 to 5. This class requires none of
 * them, and any left unset stay null.
 */
package com.lanvoro.voice.lib.tlv.protocolv1.message;

import com.lanvoro.voice.lib.tlv.protocolv1.TroopsSignal;
import com.renvatec.tlv.annotation.TlvField;
import com.renvatec.tlv.annotation.TlvMsg;

/**
 * v1 群消息：文字、扩展字段和富文本（语音地址）
 */
@TlvMsg(moduleId = 45824, msgCode = 32)
public class TextMessageReq extends TroopsSignal {

    @TlvField(3)
    private String text;

    @TlvField(4)
    private String expand;

    @TlvField(5)
    private String richText;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getExpand() {
        return expand;
    }

    public void setExpand(String expand) {
        this.expand = expand;
    }

    public String getRichText() {
        return richText;
    }

    public void setRichText(String richText) {
        this.richText = richText;
    }
}
