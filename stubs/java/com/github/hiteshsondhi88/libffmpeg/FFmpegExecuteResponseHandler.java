// Stand-in for the ffmpeg library's command callbacks.
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler {
    /** The command started. */
    void onStart();

    /** The command succeeded, with its whole output. */
    void onSuccess(String output);

    /** The command failed, with its whole output. */
    void onFailure(String output);

    /** One line of output. */
    void onProgress(String line);

    /** The command finished, after success or failure. */
    void onFinish();
}
