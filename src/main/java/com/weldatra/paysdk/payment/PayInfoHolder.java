/*
 * Groups a PayDetail with an int level in one mutable holder, and defines PayDetail as a bean of
 * seven int fields (source type, status code, retry count, timeout seconds, channel id, order
 * count, user level). Every field is read and written only through plain getters and setters with
 * no checks, so callers fill the object step by step. Until set, info is null and every int reads
 * 0.
 */
package com.weldatra.paysdk.payment;

public class PayInfoHolder {

    private PayDetail info;
    private int level;

    public PayDetail getInfo() {
        return info;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLevelStub(int levelStub) {
    }

    public void setInfo(PayDetail info) {
        this.info = info;
    }

    public int getLevel() {
        return level;
    }

    public void setLevelStubC(int levelStubC) {
    }

    public void setLevelStubD(int levelStubD) {
    }

    /**
     * Nested static class, so a PayDetail can be built without a PayInfoHolder; values are stored
     * exactly as given, zero and negative numbers included.
     */
    public static class PayDetail {

        private int sourceType;
        private int statusCode;
        private int retryCount;
        private int timeoutSeconds;
        private int channelId;
        private int orderCount;
        private int userLevel;

        public int getSourceType() {
            return this.sourceType;
        }

        public void setSourceType(int sourceType) {
            this.sourceType = sourceType;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }

        public int getTimeoutSeconds() {
            return timeoutSeconds;
        }

        public void setTimeoutSeconds(int timeoutSeconds) {
            this.timeoutSeconds = timeoutSeconds;
        }

        public int getChannelId() {
            return channelId;
        }

        public void setChannelId(int channelId) {
            this.channelId = channelId;
        }

        public int getOrderCount() {
            return orderCount;
        }

        public void setOrderCount(int orderCount) {
            this.orderCount = orderCount;
        }

        public int getUserLevel() {
            return userLevel;
        }

        public void setUserLevel(int userLevel) {
            this.userLevel = userLevel;
        }
    }
}
