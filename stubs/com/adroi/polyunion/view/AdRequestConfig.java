package com.adroi.polyunion.view;

/**
 * Part of the stand-in for Adroi's ad SDK: what an ad request asks for.
 */
public class AdRequestConfig {
    int requestCount = 1;
    String slotId;

    public static class Builder {
        private final AdRequestConfig config = new AdRequestConfig();

        public Builder requestCount(int count) {
            config.requestCount = count;
            return this;
        }

        public Builder slotId(String slotId) {
            config.slotId = slotId;
            return this;
        }

        /**
         * The sizes and the video sound flag are dropped in this stub; Adroi's builder keeps them
         * in the request.
         */
        public Builder heightPX(int height) {
            return this;
        }

        public Builder widthPX(int width) {
            return this;
        }

        public Builder heightDp(int height) {
            return this;
        }

        public Builder widthDp(int width) {
            return this;
        }

        public Builder isVideoVoiceOn(boolean on) {
            return this;
        }

        public AdRequestConfig build() {
            return config;
        }
    }
}
