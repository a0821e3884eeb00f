// Stand-in for the ffmpeg library's load callbacks.
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegLoadBinaryResponseHandler {
    /** Loading started. */
    void onStart();

    /** Loading finished. */
    void onFinish();

    /** The binary could not be loaded. */
    void onFailure();

    /** The binary is ready. */
    void onSuccess();
}
