package com.bravano.vvportal.multimedia.playback;

import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.multimedia.video.PlaybackError;
import com.bravano.vvportal.multimedia.subtitle.SubtitleItem;

public interface PlaybackListener {
    void onAttached();

    void onDetached();

    void onPrepareStarted();

    void onPreparing();

    void onBuffering();

    void onPrepared();

    void onStarted();

    void onPlaybackError(PlaybackError error, MediaItem2 media);

    void onPaused();

    void onResumed();

    void onSkipped();

    void onRestart();

    void onStopped();

    void onEnded();

    void onRepeatModeChanged(int mode);

    void onMediaChanged(MediaItem2 media);

    void onMediaAdded(MediaItem2 media);

    void onMediaRemoved(MediaItem2 media);

    void onRelease();

    void onDurationChanged(int duration);

    void onPositionChanged(int position);

    void onSeekCompleted(int targetPosition);

    void onBufferProgress(int percent);

    void onIdle();

    void onReleased();

    void onFinished();

    void onMute();

    void onFocusLost();

    void onCompleted();

    void onVolumeChanged(Integer volume);

    void onVideoSizeChanged(int width, int height);

    void onLoadingChanged(boolean isLoading);

    void onStateChanged(SubtitleItem subtitleItem);

    void onTrackSelected(int track);

    void onAudioSessionChanged(int audioSessionId);

    void onSpeedChanged(int speed);

    void onSubtitleChanged(int track);

    boolean isPlaying();

    boolean isSeeking();
}
