/*
 * Plays a single media source named by the fragment's "_source" argument in a VideoView, with
 * system media controls attached to it.
 */
package rensavio.Fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import rensavio.R;
import rensavio.TapFragment;

/**
 * Plays the media URL given in the "_source" argument, with media controls.
 */
public class TapVideoFragment extends TapFragment {
    private View mView;

    public TapVideoFragment() {
        setTitle(R.string.video_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_video, container, false);

        VideoView videoView = (VideoView) mView.findViewById(R.id.videoview);
        MediaController mediaController = new MediaController(getActivity());
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // The argument is parsed as-is into a URI; local paths and network URLs both go through
        // the same call.
        videoView.setVideoURI(Uri.parse(getArgument("_source")));
        // Calling start before the video is prepared makes playback begin as soon as preparation
        // finishes.
        videoView.start();

        return mView;
    }
}
