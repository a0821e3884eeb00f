// Stand-in for the ffmpeg library's load callbacks (obfuscated names kept as the app calls them).
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegLoadBinaryResponseHandler {
    /** Loading started. */
    void a();

    /** Loading finished. */
    void b();

    /** The binary could not be loaded. */
    void c();

    /** The binary is ready. */
    void d();
}
