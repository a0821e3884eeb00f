// Stand-in for the ffmpeg library: thrown when no ffmpeg program can be run here.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
}
