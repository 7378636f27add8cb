/*
 * Full-screen ad screen that shows a welcome image, loads the ad described by the intent's
 * "KEY_DATA" extra, and closes itself when the load fails, the skip button is tapped, the ad is
 * tapped, or a countdown runs out. The tap handler and the countdown are set up only after the
 * background image has loaded. Every exit goes through onSkipClick and then dismissAd, and
 * onDestroy cancels the countdown.
 */
package com.bravano.vvportal.fragment.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ForegroundTrackingActivity;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.profile.UserProfile;
import com.bravano.vvportal.util.ClickGuard;

public class AppAdActivity extends ForegroundTrackingActivity {
    @BindView(R.id.btn_ad_skip)
    TextView btnSkip;
    @BindView(R.id.group_ad_logo_def)
    View groupLogoDef;
    @BindView(R.id.group_ad_logo)
    View groupLogo;
    @BindView(R.id.iv_ad_logo)
    ImageView ivLogo;
    @BindView(R.id.iv_ad_bg)
    ImageView ivBg;
    @BindView(R.id.iv_ad_logo_def)
    ImageView ivLogoDef;
    @BindView(R.id.iv_wel)
    ImageView ivWel;

    /**
     * Read once in onCreate; when it is null nothing is loaded and no countdown starts.
     */
    private UserProfile.Attachment adInfo;
    private ValueAnimator skipCountdown;

    /**
     * Back is ignored, so the screen can only be left through the skip button, an ad tap, a failed
     * load or the countdown.
     */
    @Override
    public void onBackPressed() {
        // 不允许返回键
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_app_ad);

        ButterKnife.bind(this);

        Intent intent = getIntent();
        adInfo = (UserProfile.Attachment) intent.getSerializableExtra("KEY_DATA");

        // The welcome image stays on top until onResourceReady hides it.
        ClickGuard.loadWelcomeImage(ivWel);

        loadAdImage();
    }

    private void loadAdImage() {
        if (adInfo != null) {
            // Preview ads show a logo: the remote one when mimeType is non-empty, otherwise the
            // default group with the launcher icon. Non-preview ads hide the logo group entirely.
            if (adInfo.isPreview()) {
                if (!TextUtils.isEmpty(adInfo.mimeType)) {
                    final String imgUrl = ImageHelper.getAdvertisementImageUrl(adInfo.mimeType);
                    ImageLoader.with(this).load(imgUrl).into(ivLogo);

                    groupLogoDef.setVisibility(View.GONE);
                    ivLogo.setVisibility(View.VISIBLE);
                } else {
                    ivLogo.setVisibility(View.GONE);
                    groupLogoDef.setVisibility(View.VISIBLE);
                    ivLogoDef.setImageResource(R.mipmap.ic_launcher);
                }
                groupLogo.setVisibility(View.VISIBLE);
            } else {
                groupLogo.setVisibility(View.GONE);
            }

            String url = ImageHelper.getGroupAdImageUrl(adInfo);
            final String imgUrl = ImageHelper.getAdvertisementImageUrl(url);

            ImageLoader.with(this).load(imgUrl).listener(
                    new RequestListener<Drawable>() {
                        // A failed background load closes the screen at once; returning false
                        // keeps Glide's normal failure handling.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                            onSkipClick();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            ivWel.setVisibility(View.GONE);
                            initAdClick();
                            return false;
                        }
                    }
            ).into(ivBg);
        }
    }

    private void initAdClick() {
        ivBg.setOnClickListener(v -> {
            // Taps do nothing for non-downloadable ads, for rapid repeats, or when fileName is
            // empty.
            if (!adInfo.isDownloadable()) return;

            if (ClickGuard.isFastClick()) return;

            if (!TextUtils.isEmpty(adInfo.fileName)) {
                final String scheme = getString(R.string.app_scheme);
                if (adInfo.fileName.startsWith(scheme)
                        || adInfo.fileName.startsWith("http://")
                        || adInfo.fileName.startsWith("https://")) {
                    BaseApplication.instance.progressDialog = new TitledValue(true, adInfo.fileName);
                } else {
                    BaseApplication.instance.progressDialog = new TitledValue(false, adInfo.fileName);
                }
                onSkipClick();
            }
        });

        startSkipCountdown();
    }

    private void startSkipCountdown() {
        // adInfo.size is the countdown length in seconds; the int cast drops any fraction.
        int duration = (int) adInfo.size;
        skipCountdown = ValueAnimator.ofFloat(duration, 0);
        skipCountdown.addUpdateListener(animation -> {
            // Ceil keeps the label on the upper whole second: for 5 seconds, 4.2 shows 5 and 0.3
            // shows 1, so 0 appears only on the final frame, which closes the screen.
            int value = (int) Math.ceil((float) animation.getAnimatedValue());
            btnSkip.setText(getString(R.string.ad_skip_timer, value));
            if (value == 0) {
                onSkipClick();
            }
        });
        skipCountdown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                btnSkip.setVisibility(adInfo.isVisible() ? View.VISIBLE : View.GONE);
            }
        });
        skipCountdown.setInterpolator(new LinearInterpolator());
        // Seconds to milliseconds, e.g. 5 becomes 5000, and the linear interpolator makes the
        // label drop one step per second.
        skipCountdown.setDuration(duration * 1000).start();
    }

    @OnClick(R.id.btn_ad_skip)
    public void onSkipClick() {
        dismissAd();
    }

    private void dismissAd() {
        startedFromExternal = false;
        finish();
    }

    @Override
    public void onDestroy() {
        // The animator exists only if the ad loaded; cancelling it stops further updates after
        // destruction.
        if (skipCountdown != null) {
            skipCountdown.cancel();
        }

        startedFromExternal = false;

        super.onDestroy();
    }
}
