/*
 * Video player control bar fragment that inflates one of two layouts, wires its buttons and seek
 * bar to itself, and forwards clicks and seek events to a single ToolbarListener set by the host.
 * newInstance stores the creation flags as arguments, and onCreate reads them before onCreateView
 * chooses the layout; a fragment made without arguments keeps both flags false. A layout may lack
 * some views, so any view field may stay null, and every setter checks for that. When the host is
 * a PDFVideoActivity, this fragment reads that activity's subtitle flag, duration and seekBarMax
 * directly to set the subtitle icon and the elapsed-time text.
 */
package com.bravano.vvportal.multimedia.video;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.bookopen.DurationFormatter;
import com.bravano.vvportal.pdf.PDFVideoActivity;
import com.bravano.vvportal.util.ViewUtils;

public class VideoToolbarFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Argument keys shared by newInstance and onCreate; changing only one side would make onCreate
     * fall back to false.
     */
    private static final String KEY_IS_PDF = "KEY_IS_PDF";
    private static final String KEY_IS_ZOOM = "KEY_IS_ZOOM";

    private ImageView playButton, subtitleButton, nextButton, playlistButton, shareButton, returnButton;
    private SeekBar seekBar;
    private TextView curTimeText, totalTimeText, downloadText;

    private ImageView downloadButton;

    private ToolbarListener listener;

    private View zoomButton;

    /**
     * isPdf picks the layout, and together with isZoom it decides whether the return button or the
     * zoom button is hidden.
     */
    private boolean isPdf = false;
    private boolean isZoom = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            isPdf = args.getBoolean(KEY_IS_PDF, false);
            isZoom = args.getBoolean(KEY_IS_ZOOM, false);
        }
    }

    public static VideoToolbarFragment newInstance(boolean isPdf, boolean isZoom) {
        VideoToolbarFragment fragment = new VideoToolbarFragment();

        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_PDF, isPdf);
        args.putBoolean(KEY_IS_ZOOM, isZoom);

        // Arguments set here survive re-creation of the fragment by the system, unlike constructor
        // parameters.
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = isPdf ? R.layout.fragment_video_toolbar_pdf : R.layout.fragment_video_toolbar;

        // findViewById returns null for any id that the chosen layout does not contain, which is
        // why every field is null-checked afterwards.
        View v = inflater.inflate(layoutId, container, false);

        findViews(v);

        // Must run after findViews, because setupListeners reads the fields that findViews fills.
        setupListeners();

        return v;
    }

    /**
     * Each newly created view starts with the play icon and zero times, whatever the actual
     * playback state is.
     */
    private void setupListeners() {
        resetPlayButton();

        // Only a PDFVideoActivity host can start with the subtitle icon disabled; any other host
        // gets the enabled icon.
        if (getActivity() instanceof PDFVideoActivity) {
            if (((PDFVideoActivity) getActivity()).subtitleEnabled) {
                enableSubtitleIcon();
            } else {
                disableSubtitleIcon();
            }
        } else {
            enableSubtitleIcon();
        }

        if (returnButton != null) returnButton.setOnClickListener(this);
        if (playButton != null) playButton.setOnClickListener(this);
        if (subtitleButton != null) subtitleButton.setOnClickListener(this);
        if (nextButton != null) nextButton.setOnClickListener(this);
        if (playlistButton != null) playlistButton.setOnClickListener(this);
        if (shareButton != null) shareButton.setOnClickListener(this);
        if (seekBar != null) seekBar.setOnSeekBarChangeListener(this);

        if (curTimeText != null) DurationFormatter.setTime(curTimeText, 0);

        if (totalTimeText != null) DurationFormatter.setTime(totalTimeText, 0);

        if (downloadButton != null) downloadButton.setOnClickListener(this);

        if (zoomButton != null) zoomButton.setOnClickListener(this);

        // Non-PDF layouts keep both buttons; in PDF mode, zoom mode hides the return button and
        // normal mode hides the zoom button.
        if (isPdf) {
            if (isZoom) {
                hideReturnButton();
            } else {
                hideZoomButton();
            }
        }
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    private void findViews(View v) {
        returnButton = v.findViewById(R.id.btn_content_video_return);
        playButton = v.findViewById(R.id.btn_content_video_play);
        subtitleButton = v.findViewById(R.id.btn_content_video_subtitle);
        nextButton = v.findViewById(R.id.btn_content_video_next);
        playlistButton = v.findViewById(R.id.btn_content_video_playlist);
        shareButton = v.findViewById(R.id.btn_content_video_share);
        seekBar = v.findViewById(R.id.sb_content_video);
        curTimeText = v.findViewById(R.id.tv_content_video_cur_time);
        totalTimeText = v.findViewById(R.id.tv_content_video_total_time);
        TextView titleText = v.findViewById(R.id.tv_content_video_title);
        downloadText = v.findViewById(R.id.tv_video_download);
        downloadButton = v.findViewById(R.id.btn_video_download);
        zoomButton = v.findViewById(R.id.btn_content_video_zoom);
    }

    /**
     * Sets the button and the text separately, so a state can show the icon without its
     * percentage.
     */
    private void setDownloadVisibility(int btnVisibility, int tvVisibility) {
        if (downloadButton != null) {
            downloadButton.setVisibility(btnVisibility);
        }
        if (downloadText != null) {
            downloadText.setVisibility(tvVisibility);
        }
    }

    public void setDownloadText(String text) {
        if (downloadText != null) {
            ViewUtils.setText(downloadText, text);
        }
    }

    public void setDownloadIcon(@DrawableRes int drawable) {
        if (downloadButton != null) {
            downloadButton.setImageResource(drawable);
        }
    }

    public void setListener(ToolbarListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener, clicks are dropped; a view without a matching case does nothing.
        if (listener == null) return;
        switch (v.getId()) {
            case R.id.btn_content_video_return:
                listener.onReturnClick();
                break;
            case R.id.btn_content_video_play:
                listener.onPlayClick();
                break;
            case R.id.btn_content_video_subtitle:
                listener.onSubtitleClick();
                break;
            case R.id.btn_content_video_next:
                listener.onNextClick();
                break;
            case R.id.btn_content_video_share:
                listener.onShareClick();
                break;
            case R.id.btn_content_video_playlist:
                listener.onPlaylistClick();
                break;
            case R.id.btn_video_download:
                listener.onDownloadClick();
                break;
            case R.id.btn_content_video_zoom:
                listener.onZoomClick();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every change reaches onProgressChanged3, but only user-driven changes also call onSeek,
        // so setProgress from code never causes a seek.
        if (listener != null) {
            listener.onProgressChanged3(progress, fromUser);

            if (fromUser) {
                listener.onSeek(progress);
            }
        }
        // Both stay 0 for any host other than PDFVideoActivity, so only that host gets its
        // elapsed-time text refreshed here.
        int duration = 0, seekRatio = 0;
        if (getActivity() instanceof PDFVideoActivity) {
            PDFVideoActivity pdfVideoActivity = (PDFVideoActivity) getActivity();
            duration = pdfVideoActivity.duration;
            seekRatio = pdfVideoActivity.seekBarMax;
        }

        // A zero duration skips the update; otherwise DurationFormatter.progressToTime turns
        // progress into seconds using the host's seekBarMax and duration.
        if (duration != 0) {
            int d = DurationFormatter.progressToTime(progress, seekRatio,
                    duration);
            setCurrentTime(d);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStartSeek();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStopSeek();
        }
    }

    /**
     * Swaps only the play button's image; resetPlayButton restores the play icon.
     */
    public void showPauseButton() {
        if (playButton != null) {
            playButton.setImageResource(R.mipmap.btn_video_pause);
        }
    }

    public void setProgress(int progress) {
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    /**
     * The secondary progress is drawn as a second track behind the main progress.
     */
    public void setSecondaryProgress(int secondary) {
        if (seekBar != null) {
            seekBar.setSecondaryProgress(secondary);
        }
    }

    /**
     * Both time setters take seconds and pass them to DurationFormatter for display.
     */
    public void setCurrentTime(int secs) {
        if (curTimeText != null) {
            DurationFormatter.setTime(curTimeText, secs);
        }
    }

    public void setTotalTime(int secs) {
        if (totalTimeText != null) {
            DurationFormatter.setTime(totalTimeText, secs);
        }
    }

    public void enableSubtitleIcon() {
        if (subtitleButton != null) {
            subtitleButton.setImageResource(R.mipmap.btn_video_enable_subtitle);
        }
    }

    public void disableSubtitleIcon() {
        if (subtitleButton != null) {
            subtitleButton.setImageResource(R.mipmap.btn_video_disable_subtitle);
        }
    }

    /**
     * These methods use INVISIBLE rather than GONE, so a hidden button keeps its space and the
     * layout does not shift.
     */
    public void showSubtitleButton() {
        if (subtitleButton != null) {
            subtitleButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideSubtitleButton() {
        if (subtitleButton != null) {
            subtitleButton.setVisibility(View.INVISIBLE);
        }
    }

    public void hideReturnButton() {
        if (returnButton != null) {
            returnButton.setVisibility(View.INVISIBLE);
        }
    }

    public void hideZoomButton() {
        if (zoomButton != null) {
            zoomButton.setVisibility(View.INVISIBLE);
        }
    }

    public void resetPlayButton() {
        if (playButton != null) {
            playButton.setImageResource(R.mipmap.btn_video_play);
        }
    }

    /**
     * Clears both tracks; because these calls are not from the user, the listener gets
     * onProgressChanged3 but no onSeek.
     */
    public void resetProgress() {
        if (seekBar != null) {
            seekBar.setSecondaryProgress(0);
            seekBar.setProgress(0);
        }
    }

    /**
     * Fills in 0% only when the text is empty, so an existing percentage is not overwritten.
     */
    public void showDefaultDownloadText() {
        if (downloadText != null && TextUtils.isEmpty(downloadText.getText())) {
            ViewUtils.setText(downloadText, "0%");
        }
    }

    /**
     * Cases that break fall through to the download icon at the end; cases that return skip it.
     * Status 3 hides both views and leaves the icon unchanged, and an unknown status changes
     * nothing. Example: status 2 shows the button and the text and then sets the download icon,
     * while status 0 shows only the button with that icon.
     */
    public void updateDownloadState(int downloadStatus) {
        // states 1 and 4 show the pause icon, 0, 2 and 5 the download icon
        switch (downloadStatus) {
            case 0:
                setDownloadVisibility(View.VISIBLE, View.INVISIBLE);
                break;
            case 1:
                setDownloadVisibility(View.VISIBLE, View.VISIBLE);
                setDownloadIcon(R.mipmap.btn_video_playlist_pause);
                return;
            case 2:
                setDownloadVisibility(View.VISIBLE, View.VISIBLE);
                break;
            case 3:
                setDownloadVisibility(View.INVISIBLE, View.INVISIBLE);
                return;
            case 4:
                setDownloadVisibility(View.VISIBLE, View.VISIBLE);
                setDownloadIcon(R.mipmap.btn_video_playlist_pause);
                return;
            case 5:
                setDownloadVisibility(View.VISIBLE, View.VISIBLE);
                break;
            default:
                return;
        }
        setDownloadIcon(R.mipmap.btn_video_playlist_download);
    }

    /**
     * Callbacks the host implements; all of them are invoked on the UI thread from this fragment's
     * view listeners.
     */
    public interface ToolbarListener {
        void onReturnClick();

        void onPlayClick();

        void onSubtitleClick();

        void onNextClick();

        void onShareClick();

        void onPlaylistClick();

        void onDownloadClick();

        void onZoomClick();

        /**
         * value3 carries the SeekBar's fromUser flag.
         */
        void onProgressChanged3(int progress, boolean value3);

        void onStartSeek();

        void onStopSeek();

        void onSeek(int position);
    }
}
