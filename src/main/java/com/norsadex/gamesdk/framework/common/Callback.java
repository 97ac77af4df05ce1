/*
 * Groups the request callback contracts. CommonCallback ends a request with success, error or
 * cancellation followed by onFinished. ProgressCallback adds waiting, started and loading events.
 */
package com.norsadex.gamesdk.framework.common;

/**
 * 网络请求回调
 */
public interface Callback {

    interface CommonCallback<ResultType> {
        void onSuccess(ResultType result);

        /**
         * HttpManager.deliver passes isOnCallback true when the error was thrown from inside the
         * callback's own handler rather than by the request.
         */
        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    interface ProgressCallback<ResultType> extends CommonCallback<ResultType> {
        void onWaiting();

        void onStarted();

        void onLoading(long total, long current, boolean isDownloading);
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
