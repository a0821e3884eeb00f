// Stand-in for the ffmpeg library's command callbacks (obfuscated names kept as the app calls them).
package com.github.hiteshsondhi88.libffmpeg;

public interface d {
    /** The command started. */
    void a();

    /** The command succeeded, with its whole output. */
    void a(String output);

    /** The command failed, with its whole output. */
    void b(String output);

    /** One line of output. */
    void c(String line);

    /** The command finished, after success or failure. */
    void b();
}
