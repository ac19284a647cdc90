package com.baidu.mobads.nativecpu;

/**
 * Part of the stand-in for Baidu's content SDK: request options.
 */
public class CPUAdRequest {
    String customUserId;

    public static class Builder {
        private final CPUAdRequest request = new CPUAdRequest();

        /**
         * Dropped here; Baidu's builder keeps the policy.
         */
        public Builder setDownloadAppConfirmPolicy(int policy) {
            return this;
        }

        public Builder setCustomUserId(String userId) {
            request.customUserId = userId;
            return this;
        }

        public CPUAdRequest build() {
            return request;
        }
    }
}
