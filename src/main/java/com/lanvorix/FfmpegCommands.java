/*
 * Assembles FFmpeg arguments for four jobs: overlaying a video on a square canvas, muxing an audio
 * track onto a video, trimming a clip, and blending an effect clip over a video. Nothing here runs
 * FFmpeg. Overlay returns one space-separated command, blend returns a list of them, and merge and
 * trim return argument arrays. Blend is the only builder that does work first: it reads the main
 * video's duration and may return three commands that must run in order, since each uses the
 * previous one's output.
 */
package com.lanvorix;

import android.media.MediaMetadataRetriever;

import com.lanvorix.utils.VideoClip;

import java.io.IOException;
import java.util.ArrayList;

public class FfmpegCommands {



	public static String buildOverlayArgs(String videoPath, String outputPath, int dw, int dh,
			int topx, int topy) {
		// Scales the input to dw wide with height -2, which keeps the aspect ratio and rounds the
		// height to an even number. It then overlays the result at topx,topy on a blank 480x480
		// source, and shortest=1 ends the output when the input video ends.
		return "-i " + videoPath
				+" -filter_complex nullsrc=size=480x480[base];[0:v]setpts=PTS-STARTPTS,scale=" + dw + ":-2"
						+ "[upperleft];[base][upperleft]overlay=shortest=1" +
						 "::x=" + topx +":y=" + topy +

						" -vcodec mpeg4 -preset ultrafast -q:v 1 -strict experimental " + outputPath;
	}
	
	 

	public static String[] buildMergeArgs(String videoPath,
			String audioPath, String outPath, long videoDuration, long musicDuration) {
		
		

		// When the music is longer, -shortest stops the output at the video's end; otherwise the
		// output runs as long as the video and the audio ends early. Video is copied, audio is
		// re-encoded to AAC, and each -map takes the first stream of its input.
		if (musicDuration > videoDuration) {

			return new String[] { "-i", videoPath,
					"-i", audioPath, "-acodec", "aac", 
					"-vcodec", "copy", 
					"-map", "0:0", "-map", "1:0",  "-strict", "-2", "-shortest",  outPath  };
	
		} 
		else {

			return new String[] { "-i", videoPath,
					"-i", audioPath, "-acodec", "aac", "-vcodec", "copy", 
					"-map", "0:0", "-map", "1:0",  "-strict", "-2", outPath };
		}

	}
	
	

	public static String[] buildTrimArgs(String videoPath, String outputPath, String startTime, String duration) {
		// With -ss before -i, FFmpeg seeks in the input, and -c copy avoids re-encoding, so the
		// cut starts at a keyframe near startTime rather than exactly on it.
		return new String[] {"-ss", startTime, "-i", videoPath, "-t", duration, "-c", "copy", outputPath};
	}

	public static ArrayList<String> buildBlendCommands(String videoPath, String outputPath, VideoClip videoClip) {
		ArrayList<String> commands = new ArrayList<String>();
		// Each path is computed once and reused, so cmd1's output is exactly cmd2's input, and
		// cmd2's output is cmd3's second input.
		String effectVideoPath = AppPaths.getEffectVideoFile(videoClip.effectFileName);
		String effectTemp = AppPaths.getOutputTempFile("ts.ts");
		String effectSum = AppPaths.getOutputTempFile("effectSum.mp4");

		// The main video's length in milliseconds, as its container reports it.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(videoPath);
		// extractMetadata can return null for a file it cannot read, and Long.parseLong then
		// throws NumberFormatException out of this method.
		long mainVideoLength = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		try {
			retriever.release();
		} catch (IOException ignored) {
		}

		// factor is the smallest i from 1 to 19 with length < durationSeconds*1000*i; if none
		// matches, it stays 1. For example, durationSeconds 5 and length 12000 ms give factor 3.
		if (mainVideoLength > videoClip.durationSeconds * 1000) {
			// number of times the effect clip is repeated to cover the main video
			int factor = 1;
			for (int i = 1; i < 20; i++) {
				if (mainVideoLength < videoClip.durationSeconds * 1000 * i) {
					factor = i;
					break;
				}
			}

			// With factor 3 this yields concat:T|T|T, where T is the temp .ts file, so FFmpeg's
			// concat protocol reads the effect three times back to back.
			String inputStr = "concat:" + effectTemp;
			for (int i = 2; i <= factor; i++) {
				inputStr += "|" + effectTemp;
			}

			// Rewraps the effect's H.264 stream in Annex B form inside a .ts file, capped at 30
			// seconds. This lets the concat protocol join the copies without re-encoding.
			String cmd1 = "-i " + effectVideoPath +
					" -c copy -bsf h264_mp4toannexb -t 30 " + effectTemp;

			String cmd2 = "-i " + inputStr +
					" -c copy -bsf:a aac_adtstoasc " + effectSum;

			// Blends the main video with the repeated effect in overlay mode at 0.6 opacity;
			// shortest=1 and -shortest end the output with the shorter input.
			String cmd3 = "-i " + videoPath +
					" -i " + effectSum +
					" -filter_complex [0:v][1:v]blend=shortest=1:all_mode='overlay':" +
					"c0_opacity=0.6 " +
					"-vcodec mpeg4 -q:v 1 -preset ultrafast -strict experimental -shortest " + outputPath;

			commands.add(cmd1);
			commands.add(cmd2);
			commands.add(cmd3);
		} else {
			// When the main video fits inside one effect clip, the effect is blended directly and
			// the repeat steps are skipped.
			String cmd = "-i " + videoPath +
					" -i " + effectVideoPath +
					" -filter_complex [0:v][1:v]blend=shortest=1:all_mode='overlay':" +
					"c0_opacity=0.6 " +
					"-vcodec mpeg4 -q:v 1 -preset ultrafast -strict experimental -shortest " + outputPath;
			commands.add(cmd);
		}

		return commands;
	}

	
	
}
