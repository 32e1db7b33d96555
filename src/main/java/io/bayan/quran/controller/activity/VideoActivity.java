/*
 * Shows one video with playback controls and closes itself when the video ends, or at once when
 * the intent's id matches no video. onCreate looks the video up, anchors a MediaController to the
 * VideoView, registers a completion listener that finishes the activity, and then asks sourceOf
 * for the Uri to play. sourceOf picks a remote sample URL, a local file or a remote stream, and
 * only the local case depends on a finished download.
 */
package io.bayan.quran.controller.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.teldatec.controllers.activities.BaseActivity;
import com.teldatec.quran.R;

import io.bayan.quran.download.DownloadUrls;
import io.bayan.quran.entity.Video;
import io.bayan.quran.resource.ResourceLocator;

import java.io.File;

/**
 * Plays a video ("video_id"): the sample when "playSample" is set, else the downloaded file in
 * the preferred quality, else the stream.
 */
public class VideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // A missing "video_id" extra gives -1, which is passed to findById like any other id; only
        // a null result stops the activity below.
        Video video = Video.findById(getIntent().getLongExtra("video_id", -1L));
        if (video == null) {
            finish();
            // The return is needed because finish does not end onCreate, and the code below would
            // otherwise dereference the null video.
            return;
        }
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                finish();
            }
        });
        videoView.setVideoURI(sourceOf(video, getIntent().getBooleanExtra("playSample", false)));
        videoView.start();
    }

    private static Uri sourceOf(Video video, boolean sample) {
        if (sample) {
            return Uri.parse(DownloadUrls.getInstance().getVideoSampleUrl(video));
        }
        // The local file is used only for the preferred quality; a copy downloaded in another
        // quality is ignored and the stream plays instead.
        if (video.isDownloaded(video.getPreferredQuality())) {
            return Uri.fromFile(new File(ResourceLocator.getInstance().getVideoFilePath(video, video.getPreferredQuality())));
        }
        return Uri.parse(DownloadUrls.getInstance().getUserVideoStreamUrl(video));
    }
}
