package com.bravano.vvportal.multimedia.playback;

import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.multimedia.video.PlaybackError;
import com.bravano.vvportal.multimedia.subtitle.SubtitleItem;

import java.util.Set;

class PlayerListenerBroadcaster {
    static boolean anyPlaying(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            if (listener.isPlaying()) {
                return true;
            }
        }

        return false;
    }

    static boolean anySeeking(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            if (listener.isSeeking()) {
                return true;
            }
        }

        return false;
    }

    static void broadcastAttached(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onAttached();
        }
    }

    static void broadcastAudioSessionChanged(Set<PlaybackListener> listeners, int audioSessionId) {
        for (PlaybackListener listener : listeners) {
            listener.onAudioSessionChanged(audioSessionId);
        }
    }

    static void broadcastBufferProgress(Set<PlaybackListener> listeners, int percent) {
        for (PlaybackListener listener : listeners) {
            listener.onBufferProgress(percent);
        }
    }

    static void broadcastBuffering(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onBuffering();
        }
    }

    static void broadcastCompleted(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onCompleted();
        }
    }

    static void broadcastDetached(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onDetached();
        }
    }

    static void broadcastDurationChanged(Set<PlaybackListener> listeners, int durationMillis) {
        for (PlaybackListener listener : listeners) {
            listener.onDurationChanged(durationMillis);
        }
    }

    static void broadcastEnded(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onEnded();
        }
    }

    static void broadcastFinished(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onFinished();
        }
    }

    static void broadcastFocusLost(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onFocusLost();
        }
    }

    static void broadcastIdle(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onIdle();
        }
    }

    static void broadcastLoadingChanged(Set<PlaybackListener> listeners, boolean isLoading) {
        for (PlaybackListener listener : listeners) {
            listener.onLoadingChanged(isLoading);
        }
    }

    static void broadcastMediaAdded(Set<PlaybackListener> listeners, MediaItem2 mediaItem) {
        for (PlaybackListener listener : listeners) {
            listener.onMediaAdded(mediaItem);
        }
    }

    static void broadcastMediaChanged(Set<PlaybackListener> listeners, MediaItem2 mediaItem) {
        for (PlaybackListener listener : listeners) {
            listener.onMediaChanged(mediaItem);
        }
    }

    static void broadcastMediaRemoved(Set<PlaybackListener> listeners, MediaItem2 mediaItem) {
        for (PlaybackListener listener : listeners) {
            listener.onMediaRemoved(mediaItem);
        }
    }

    static void broadcastMute(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onMute();
        }
    }

    static void broadcastPaused(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onPaused();
        }
    }

    static void broadcastPlaybackError(Set<PlaybackListener> listeners, PlaybackError error, MediaItem2 mediaItem) {
        for (PlaybackListener listener : listeners) {
            listener.onPlaybackError(error, mediaItem);
        }
    }

    static void broadcastPositionChanged(Set<PlaybackListener> listeners, int positionMillis) {
        for (PlaybackListener listener : listeners) {
            listener.onPositionChanged(positionMillis);
        }
    }

    static void broadcastPrepared(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onPrepared();
        }
    }

    static void broadcastPrepareStarted(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onPrepareStarted();
        }
    }

    static void broadcastPreparing(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onPreparing();
        }
    }

    static void broadcastRelease(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onRelease();
        }
    }

    static void broadcastReleased(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onReleased();
        }
    }

    static void broadcastRepeatModeChanged(Set<PlaybackListener> listeners, int repeatMode) {
        for (PlaybackListener listener : listeners) {
            listener.onRepeatModeChanged(repeatMode);
        }
    }

    static void broadcastRestart(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onRestart();
        }
    }

    static void broadcastResumed(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onResumed();
        }
    }

    static void broadcastSeekCompleted(Set<PlaybackListener> listeners, int positionMillis) {
        for (PlaybackListener listener : listeners) {
            listener.onSeekCompleted(positionMillis);
        }
    }

    static void broadcastSkipped(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onSkipped();
        }
    }

    static void broadcastSpeedChanged(Set<PlaybackListener> listeners, int speed) {
        for (PlaybackListener listener : listeners) {
            listener.onSpeedChanged(speed);
        }
    }

    static void broadcastStarted(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onStarted();
        }
    }

    static void broadcastStateChanged(Set<PlaybackListener> listeners, SubtitleItem subtitle) {
        for (PlaybackListener listener : listeners) {
            listener.onStateChanged(subtitle);
        }
    }

    static void broadcastStopped(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onStopped();
        }
    }

    static void broadcastSubtitleChanged(Set<PlaybackListener> listeners, int subtitle) {
        for (PlaybackListener listener : listeners) {
            listener.onSubtitleChanged(subtitle);
        }
    }

    static void broadcastTrackSelected(Set<PlaybackListener> listeners, int trackType) {
        for (PlaybackListener listener : listeners) {
            listener.onTrackSelected(trackType);
        }
    }

    static void broadcastVideoSizeChanged(Set<PlaybackListener> listeners, int width, int height) {
        for (PlaybackListener listener : listeners) {
            listener.onVideoSizeChanged(width, height);
        }
    }

    static void broadcastVolumeChanged(Set<PlaybackListener> listeners, Integer volume) {
        for (PlaybackListener listener : listeners) {
            listener.onVolumeChanged(volume);
        }
    }
}
