/*
 * Carries a single version code, defaulting to VoiceParam.VERSION_2, which is set only through
 * create(), Builder.setVersion and builder() or through the public Builder constructor; the
 * instance has no setter, so the version is fixed once built.
 */
package com.lanvoro.voice.lib.model;

public class WebviewParam {

    /**
     * SDK版本，默认为版本2
     * <p>
     * [1] : VERSION_1 版本1
     * [2] : VERSION_2 版本2
     */
    private int version = VoiceParam.VERSION_2;

    private WebviewParam() {
    }

    public WebviewParam(Builder builder) {
        this.version = builder.version;
    }

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {
        private int version = VoiceParam.VERSION_2;

        public WebviewParam builder() {
            return new WebviewParam(this);
        }

        public Builder setVersion(int version) {
            this.version = version;
            return this;
        }

    }


    public int getVersion() {
        return version;
    }

}
