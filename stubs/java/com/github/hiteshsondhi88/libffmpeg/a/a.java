// Stand-in for the ffmpeg library: thrown when a command is started while another one runs.
package com.github.hiteshsondhi88.libffmpeg.a;

public class a extends Exception {
}
