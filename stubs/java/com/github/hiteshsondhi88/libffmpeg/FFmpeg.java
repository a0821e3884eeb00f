// Stand-in for the ffmpeg Android library: it hands each command to the machine's own `ffmpeg`
// program instead of a bundled binary. Only the members the app calls are here.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String binary;
    private volatile boolean running;

    /**
     * The context is ignored in this stub, while the library keeps it to find the app's folder for
     * its bundled binary.
     */
    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** Looks for an `ffmpeg` program on the PATH; reports start, success and finish. */
    public void loadBinary(FFmpegLoadBinaryResponseHandler responseHandler) throws FFmpegNotSupportedException {
        for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            File candidate = new File(dir, "ffmpeg");
            if (candidate.canExecute()) {
                binary = candidate.getPath();
                break;
            }
        }
        if (binary == null) {
            throw new FFmpegNotSupportedException();
        }
        // Here all three callbacks run at once on the calling thread, and onFailure is never
        // called. The library instead loads in a background task and reports from there.
        responseHandler.onStart();
        responseHandler.onSuccess();
        responseHandler.onFinish();
    }

    /** Runs ffmpeg with exactly these arguments on a background thread. */
    public void execute(final String[] args, final FFmpegExecuteResponseHandler responseHandler) throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException();
        }
        running = true;
        final List<String> command = new ArrayList<String>();
        command.add(binary);
        for (String arg : args) {
            command.add(arg);
        }
        handler.post(new Runnable() {
            public void run() {
                responseHandler.onStart();
            }
        });
        new Thread(new Runnable() {
            public void run() {
                StringBuilder output = new StringBuilder();
                int exit = -1;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true)
                            .redirectInput(new File("/dev/null")).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String current = line;
                        handler.post(new Runnable() {
                            public void run() {
                                responseHandler.onProgress(current);
                            }
                        });
                    }
                    exit = process.waitFor();
                } catch (Exception e) {
                    output.append(e);
                }
                final boolean success = exit == 0;
                final String result = output.toString();
                handler.post(new Runnable() {
                    public void run() {
                        running = false;
                        if (success) {
                            responseHandler.onSuccess(result);
                        } else {
                            responseHandler.onFailure(result);
                        }
                        responseHandler.onFinish();
                    }
                });
            }
        }).start();
    }
}
