/*
 * Builds the player's renderers for a single media URI. One extractor sample source reads the URI
 * through a bandwidth-metered data source, and the video, audio and text renderers all share it.
 * The player is used as the event listener, and its main handler delivers the events. The finished
 * renderer array and the bandwidth meter go back to the player through onRenderers before
 * buildRenderers returns.
 */
package com.lanravik.phoenix.widget.player;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

public class ExtractorRendererBuilder implements MediaPlayer.RendererBuilder {

  /**
   * Each allocation is 64 KiB. With BUFFER_SEGMENT_COUNT of 160, the sample source may buffer 160
   * * 65536 = 10,485,760 bytes, which is 10 MiB.
   */
  private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
  private static final int BUFFER_SEGMENT_COUNT = 160;

  private final Context context;
  private final String userAgent;
  private final Uri uri;

  public ExtractorRendererBuilder( Context context, String userAgent, Uri uri) {
    this.context = context;
    this.userAgent = userAgent;
    this.uri = uri;
  }

  @Override public void buildRenderers(MediaPlayer player) {
    DefaultAllocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);

    // Build the video, audio and text renderers.
    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(player.getMainHandler(), null);
    DefaultUriDataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
    // All three renderers below read their tracks from this one source, so it reads the URI once
    // for every track type.
    ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator,
        BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE);

    // Video frames are scaled to fit the surface. The renderer gets 5000 ms of allowed joining
    // time and reports to the player after 50 dropped frames.
    MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(sampleSource, null, true,
        MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, null, player.getMainHandler(), player, 50);
    MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, null, true,
        player.getMainHandler(), player);
    TextTrackRenderer textRenderer = new TextTrackRenderer(sampleSource, player, player.getMainHandler().getLooper());

    // Invoke the callback.
    TrackRenderer[] renderers = new TrackRenderer[4];
    renderers[0] = videoRenderer;
    renderers[1] = audioRenderer;
    renderers[2] = textRenderer;
    player.onRenderers(null, null, renderers, bandwidthMeter);
  }

  /**
   * buildRenderers finishes its work synchronously before it returns, so there is never pending
   * work to stop.
   */
  @Override public void cancel() {
    // Do nothing.
  }

}
