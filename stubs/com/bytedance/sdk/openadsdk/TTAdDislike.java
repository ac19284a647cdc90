package com.bytedance.sdk.openadsdk;

/**
 * Part of the stand-in for Bytedance's ad SDK (Pangle): the dislike callback.
 */
public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();

        void onRefuse();
    }
}
