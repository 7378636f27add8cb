/*
 * Builds and drives the top toolbar of the book viewer on top of the shared toolbar base class.
 * onCreateView reads page-turning flags and the shared ViewerState from the hosting BookActivity,
 * binds the views, and then runs setupViews to restore state and wire the buttons. While the
 * fragment is started, EventBus events toggle the question-check button and block it during page
 * scrolls. Music and background-music buttons show, select and animate according to the mode the
 * activity passes in. Clicks the base class does not handle go on to the activity as the
 * media-control listener.
 */
package com.bravano.vvportal.viewer.pdf.toolbar;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.browser.ServiceLauncher;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.reader.base.BaseToolBarFragment;
import com.bravano.vvportal.reader.base.ViewerConfig;
import com.bravano.vvportal.reader.page.QuestionCheckUtil;
import com.bravano.vvportal.reader.pdf.event.PageScrollEvent;
import com.bravano.vvportal.reader.pdf.event.QuestionCheckEvent;
import com.bravano.vvportal.reader.core.menu.ViewerMenuFragment;
import com.bravano.vvportal.reader.book.state.ViewerState;
import com.bravano.vvportal.search.view.ViewerSearchFragment;
import com.bravano.vvportal.bookopen.AlertDialogHelper;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookToolBarFragment extends BaseToolBarFragment {
    private boolean showLinkButton;
    /**
     * Vertical slide distance for the background-music button when the toolbar is open; loaded
     * from a dimension resource in loadSavedState.
     */
    private float headerBarHeight;

    /**
     * Endless 12-second linear spin of the background-music button, created in onViewCreated and
     * started or cancelled by toggleBgmRotation.
     */
    public ObjectAnimator bgmAnimator;
    private ViewerState viewerState;

    /**
     * Rotation read from the saved bundle, or 0 when there is none.
     */
    private float savedRotation;

    private Unbinder unbinder;

    @BindView(R.id.btn_toolbar_pdf_download)
    public ImageButton btnPdfDownload;

    @BindView(R.id.btn_toolbar_question_check)
    public ImageButton btnQuestionCheck;
    public ImageButton btnPageImageMusic, btnPageLinkMusic, btnPageBgm;

    /**
     * Copied from the activity in onCreateView; passed to QuestionCheckUtil and used to pick the
     * page indicator format.
     */
    private boolean pageCountEnabled, pageCountHidden;

    private void setMediaControlListener(BaseToolBarFragment.MediaControlListener listener) {
        this.listener = listener;
    }

    public static BookToolBarFragment newInstance() {
        return new BookToolBarFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscriptions are live only between onStart and onStop, so page-scroll and
        // question-check events are ignored while the fragment is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewer_fragment_tool_bar, container, false);
        // Binds btnPdfDownload and btnQuestionCheck and their click handlers; onDestroyView
        // releases this binding.
        unbinder = ButterKnife.bind(this, view);
        pageCountEnabled = ((BookActivity) activity).supportsUpDownTurning;
        pageCountHidden = ((BookActivity) activity).isCoverSinglePage;
        viewerState = ((BookActivity) activity).bookState;
        // The base class reads the same state object through baseToolBarState, so both share one
        // ViewerState.
        baseToolBarState = viewerState;
        onViewCreated(view);
        setupViews(savedInstanceState);
        return view;
    }

    private void setupViews(Bundle savedInstanceState) {
        // Must run before updateBgmTranslation, which uses headerBarHeight loaded here.
        loadSavedState(savedInstanceState);
        restoreState(savedInstanceState);
        initToolBar();
        updatePdfDownloadVisibility();
        updateBgmTranslation();
        initViewerState();
        setClickListeners();
        ViewUtils.applyBookId(toolBarLayout, viewerState.bookId);
        updatePageIndicator();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    @OnClick(R.id.btn_toolbar_pdf_download)
    public void onPDFDownloadClick() {
        // Without a network connection the activity shows its feature-unavailable message instead
        // of opening the download URL.
        if (NetworkUtils.isNetworkAvailable()) {
            ServiceLauncher.openExternalUrl((Context) activity, viewerState.pdfDownloadUrl);
        } else {
            activity.showFeatureUnavailable();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPDFPagerScrollStateChange(PageScrollEvent event) {
        // The question-check button stops taking taps while the pager scrolls and takes them again
        // when scrolling ends.
        if (event.scrolling) {
            btnQuestionCheck.setClickable(false);
        } else {
            btnQuestionCheck.setClickable(true);
        }
    }

    @OnClick(R.id.btn_toolbar_question_check)
    public void onQuestionCheckClick(ImageButton btn) {
        // The new checked state is the opposite of the current selection: an unselected button
        // becomes checked.
        boolean checked = !btn.isSelected();

        if (btn.isSelected()) btn.setSelected(false);
        else btn.setSelected(true);

        // Both page-count flags go along so QuestionCheckUtil gets the same page layout that the
        // indicator uses.
        QuestionCheckUtil.setQuestionChecked(pageCountEnabled, pageCountHidden, viewerState, checked);
    }

    @Override
    protected void showPageMenu() {
        AlertDialogHelper.showPageMenu(activity.getSupportFragmentManager(),
                viewerState.bookId,
                viewerState.currentPage,
                viewerState.bookType);
    }

    /**
     * Page indicator text. With counting disabled or hidden it shows "current/total". In spread
     * mode, a left page of 0 shows only the right page, for example "1/20". A right page past the
     * total shows only the left page, for example "20/20". Otherwise it shows a range such as
     * "4-5/20". Outside spread mode the range form can still appear when secondPage is within the
     * total.
     */
    public void updatePageIndicator() {
        int left = viewerState.currentPage;
        int right = viewerState.secondPage;

        if (!pageCountEnabled || pageCountHidden) {
            pageIndicator.setText(String.format("%d/%d",
                    viewerState.currentPage,
                    viewerState.pageCount));

            return;
        }

        if (viewerState.isSpreadMode) {
            if (left == 0) {
                pageIndicator.setText(String.format("%d/%d",
                        right,
                        viewerState.pageCount));
            } else if (right > viewerState.pageCount) {
                pageIndicator.setText(String.format("%d/%d",
                        left,
                        viewerState.pageCount));
            } else {
                pageIndicator.setText(String.format("%d-%d/%d",
                        left,
                        right,
                        viewerState.pageCount));
            }
        } else {
            if (right > viewerState.pageCount) {
                pageIndicator.setText(String.format("%d/%d",
                        left,
                        viewerState.pageCount));
            } else {
                pageIndicator.setText(String.format("%d-%d/%d",
                        left,
                        right,
                        viewerState.pageCount));
            }
        }
    }

    @Override
    protected void showViewerMenu() {
        FragmentManager fm = activity.getSupportFragmentManager();
        // An existing menu fragment is found by its tag and shown again, so repeated taps do not
        // create a second instance.
        ViewerMenuFragment viewerMenuFragment = (ViewerMenuFragment) fm.findFragmentByTag("tag_frag_viewer_menu");
        if (viewerMenuFragment == null) viewerMenuFragment = ViewerMenuFragment.newInstance();
        viewerMenuFragment.show(fm, "tag_frag_viewer_menu");
        // The menu button stays selected until deselectMenuButton is called.
        btnViewerMenu.setSelected(true);
    }

    @Override
    protected void showViewerSearch() {
        // The flag is set before the transaction so the shared state already reports search as
        // open.
        viewerState.searchVisible = true;

        FragmentManager fm = activity.getSupportFragmentManager();
        ViewerSearchFragment viewerSearchFragment = (ViewerSearchFragment) fm.findFragmentByTag("tag_frag_viewer_search");

        FragmentTransaction transaction = fm.beginTransaction();
        // The search fragment is added to the toolbar container only the first time; later calls
        // just show the existing one.
        if (viewerSearchFragment == null) {
            viewerSearchFragment = ViewerSearchFragment.newInstance();
            transaction.add(R.id.rl_tool_bar, viewerSearchFragment, "tag_frag_viewer_search");
        }
        transaction.show(viewerSearchFragment);
        transaction.commit();
    }

    @Override
    protected boolean canShowToolbar() {
        return !ViewerConfig.isToolbarLocked;
    }

    @Override
    protected void setClickListeners() {
        super.setClickListeners();

        btnPageImageMusic.setOnClickListener(this);
        btnPageLinkMusic.setOnClickListener(this);
        btnPageBgm.setOnClickListener(this);

        // Clicks that handleButtonClick does not consume are forwarded to the hosting
        // BookActivity.
        setMediaControlListener((BookActivity)activity);
    }

    /**
     * True shows the image-music button and hides the link button. False hides the image button
     * and shows the link button only when showLinkButton is set, so setShowLinkButton must be
     * called first.
     */
    public void setMusicButtonsVisible(boolean shouldShow) {
        if (shouldShow) {
            btnPageImageMusic.setVisibility(View.VISIBLE);
        } else {
            btnPageImageMusic.setVisibility(View.INVISIBLE);
            if (showLinkButton) {
                btnPageLinkMusic.setVisibility(View.VISIBLE);
                return;
            }
        }
        btnPageLinkMusic.setVisibility(View.INVISIBLE);
    }

    public void setShowLinkButton(boolean showLinkButton) {
        this.showLinkButton = showLinkButton;
    }

    @Override
    protected void showBgmButton() {
        super.showBgmButton();
        // Slides the button down by headerBarHeight over 200 ms; hideBgmButton slides it back to
        // 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(btnPageBgm, "translationY", headerBarHeight);
        animator.setDuration(200L);
        animator.start();
    }

    @Override
    protected void hideBgmButton() {
        super.hideBgmButton();
        ObjectAnimator animator = ObjectAnimator.ofFloat(btnPageBgm, "translationY", 0);
        animator.setDuration(200L);
        animator.start();
    }

    public void setMusicMode(int musicMode) {
        // Spin state is updated first, from mediaPaused and the button's visibility, before any
        // music button changes.
        toggleBgmRotation();
        switch (musicMode) {
            case 0:
                setMusicButtonsVisible(false);
                break;
            case 1:
                setMusicButtonsVisible(true);
                break;
            // Mode 2 selects the link button and returns before the deselect below; modes 0, 1 and
            // 3 clear it. Any other value changes only the spin.
            case 2:
                setMusicButtonsVisible(false);
                btnPageLinkMusic.setSelected(true);
                return;
            case 3:
                setMusicButtonsVisible(false);
                break;
            default:
                return;
        }
        btnPageLinkMusic.setSelected(false);
    }

    public void setQuestionCheckState(int currentPage, boolean doShowQuestionCheckButton, boolean isThisPageQuestionChecked) {
        // Updates for pages other than the current one are ignored. When hidden the button is
        // GONE, and its selection is left as it was.
        if (currentPage == viewerState.currentPage) {
            if (doShowQuestionCheckButton) {
                btnQuestionCheck.setVisibility(View.VISIBLE);
                btnQuestionCheck.setSelected(isThisPageQuestionChecked);
                btnQuestionCheck.setClickable(true);
            } else {
                btnQuestionCheck.setVisibility(View.GONE);
            }
        }
    }

    public void deselectMenuButton() {
        btnViewerMenu.setSelected(false);
    }

    public void closeViewerSearch() {
        FragmentManager fm = activity.getSupportFragmentManager();
        ViewerSearchFragment viewerSearchFragment = (ViewerSearchFragment) fm.findFragmentByTag("tag_frag_viewer_search");
        if (viewerSearchFragment != null) {
            viewerSearchFragment.closeSearch();
        }
    }

    public void hideSideButtons() {
        btnSideLeft.setVisibility(View.GONE);
        btnSideRight.setVisibility(View.GONE);
    }

    public void setBgmVisible(boolean visible) {
        btnPageBgm.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // super.onClick runs before the fast-click check, so the base class sees every click; only
        // the handling below is skipped.
        if (ClickGuard.isFastClick()) {
            return;
        }

        if (!handleButtonClick(v)) {
            // Clicks the base class did not handle go to the media-control listener.
            listener.onMediaControlButtonClicked(v);
        }
    }

    private void updatePdfDownloadVisibility() {
        if (baseToolBarState.isDownloadAllowed()) {
            btnPdfDownload.setVisibility(View.VISIBLE);
        } else {
            btnPdfDownload.setVisibility(View.GONE);
        }
    }

    private void updateBgmTranslation() {
        // Sets the same position that showBgmButton or hideBgmButton would animate to, here with
        // no animation, to match whether the toolbar is open.
        if (baseToolBarState.toolBarOpen) {
            btnPageBgm.setTranslationY(headerBarHeight);
        } else {
            btnPageBgm.setTranslationY(0);
        }
    }

    private void loadSavedState(Bundle savedInstanceState) {
        headerBarHeight = getResources().getDimension(R.dimen.viewer_header_bar_height);

        if (savedInstanceState != null) {
            savedRotation = savedInstanceState.getFloat("key_anim_rotation", 0);
        } else {
            savedRotation = 0;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Skipped when the button has not been looked up yet; otherwise its current rotation is
        // kept under "key_anim_rotation".
        if (btnPageBgm != null) {
            outState.putFloat("key_anim_rotation", btnPageBgm.getRotation());
        }
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);

        btnPageImageMusic = view.findViewById(R.id.btn_page_image_music);
        btnPageLinkMusic = view.findViewById(R.id.btn_page_link_music);

        btnPageBgm = view.findViewById(R.id.btn_page_bgm);
        // The button starts at savedRotation, and the spin runs from that angle to 360 degrees.
        btnPageBgm.setRotation(savedRotation);

        bgmAnimator = ObjectAnimator.ofFloat(btnPageBgm, "rotation", savedRotation, 360f);
        bgmAnimator.setDuration(12000);
        bgmAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        bgmAnimator.setInterpolator(new LinearInterpolator());
    }

    private void toggleBgmRotation() {
        // The spin stops when media is paused or the button is not visible. Otherwise a stopped
        // animator restarts from the button's current angle, for example 90 to 450 degrees, so it
        // resumes without a jump back to 0.
        if (viewerState.mediaPaused || btnPageBgm.getVisibility() != View.VISIBLE) {
            bgmAnimator.cancel();
        } else {
            // restart animation
            if (!bgmAnimator.isStarted()) {
                float currentRotation = btnPageBgm.getRotation();
                bgmAnimator.setFloatValues(currentRotation, currentRotation + 360f);
                bgmAnimator.start();
            }
        }
    }

    public void setAutoPlaySelected(boolean selected) {
        if (selected) {
            btnAutoPlay.setSelected(true);
        } else {
            btnAutoPlay.setSelected(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the two bound buttons and their click listeners; a second unbind throws
        // IllegalStateException.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setBtnQuestionCheckVisibility(QuestionCheckEvent e) {
        // Forwards the event's page, visibility and selection so that only the current page's
        // state reaches the button.
        setQuestionCheckState(e.page, e.visible, e.selected);
    }
}
