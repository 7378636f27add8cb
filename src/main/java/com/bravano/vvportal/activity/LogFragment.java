/*
 * Builds its view in code as a scroll view wrapping one text view, and listens on the event bus
 * only while that view exists.
 */
package com.bravano.vvportal.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bravano.vvportal.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A page that shows log lines as they are pushed to it ({@link LogEvent}), newest last. Nothing
 * in the app opens it or pushes lines yet; the event index lists it.
 */
public class LogFragment extends BaseFragment {

    private TextView logView;
    private ScrollView scrollView;

    /** One line for the log page. */
    public static class LogEvent {
        public final String text;

        public LogEvent(String text) {
            this.text = text;
        }
    }

    /**
     * Left empty: this page needs nothing from its context.
     */
    @Override
    protected void onAttachContext(Context context) {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        scrollView = new ScrollView(context);
        logView = new TextView(context);
        scrollView.addView(logView);
        // Registered here and unregistered in onDestroyView, so onLogPush only runs while logView
        // and scrollView exist.
        EventBus.getDefault().register(this);
        return scrollView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogPush(LogEvent event) {
        // Lines are appended and never trimmed, so the text grows for as long as the view lives.
        logView.append(event.text);
        logView.append("\n");
        // Posted so that the scroll runs after the appended text is laid out; scrolling at once
        // could stop short of the new line.
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
    }
}
