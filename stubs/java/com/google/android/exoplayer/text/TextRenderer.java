// Plain stand-in for the ExoPlayer r1 engine, written for this project: it decodes and draws nothing.
package com.google.android.exoplayer.text;

/** Receives subtitles; nothing is decoded, so none are sent. */
public interface TextRenderer {
}
