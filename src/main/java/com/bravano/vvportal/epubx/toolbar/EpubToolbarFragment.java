/*
 * Builds the reading toolbar for an EPUB reader. It covers the page-progress seek bar, the page
 * label and a slide-up setting panel for brightness, background colour or night mode, font size,
 * line spacing and font family. Each user choice is written into the shared EPubXState, passed to
 * the ToolbarListener, and most are saved through ReaderSettings. onCreate takes the state from
 * the fragment arguments and hands it to the base class as fragmentState. onCreateView binds the
 * views, sets the widgets from that state, wires the listeners, and registers a brightness
 * ContentObserver and an EventBus subscriber, which onDestroyView removes again. All taps arrive
 * in onClick, which passes them to helpers that change the state, refresh the selection marks and
 * notify the listener.
 */
package com.bravano.vvportal.epubx.toolbar;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.bookopen.AlertDialogHelper;
import com.bravano.vvportal.epubx.activity.EPubXActivityHost;
import com.bravano.vvportal.epubx.activity.pageinfo.ChapterPageRange;
import com.bravano.vvportal.epubx.activity.pageinfo.ChapterTitle;
import com.bravano.vvportal.epubx.activity.state.EPubXState;
import com.bravano.vvportal.epubx.search.EPubXSearchFragment;
import com.bravano.vvportal.epubx.util.BrightnessUtil;
import com.bravano.vvportal.common.FontFamilyUtil;
import com.bravano.vvportal.epub.event.FontSwitchEvent;
import com.bravano.vvportal.epub.event.MenuStatusEvent;
import com.bravano.vvportal.epubreader.menu.EpubMenuFragment;
import com.bravano.vvportal.settings.ReaderSettings;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.reader.base.BaseToolBarFragment;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as both the click listener and the touch listener, so every panel control and the setting
 * scroll panel report to this one instance.
 */
public class EpubToolbarFragment extends BaseToolBarFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Reader-side callbacks. Each value change is sent after the toolbar has written the new value
     * into its state, and the new value is passed as the argument.
     */
    public interface ToolbarListener extends BaseToolBarFragment.MediaControlListener {

        /**
         * Receives the zero-based seek bar position once the user lets go of the progress bar, not
         * on every drag step.
         */
        void onProgressChanged2(int progress);

        void onNextSection();

        void onPrevSection();

        /**
         * The tag is 1 when the night-mode button toggled and 2 when a background swatch was
         * picked. The colour is the "#rrggbb" background string that should now be used.
         */
        void onColorChanged(String color, int tag);

        /**
         * The size is always one of 14, 16, …, 36, because the zoom buttons step by 2 between
         * those limits, and an unknown size is reset to 18.
         */
        void onFontSizeChanged(int fontSize);

        /**
         * The spacing is 1.5, 2.0 or 2.5, or 0 for the layout default.
         */
        void onLineSpacingChanged(float lineSpacing);

        /** The bookmark button was tapped: the page gets or loses its bookmark. */
        void onBookmarkClicked();

        /** The back button was tapped: the reader closes. */
        void onExit();
    }

    /**
     * Its max is set by setProgressRange to the last zero-based page position, and it stays hidden
     * until then.
     */
    private SeekBar progressSeekBar;
    /**
     * Shows the chapter title of the dragged-to page only while the progress bar is being dragged.
     */
    private TextView progressTextView;

    /**
     * The setting panel slides in and out by translating over its own height, and
     * epubState.settingBarShown records which way it last went.
     */
    private ScrollView footerSettingScroll;

    /**
     * Its range is set to 0–255 in setupSettingLayout. Dragging it switches to a custom
     * brightness.
     */
    private SeekBar brightnessSeekBar;
    private RelativeLayout brightnessSystemLayout;
    /**
     * Selected means the window follows the system brightness (brightnessMode 1). Not selected
     * means the custom level in epubState.brightness is used (mode 2).
     */
    private ImageView systemBrightnessIcon;

    private Button nextSectionButton;
    private Button prevSectionButton;
    private ImageButton nightModeButton;

    private ImageButton fontSettingButton;
    private View fontMoreView;
    private TextView fontDisplayView;
    private ImageView colorAView;
    private ImageView colorBView;
    private ImageView colorCView;
    private ImageView colorDView;
    private ImageView colorEView;
    private ImageView colorFView;

    private TextView fontZoomOutView;
    private TextView fontZoomInView;

    private ImageView lineSpaceCompactView;
    private ImageView lineSpaceModerateView;
    private ImageView lineSpaceLooseView;
    private TextView lineSpaceDefaultView;

    /**
     * Holds every setting this toolbar changes. It is set in onCreate and also exposed to the base
     * class as fragmentState.
     */
    private EPubXState epubState;

    /**
     * The host activity, cast in onAttach and cleared in onDetach. Its getEpubState() supplies
     * page ranges, total pages and chapter titles.
     */
    EPubXActivityHost epubActivity;

    /**
     * Read from resources in onCreate and used as the panel width on pads.
     */
    private int settingPanelPadWidth;

    private final Uri brightnessModeUri = Settings.System.getUriFor(android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);

    private final Uri brightnessUri = Settings.System.getUriFor(android.provider.Settings.System.SCREEN_BRIGHTNESS);

    /**
     * Looked up by its raw setting name, as there is no Settings.System constant for it.
     */
    private final Uri autoBrightnessAdjUri = Settings.System.getUriFor("screen_auto_brightness_adj");

    /**
     * Keeps the observer from being registered twice or unregistered when it was never registered.
     */
    private boolean brightnessObserverRegistered = false;

    /**
     * The Handler is built with no argument, so changes are delivered on the looper of the thread
     * that constructs the fragment.
     */
    private ContentObserver brightnessObserver = new ContentObserver(new Handler()) {
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        // Older callback form. The null URI matches none of the checks below, so it goes straight
        // on to onBrightnessChanged.
        public void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
        }

        // Only changes made elsewhere are handled (selfChange false). Whichever URI changed, the
        // handler ends by calling onBrightnessChanged.
        public void onChange(boolean selfChange, Uri uri) {
            if (!selfChange) {
                if (brightnessModeUri.equals(uri)) {
                } else if (brightnessUri.equals(uri) && !BrightnessUtil.isAutoBrightness(getActivity())) {
                } else if (autoBrightnessAdjUri.equals(uri)) {
                    BrightnessUtil.isAutoBrightness(getActivity());
                }

                onBrightnessChanged();
            }
        }
    };

    /**
     * Needs an attached activity to reach the ContentResolver. Any error is swallowed so that view
     * teardown goes on.
     */
    private void unregisterBrightnessObserver() {
        try {
            if (brightnessObserver != null && brightnessObserverRegistered && getActivity() != null) {
                ContentResolver resolver = getActivity().getContentResolver();
                resolver.unregisterContentObserver(brightnessObserver);
                brightnessObserverRegistered = false;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reapplies the system level only while following system brightness. With a custom brightness,
     * outside changes leave the window as it is.
     */
    private void onBrightnessChanged() {
        if (systemBrightnessIcon.isSelected()) {
            enableSystemBrightness();
        }
    }

    /**
     * The state travels in the arguments under "epubState", so onCreate can read it back after the
     * fragment is recreated.
     */
    public static EpubToolbarFragment newInstance(EPubXState epubState) {
        EpubToolbarFragment fragment = new EpubToolbarFragment();

        Bundle args = new Bundle();
        args.putSerializable("epubState", epubState);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The slide-down runs only if the panel is shown, but the button selection and the shown flag
     * are cleared in every case.
     */
    private void animateSettingBarOut(long mDuration) {
        if (epubState.settingBarShown) {
            animateTranslation(footerSettingScroll, 0F, footerSettingScroll.getHeight(), mDuration, true);
        }
        fontSettingButton.setSelected(false);
        epubState.settingBarShown = false;
    }

    /**
     * Switches to the custom mode 2 with the seek bar's current value. It sets the window
     * brightness and saves both the mode and the level.
     */
    private void applyBrightnessProgress(SeekBar seekBar) {
        int brightness = seekBar.getProgress();

        BrightnessUtil.setWindowBrightness(activity, brightness);

        systemBrightnessIcon.setSelected(false);

        //将重要的信息当作阅读设置保存
        ReaderSettings.saveBrightnessMode(2);
        epubState.brightnessMode = 2;

        epubState.brightness = brightness;
        ReaderSettings.saveBrightness(brightness);
    }

    /**
     * The limit toast also shows when a press could not change the size, for example a zoom-in tap
     * at 36. The listener call and the save happen only when shouldSave is true and a listener is
     * set.
     */
    private void notifyFontSizeChanged(boolean shouldSave, boolean isDecrease) {
        if (epubState.fontSize == 36) {
            activity.showToastRes(R.string.s0038);
        } else if (epubState.fontSize == 14) {
            activity.showToastRes(R.string.s0039);
        }

        updateFontSizeButtons();

        if (shouldSave && listener != null) {
            ((ToolbarListener) listener).onFontSizeChanged(epubState.fontSize);

            //将重要的信息当作阅读设置保存
            ReaderSettings.saveFontSize(epubState.fontSize);
        }
    }

    /**
     * The panel is made visible before it slides up from its own height to 0. On phones the header
     * and footer are hidden while it shows. Pads keep them, with the panel placed above the
     * footer.
     */
    private void animateSettingBarIn(long mDuration) {
        footerSettingScroll.setVisibility(View.VISIBLE);
        animateTranslation(footerSettingScroll, footerSettingScroll.getHeight(), 0F, mDuration, false);
        epubState.settingBarShown = true;

        fontSettingButton.setSelected(true);

        if (!DeviceUtil.isPad()) {
            headerBar.setVisibility(View.INVISIBLE);
            footerBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Found by tag first, so repeated taps add no second copy. Because it is on the back stack,
     * Back removes the page again.
     */
    private void showFontPage(EPubXState epubState) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        FontPageFragment fontPageFragment = (FontPageFragment) fragmentManager.findFragmentByTag("tag_font_page");

        if (fontPageFragment == null) {
            fontPageFragment = FontPageFragment.newInstance(epubState);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.root_epub_x2, fontPageFragment, "tag_font_page");
            fragmentTransaction.addToBackStack((String) null);
            fragmentTransaction.commit();
        }
    }

    /**
     * With no listener set, the new spacing is neither reported nor saved, though epubState
     * already holds it.
     */
    private void notifyLineSpacing() {
        if (listener != null) {
            ((ToolbarListener) listener).onLineSpacingChanged(epubState.lineSpacing);
            //将重要的信息当作阅读设置保存
            ReaderSettings.saveLineSpacing(epubState.lineSpacing);
        }
    }

    /**
     * Steps the size up by 2, for example 20 → 22. At 36 nothing changes or is saved. A size
     * outside the list, such as 15, becomes 18 and is saved.
     */
    private void increaseFontSize() {
        boolean shouldSave = true;

        switch (epubState.fontSize) {
            case 14:
                epubState.fontSize = 16;
                break;

            case 16:
                epubState.fontSize = 18;
                break;

            case 18:
                epubState.fontSize = 20;
                break;

            case 20:
                epubState.fontSize = 22;
                break;

            case 22:
                epubState.fontSize = 24;
                break;

            case 24:
                epubState.fontSize = 26;
                break;

            case 26:
                epubState.fontSize = 28;
                break;

            case 28:
                epubState.fontSize = 30;
                break;

            case 30:
                epubState.fontSize = 32;
                break;

            case 32:
                epubState.fontSize = 34;
                break;

            case 34:
                epubState.fontSize = 36;
                break;

            case 36:
                shouldSave = false;
                break;

            default:
                epubState.fontSize = 18;
        }

        notifyFontSizeChanged(shouldSave, false);
    }

    /**
     * Does nothing when no listener is set. The night button flips between night colours and the
     * stored background. A swatch sets a new background and always leaves night mode.
     */
    private void handleColorOrNightClick(View v) {
        if (listener != null) {
            if (v.getId() == R.id.btn_footer_night_mode) {
                hideSettingBar();

                String colorStr;
                // Leaving night mode sends the stored bgColor with text "#333333". Entering it
                // sends "#000000" with text "#666666" and leaves bgColor alone, so leaving
                // restores it.
                if (epubState.nightMode) {
                    colorStr = epubState.bgColor;
                    epubState.textColor = "#333333";
                    activity.setNightMode(false);
                } else {
                    colorStr = "#000000";
                    epubState.textColor = "#666666";
                    activity.setNightMode(true);
                }

                ((ToolbarListener) listener).onColorChanged(colorStr, 1);
            } else {
                // Starts from the current background, so an id not in the switch counts as no
                // change.
                String colorStr = epubState.bgColor;
                switch (v.getId()) {
                    case R.id.color_a:
                        colorStr = "#f6f5f1";
                        break;

                    case R.id.color_b:
                        colorStr = "#f1ece1";
                        break;

                    case R.id.color_c:
                        colorStr = "#f0e2cd";
                        break;

                    case R.id.color_d:
                        colorStr = "#c6dfc8";
                        break;

                    case R.id.color_e:
                        colorStr = "#cadeef";
                        break;

                    case R.id.color_f:
                        colorStr = "#a4a4a4";
                        break;
                }

                // For example, with bgColor "#f1ece1" and night mode off, tapping color_b sends
                // and saves nothing. With night mode on, the same tap still fires to bring the day
                // colours back.
                if (!colorStr.equals(epubState.bgColor) || epubState.nightMode) {
                    epubState.bgColor = colorStr;
                    epubState.textColor = "#333333";
                    ((ToolbarListener) listener).onColorChanged(colorStr, 2);

                    //将重要的信息当作阅读设置保存
                    ReaderSettings.saveBgColor(Color.parseColor(epubState.bgColor));
                }
                activity.setNightMode(false);
            }

            updateColorSelection();
        }
    }

    /**
     * Steps the size down by 2, for example 18 → 16. At 14 nothing changes or is saved. A size
     * outside the list becomes 18.
     */
    private void decreaseFontSize() {
        boolean shouldSave = true;

        switch (epubState.fontSize) {
            case 14:
                shouldSave = false;
                break;

            case 16:
                epubState.fontSize = 14;
                break;

            case 18:
                epubState.fontSize = 16;
                break;

            case 20:
                epubState.fontSize = 18;
                break;

            case 22:
                epubState.fontSize = 20;
                break;

            case 24:
                epubState.fontSize = 22;
                break;

            case 26:
                epubState.fontSize = 24;
                break;

            case 28:
                epubState.fontSize = 26;
                break;

            case 30:
                epubState.fontSize = 28;
                break;

            case 32:
                epubState.fontSize = 30;
                break;

            case 34:
                epubState.fontSize = 32;
                break;

            case 36:
                epubState.fontSize = 34;
                break;

            default:
                epubState.fontSize = 18;
        }

        notifyFontSizeChanged(shouldSave, true);
    }

    /**
     * Public entry point using the normal 200 ms slide.
     */
    public void hideSettingBar() {
        animateSettingBarOut(200);
    }

    /**
     * INVISIBLE keeps the footer's layout space, unlike GONE.
     */
    private void hideFooterBar() {
        footerBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Mode 2 reapplies the stored custom level when it differs from the system level. Any other
     * mode makes the window follow the system level.
     */
    private void refreshBrightnessState() {
        if (epubState.brightnessMode == 2) {
            int sysBrightness = BrightnessUtil.getSystemBrightness(activity);
            if (sysBrightness != epubState.brightness)
                BrightnessUtil.setWindowBrightness(activity, epubState.brightness);

            systemBrightnessIcon.setSelected(false);
        } else {
            int sysBrightness = BrightnessUtil.getSystemBrightness(activity);
            BrightnessUtil.setWindowBrightness(activity, sysBrightness);
            systemBrightnessIcon.setSelected(true);
        }
    }

    /**
     * Reapplies the stored panel state with 1 ms animations, so the panel takes its position at
     * once when the view is built.
     */
    private void updateSettingBarVisibility() {
        if (epubState.settingBarShown) {
            footerSettingScroll.setVisibility(View.VISIBLE);
            animateSettingBarIn(1);
        } else {
            footerSettingScroll.setVisibility(View.INVISIBLE);
            animateSettingBarOut(1);
        }
    }

    /**
     * Needs the 0–255 max to be set first, or values above the SeekBar's default max of 100 would
     * be clamped.
     */
    private void syncBrightnessProgress() {
        brightnessSeekBar.setProgress(epubState.brightness);
    }

    /**
     * Types 1, 2 and 3 give 1.5, 2.0 and 2.5, and anything else gives 0. The marks are refreshed
     * and the listener notified only when the value changes, so tapping the option already in use
     * does nothing.
     */
    private void applyLineSpacing(int type) {
        boolean shouldUpdateSpacing = false;

        switch (type) {
            case 1:
                if (epubState.lineSpacing != 1.5f) {
                    epubState.lineSpacing = 1.5f;
                    shouldUpdateSpacing = true;
                }
                break;

            case 2:
                if (epubState.lineSpacing != 2.0f) {
                    epubState.lineSpacing = 2.0f;
                    shouldUpdateSpacing = true;
                }
                break;

            case 3:
                if (epubState.lineSpacing != 2.5f) {
                    epubState.lineSpacing = 2.5f;
                    shouldUpdateSpacing = true;
                }
                break;


            default:
                if (epubState.lineSpacing != 0f) {
                    epubState.lineSpacing = 0f;
                    shouldUpdateSpacing = true;
                }
                break;
        }

        if (shouldUpdateSpacing) {
            updateLineSpaceSelection();
            notifyLineSpacing();
        }
    }

    /**
     * Unregisters first so the observer is never attached twice. It then watches the three
     * brightness URIs, including their descendants. If this fails the flag stays false, so
     * unregisterBrightnessObserver skips the resolver call.
     */
    private void registerBrightnessObserver() {
        try {
            if (brightnessObserver != null && !brightnessObserverRegistered) {
                ContentResolver resolver = getActivity().getContentResolver();
                resolver.unregisterContentObserver(brightnessObserver);
                resolver.registerContentObserver(brightnessModeUri, true, brightnessObserver);
                resolver.registerContentObserver(brightnessUri, true, brightnessObserver);
                resolver.registerContentObserver(autoBrightnessAdjUri, true, brightnessObserver);
                brightnessObserverRegistered = true;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Types 0 to 3 pick a font name. For any other type the text is left as it was, but the view
     * is still marked selected.
     */
    private void updateFontDisplayName(int type) {
        switch (type) {
            case 0:
                fontDisplayView.setText(R.string.system);
                break;
            case 1:
                fontDisplayView.setText(R.string.simyou);
                break;
            case 2:
                fontDisplayView.setText(R.string.simsun);
                break;
            case 3:
                fontDisplayView.setText(R.string.simkai);
                break;
        }
        fontDisplayView.setSelected(true);
    }

    /**
     * Makes the window follow the system brightness and saves mode 1. The saved custom level is
     * kept.
     */
    private void enableSystemBrightness() {
        int sysBrightness = BrightnessUtil.getSystemBrightness(activity);
        BrightnessUtil.setWindowBrightness(activity, sysBrightness);

        systemBrightnessIcon.setSelected(true);

        //将重要的信息当作阅读设置保存
        ReaderSettings.saveBrightnessMode(1);
        epubState.brightnessMode = 1;
    }

    /**
     * While dragging, the window brightness follows the thumb and nothing is saved. The mode and
     * level are saved when the touch starts and again when it ends.
     */
    private void initBrightnessSeekListener() {
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    BrightnessUtil.setWindowBrightness(activity, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                applyBrightnessProgress(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                applyBrightnessProgress(seekBar);
            }
        });
    }

    /**
     * Clears every mark and then selects one. Night mode wins over the background colour, and a
     * colour not in the list selects no swatch.
     */
    private void updateColorSelection() {
        colorAView.setSelected(false);
        colorBView.setSelected(false);
        colorCView.setSelected(false);
        colorDView.setSelected(false);
        colorEView.setSelected(false);
        colorFView.setSelected(false);
        nightModeButton.setSelected(false);

        if (epubState.nightMode) {
            nightModeButton.setSelected(true);
        } else
            switch (epubState.bgColor) {
                case "#f6f5f1":
                    colorAView.setSelected(true);
                    break;
                case "#f1ece1":
                    colorBView.setSelected(true);
                    break;
                case "#f0e2cd":
                    colorCView.setSelected(true);
                    break;
                case "#c6dfc8":
                    colorDView.setSelected(true);
                    break;
                case "#cadeef":
                    colorEView.setSelected(true);
                    break;
                case "#a4a4a4":
                    colorFView.setSelected(true);
                    break;
            }
    }

    /**
     * At 36 zoom-in becomes unclickable and selected, and at 14 zoom-out does. Between the limits
     * both are cleared and made clickable again.
     */
    private void updateFontSizeButtons() {
        if (epubState.fontSize == 36) {
            fontZoomInView.setClickable(false);
            fontZoomInView.setSelected(true);
            fontZoomOutView.setSelected(false);
        } else if (epubState.fontSize == 14) {
            fontZoomOutView.setClickable(false);
            fontZoomOutView.setSelected(true);
            fontZoomInView.setSelected(false);
        } else {
            fontZoomOutView.setSelected(false);
            fontZoomInView.setSelected(false);
            fontZoomOutView.setClickable(true);
            fontZoomInView.setClickable(true);
        }
    }

    /**
     * Exact float matches work because applyLineSpacing only ever assigns these literals. Any
     * other value leaves no option selected.
     */
    private void updateLineSpaceSelection() {
        lineSpaceCompactView.setSelected(false);
        lineSpaceModerateView.setSelected(false);
        lineSpaceLooseView.setSelected(false);
        lineSpaceDefaultView.setSelected(false);

        if (epubState.lineSpacing == 1.5f) {
            lineSpaceCompactView.setSelected(true);
        } else if (epubState.lineSpacing == 2f) {
            lineSpaceModerateView.setSelected(true);
        } else if (epubState.lineSpacing == 2.5f) {
            lineSpaceLooseView.setSelected(true);
        } else if (epubState.lineSpacing == 0f) {
            lineSpaceDefaultView.setSelected(true);
        }
    }

    /**
     * A drag hides the setting panel and shows the chapter label, each change refreshes the label,
     * and releasing hides the label and reports the final position.
     */
    private void initProgressSeekListener() {
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateProgressText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                hideSettingBar();
                updateProgressText();
                progressTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressTextView.setVisibility(View.GONE);

                int progress = progressSeekBar.getProgress();

                if (listener != null)
                    ((ToolbarListener) listener).onProgressChanged2(progress);
            }
        });
    }

    private void updateProgressText() {
        // A chapter label is shown only once the pages are computed. The progress is zero-based, so 1 is added
        // to get the page index.
        if (epubActivity.isPagesComputed()) {
            int pageIndex = progressSeekBar.getProgress() + 1;

            ChapterPageRange chapterPageRange = epubActivity.getEpubState().getPageRange(pageIndex);

            // A linear search for the first title whose index equals the page's chapter index. For
            // example, progress 9 gives page 10, and its range's chapter index picks the title. If
            // nothing matches, the label is empty.
            int len = epubState.chapterTitles.size();

            String progress = "";

            for (int i = 0; i < len; i++) {
                ChapterTitle ct = epubState.chapterTitles.get(i);

                if (ct.index == chapterPageRange.getChapterIndex()) {
                    progress = ct.title;
                    break;
                }
            }

            progressTextView.setText(progress);
        }
    }

    /**
     * Sets every panel widget from epubState. The progress bar stays hidden until setProgressRange
     * gives it a range.
     */
    private void setupSettingLayout() {
        progressSeekBar.setVisibility(View.INVISIBLE);

        // 255 is set before syncBrightnessProgress so the stored level is not clamped.
        brightnessSeekBar.setMax(255);

        syncBrightnessProgress();

        updateColorSelection();
        updateLineSpaceSelection();
        refreshBrightnessState();
        updateFontSizeButtons();

        updateFontDisplayName(FontFamilyUtil.getFontType(epubState.fontFamily));

        // On pads the panel no longer sits at the bottom. It goes above the footer bar,
        // right-aligned, at the width read in onCreate.
        if (DeviceUtil.isPad()) {
            RelativeLayout.LayoutParams fsbParams = (RelativeLayout.LayoutParams) footerSettingScroll.getLayoutParams();
            fsbParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            fsbParams.addRule(RelativeLayout.ABOVE, R.id.rl_footer_bar);
            fsbParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            fsbParams.width = settingPanelPadWidth;
        }
    }

    /**
     * The same font-setting button both opens and closes the panel, going by the stored shown
     * flag.
     */
    private void toggleSettingBar() {
        if (epubState.settingBarShown) {
            hideSettingBar();
        } else {
            animateSettingBarIn(200);
        }
    }

    /**
     * Opens the menu dialog for this book, using the name, id and company id from the state.
     */
    @Override
    protected void openViewerMenu() {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        AlertDialogHelper.showMenuDialog(fragmentManager, epubState.bookName, epubState.bookId, epubState.companyId);
    }

    /**
     * After the base reset it also clears the toolbar flag, slides the panel out, hides the footer
     * and unmarks the menu button.
     */
    @Override
    public void resetOverlays() {
        super.resetOverlays();
        epubState.toolbarShown = false;

        hideSettingBar();
        hideFooterBar();
        deselectMenu();
    }

    @Override
    protected boolean canShowFooter() {
        return false;
    }

    /**
     * The scroll panel gets the touch listener (see onTouch). Every panel control sends its clicks
     * to onClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void bindListeners() {
        super.bindListeners();

        footerSettingScroll.setOnTouchListener(this);

        initProgressSeekListener();

        initBrightnessSeekListener();

        brightnessSystemLayout.setOnClickListener(this);

        prevSectionButton.setOnClickListener(this);
        nextSectionButton.setOnClickListener(this);
        nightModeButton.setOnClickListener(this);

        fontSettingButton.setOnClickListener(this);
        fontZoomOutView.setOnClickListener(this);
        fontZoomInView.setOnClickListener(this);

        lineSpaceCompactView.setOnClickListener(this);
        lineSpaceModerateView.setOnClickListener(this);
        lineSpaceLooseView.setOnClickListener(this);
        lineSpaceDefaultView.setOnClickListener(this);

        colorAView.setOnClickListener(this);
        colorBView.setOnClickListener(this);
        colorCView.setOnClickListener(this);
        colorDView.setOnClickListener(this);
        colorEView.setOnClickListener(this);
        colorFView.setOnClickListener(this);

        fontMoreView.setOnClickListener(this);
    }

    /**
     * Chapter titles are loaded only when a new menu fragment is made. Reopening one found by tag
     * shows the titles as they were last loaded. The menu button stays selected until a
     * MenuStatusEvent reports the menu closed.
     */
    @Override
    protected void openEpubMenu() {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        EpubMenuFragment menuFragment = (EpubMenuFragment) fragmentManager.findFragmentByTag("tag_frag_epub_menu");

        if (menuFragment == null) {
            loadChapterTitles();
            menuFragment = EpubMenuFragment.newInstance(epubState);
        }
        menuFragment.show(fragmentManager, "tag_frag_epub_menu");

        epubMenuButton.setSelected(true);

        hideSettingBar();
    }

    /**
     * On first use the search fragment is added into the toolbar container. Later calls show the
     * one found by tag. The shown flag is set before either path.
     */
    @Override
    protected void openSearchPanel() {
        epubState.searchShown = true;
        EPubXSearchFragment searchFragment = (EPubXSearchFragment) activity
                .getSupportFragmentManager().findFragmentByTag("tag_frag_epub_search");
        FragmentTransaction fragmentTransaction =
                activity.getSupportFragmentManager().beginTransaction();
        if (searchFragment == null) {
            searchFragment = EPubXSearchFragment.newInstance(epubState);
            fragmentTransaction.add(R.id.rl_tool_bar, searchFragment, "tag_frag_epub_search");
        }
        fragmentTransaction.show(searchFragment);
        fragmentTransaction.commit();

        hideSettingBar();
    }

    /**
     * On phones with the panel open, the base restore is skipped, leaving the header and footer as
     * animateSettingBarIn set them.
     */
    @Override
    public void restoreSettingBar() {
        if (DeviceUtil.isPad() || !epubState.settingBarShown)
            super.restoreSettingBar();
    }

    @Override
    protected void onViewerStarted() {
        super.onViewerStarted();
    }

    /**
     * bindViews must run first. Listeners are bound only after the widgets take their initial
     * values, so those setProgress calls reach no listener. The panel position is then restored.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewer_fragment_epubx_tool_bar, container, false);
        bindViews(view);
        setupSettingLayout();
        restoreState(savedInstanceState);
        initToolbar();
        bindListeners();
        updateSettingBarVisibility();
        restoreSettingBar();

        ViewUtils.setText(titleView, epubState.bookName);

        // The seek bar max is the last zero-based position. For example, 120 pages give 119 in
        // single-page mode and 118 in double-page mode. A total of 0 leaves the bar hidden until
        // setProgressRange is called later.
        int total = epubActivity.getEpubState().getTotalPages();
        if (total != 0) {
            if (epubState.doublePage)
                total -= 2;
            else
                total -= 1;

            setProgressRange(total, 0);
        }

        // This registration is paired with the unregister call in onDestroyView, as is the EventBus
        // registration that follows.
        registerBrightnessObserver();

        EventBus.getDefault().register(this);

        return view;
    }

    /**
     * Stored in the inherited listener field, which the callbacks here cast to ToolbarListener.
     * With none set, the reader callbacks are skipped.
     */
    public void setToolbarListener(ToolbarListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EPubXActivityHost, or this cast throws.
        epubActivity = (EPubXActivityHost) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance. The same object becomes the base class's
        // fragmentState, so both see every change.
        epubState = (EPubXState) getArguments().getSerializable("epubState");
        fragmentState = epubState;
        settingPanelPadWidth = getResources().getDimensionPixelSize(R.dimen
                .viewer_epubx_setting_layout_pad_width);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        nightModeButton = view.findViewById(R.id.btn_footer_night_mode);
        fontSettingButton = view.findViewById(R.id.btn_footer_font_setting);
        prevSectionButton = view.findViewById(R.id.btn_prev_section);
        nextSectionButton = view.findViewById(R.id.btn_next_section);
        progressSeekBar = view.findViewById(R.id.progress_seek_bar);
        progressTextView = view.findViewById(R.id.progress_text_info);
        footerSettingScroll = view.findViewById(R.id.ll_footer_setting_bar);

        brightnessSeekBar = view.findViewById(R.id.brightness_seek_bar);
        brightnessSystemLayout = view.findViewById(R.id.btn_brightness_system);
        systemBrightnessIcon = view.findViewById(R.id.iv_epubx_sys_brightness);

        fontZoomOutView = view.findViewById(R.id.tv_font_zoom_out);
        fontZoomInView = view.findViewById(R.id.tv_font_zoom_in);

        lineSpaceCompactView = view.findViewById(R.id.font_line_space_compact);
        lineSpaceModerateView = view.findViewById(R.id.font_line_space_moderate);
        lineSpaceLooseView = view.findViewById(R.id.font_line_space_loose);
        lineSpaceDefaultView = view.findViewById(R.id.font_line_space_def);

        colorAView = view.findViewById(R.id.color_a);
        colorBView = view.findViewById(R.id.color_b);
        colorCView = view.findViewById(R.id.color_c);
        colorDView = view.findViewById(R.id.color_d);
        colorEView = view.findViewById(R.id.color_e);
        colorFView = view.findViewById(R.id.color_f);

        fontMoreView = view.findViewById(R.id.tv_font_more);
        fontDisplayView = view.findViewById(R.id.tv_font_display);
    }

    public void clearPageText() {
        pageText.setText("");
    }

    /**
     * Hides the progress bar while pages are being computed. setProgressRange shows it again.
     */
    public void showComputing() {
        progressSeekBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The shown flag is cleared even when no search fragment is found.
     */
    public void closeSearchPanel() {
        epubState.searchShown = false;
        EPubXSearchFragment searchFragment = (EPubXSearchFragment) getActivity().getSupportFragmentManager
                ().findFragmentByTag("tag_frag_epub_search");
        if (searchFragment != null) {
            searchFragment.hideSearch();
        }
    }

    public void loadChapterTitles() {
        // epubActivity is cleared in onDetach, so after that this does nothing rather than reading a
        // detached host.
        if (epubActivity != null) {
            for (int i = 0; i < epubState.menuChapters.size(); i++) {
                int pageIndex = epubState.menuChapters.get(i).index;
                epubState.menuChapters.get(i).title = epubActivity.getEpubState().getChapterTitle(pageIndex);
            }
        }
    }

    /**
     * Double-page, first page paired: page 5 of 10 gives "4-5/10", and page 11 gives "10/10".
     * Double-page, not paired: page 1 gives "1/10" and page 5 gives "4-5/10". Single-page: page 5
     * gives "5/10".
     */
    public void setPageText(int pageIndex, int size) {
        if (epubState.doublePage)
            if (epubState.pairFirstPage) {
                if (pageIndex > size) {
                    pageText.setText(String.format(Locale.getDefault(), "%d/%d", (pageIndex - 1),
                            size));
                } else {
                    pageText.setText(String.format(Locale.getDefault(), "%d-%d/%d", (pageIndex - 1),
                            pageIndex, size));
                }
            } else {
                if (pageIndex - 1 <= 0) {
                    pageText.setText(String.format(Locale.getDefault(), "%d/%d", pageIndex, size));
                } else if (pageIndex > size) {
                    pageText.setText(String.format(Locale.getDefault(), "%d/%d", (pageIndex - 1),
                            size));
                } else {
                    pageText.setText(String.format(Locale.getDefault(), "%d-%d/%d", (pageIndex - 1),
                            pageIndex, size));
                }
            }
        else
            pageText.setText(String.format(Locale.getDefault(), "%d/%d", pageIndex, size));
    }

    public void onReaderReady() {

    }

    /**
     * The max is set before the progress so the new position is not clamped by the old max. The
     * bar is shown afterwards.
     */
    public void setProgressRange(int max, int progress) {
        progressSeekBar.setMax(max);
        progressSeekBar.setProgress(progress);
        progressSeekBar.setVisibility(View.VISIBLE);
    }

    public void deselectMenu() {
        epubMenuButton.setSelected(false);
    }

    public void setBookmarked(boolean isBookmarked) {
        if (isBookmarked)
            bookmarkButton.setSelected(true);
        else
            bookmarkButton.setSelected(false);
    }

    /**
     * The base handler runs before the fast-click guard, so it sees every tap. The bookmark and
     * back buttons count only when a listener is set. A click that handleCommonClick returns true
     * for stops here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (ClickGuard.isFastClick()) {
            return;
        }

        // The bookmark and back buttons go to the reader.
        if (listener != null && (v.getId() == R.id.btn_viewer_bookmark || v.getId() == R.id.btn_viewer_back)) {
            if (v.getId() == R.id.btn_viewer_bookmark) ((ToolbarListener) listener).onBookmarkClicked();
            else ((ToolbarListener) listener).onExit();
            return;
        }

        if (handleCommonClick(v)) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_footer_night_mode:
            case R.id.color_a:
            case R.id.color_b:
            case R.id.color_c:
            case R.id.color_d:
            case R.id.color_e:
            case R.id.color_f:
                handleColorOrNightClick(v);
                break;

            case R.id.btn_prev_section:
                if (listener != null)
                    ((ToolbarListener) listener).onPrevSection();
                break;

            case R.id.btn_next_section:
                if (listener != null)
                    ((ToolbarListener) listener).onNextSection();
                break;

            case R.id.font_line_space_compact:
                applyLineSpacing(1);
                break;
            case R.id.font_line_space_moderate:
                applyLineSpacing(2);
                break;
            case R.id.font_line_space_loose:
                applyLineSpacing(3);
                break;
            case R.id.font_line_space_def:
                applyLineSpacing(4);
                break;

            case R.id.btn_footer_font_setting:
                toggleSettingBar();
                break;

            // While following the system, a tap switches to the custom level held by the
            // brightness bar. Otherwise it switches back to the system level.
            case R.id.btn_brightness_system:
                if (systemBrightnessIcon.isSelected()) {
                    applyBrightnessProgress(brightnessSeekBar);
                } else {
                    enableSystemBrightness();
                }
                break;

            case R.id.tv_font_zoom_out:
                decreaseFontSize();
                break;

            case R.id.tv_font_zoom_in:
                increaseFontSize();
                break;

            case R.id.tv_font_more:
                showFontPage(epubState);
                break;
            default:
                break;
        }
    }

    /**
     * Posted when a font is switched, for example from the font page. It is handled on the main
     * thread because it touches the label view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchFontEvent(FontSwitchEvent event) {
        updateFontDisplayName(event.getFontType());
    }

    /**
     * Unmarks the menu button only when the event reports the menu closed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchMenuStatusEvent(MenuStatusEvent event) {
        if (event.isMenuClosed())
            deselectMenu();
    }

    /**
     * A call from code, so the label refreshes but onProgressChanged2 is not called, because that
     * fires only when a drag stops.
     */
    public void setSeekProgress(int pageIndex) {
        progressSeekBar.setProgress(pageIndex);
    }

    /** Shows the toolbar when its bars are hidden, and hides it with its panels when they show. */
    public void toggleToolbar() {
        if ((headerBar != null && headerBar.getVisibility() == View.VISIBLE) || epubState.settingBarShown) {
            resetOverlays();
        } else {
            showOverlay();
        }
    }

    /** Shows the header and footer bars over the page. */
    public void showOverlay() {
        epubState.toolbarShown = true;
        toolbarVisible = true;
        restoreSettingBar();
    }

    /** The bookmark animation ended: whatever is left of it on the bookmark button stops. */
    public void resetBookmarkAnim() {
        if (bookmarkButton != null) bookmarkButton.clearAnimation();
    }

    /** Touches on the setting panel stay with it (its scrolling), not with the page below. */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getParent() != null) v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    @Override
    public void onDestroyView() {
        // Undoes both registrations made in onCreateView before the base class tears the view
        // down.
        unregisterBrightnessObserver();

        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Cleared so that loadChapterTitles stops reading the host after the fragment is detached.
        epubActivity = null;
        super.onDetach();
    }
}
