/*
 * Keeps one FFmpeg handle for the whole process. The first getInstance call fetches it and asks
 * the library to load its binary; later calls return the same holder without loading again. The
 * loadBinary callbacks are empty, so a load failure, or a device that throws
 * FFmpegNotSupportedException, leaves the static ffmpeg field set but with no binary loaded.
 */
package com.lanvorix;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

public class FfmpegLoader {
    private static FfmpegLoader instance;
    public static FFmpeg ffmpeg;

    public static FfmpegLoader getInstance(Context context) {
        if (instance == null) {
            instance = new FfmpegLoader();
            initFfmpeg(context);
        }
        return instance;
    }

    public static void initFfmpeg(Context context) {
        ffmpeg = FFmpeg.getInstance(context);
        try {
            // load binary
            ffmpeg.loadBinary(new FFmpegLoadBinaryResponseHandler() {
                @Override
                public void onStart() {

                }
                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // device doesn't support ffmpeg
        }
    }

}
