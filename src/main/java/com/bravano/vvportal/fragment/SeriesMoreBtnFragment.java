/*
 * Shows one channel's books in a list, with a title bar and a swipe layer. onCreate reads the
 * channel and course flag from the arguments. onCreateView binds the views, sets the title and
 * back action, and fills the list from the first chapter's books. Swipes show or remove the media
 * control fragment when the host is a BookStoreActivity and do nothing otherwise.
 */
package com.bravano.vvportal.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.callback.FragmentCallback;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.commontitlebar.TitleBarListener;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.module.series.adapter.SeriesBookAdapter;

import java.util.ArrayList;
import java.util.List;

public class SeriesMoreBtnFragment extends BaseFragment {

    private BaseAppActivity activity;
    private FragmentCallback presenter;
    private SeriesBookAdapter adapter;

    /**
     * Passed on to the adapter together with the channel and its books.
     */
    private boolean isCourse;
    private Channel channel;

    private Unbinder unbinder;

    @BindView(R.id.rv_special_more)
    RecyclerView rv;

    @BindView(R.id.stb_special_more)
    SuperTitleBar stb;

    @BindView(R.id.touch_layer_special_more)
    TouchHelperView mTouchLayer;

    private void setupTitleBar() {
        stb.setTitle(channel.title);
        stb.setTitleClickListener(new TitleBarListener() {
            @Override
            public void onReturnClick() {
                presenter.goBack();
            }
        });
    }

    private void setupTouchLayer() {
        mTouchLayer.setCallback(new TouchHelperView.SwipeListener() {
            @Override
            public void onSwipeDown() {
                // The host is typed only as BaseAppActivity, so the media control is reached only
                // when it is a BookStoreActivity.
                if(activity instanceof BookStoreActivity) {
                    ((BookStoreActivity) activity).showMediaCtlFragment();
                }
            }

            @Override
            public void onSwipeUp() {
                if(activity instanceof BookStoreActivity) {
                    ((BookStoreActivity) activity).removeMediaCtlFragment();
                }
            }
        });
    }

    private void setupList() {
        setupTitleBar();
        setupTouchLayer();
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        // If there are no chapters, the first chapter is null, or it holds no books, no adapter is
        // set and the list stays empty. Later chapters are never shown.
        List<ChapterInfo> flatList = channel.chapters;
        if (flatList != null && !flatList.isEmpty()) {
            ChapterInfo chapterInfo = flatList.get(0);
            if (chapterInfo != null) {
                ArrayList<Book> bookList = chapterInfo.books;
                if (bookList != null && !bookList.isEmpty()) {
                    adapter = new SeriesBookAdapter(activity, true, isCourse, channel, chapterInfo.books);
                    rv.setAdapter(adapter);
                }
            }
        }
    }

    /**
     * Arguments go into the bundle so the channel and flag survive recreation; onCreate reads them
     * back.
     */
    public static SeriesMoreBtnFragment newInstance(long tag, Channel channel, boolean isCourse) {
        SeriesMoreBtnFragment fragment = new SeriesMoreBtnFragment();
        Bundle args = new Bundle();
        args.putLong("KEY_TAG", tag);
        args.putSerializable("KEY_CHANNEL", channel);
        args.putBoolean("KEY_IS_COURSE", isCourse);
        fragment.setArguments(args);
        return fragment;
    }

    private void readArguments(Bundle saved) {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_special_more, container, false);
        unbinder = ButterKnife.bind(this, view);
        setupList();
        // Consumes every touch on the root, so touches are not passed on to views behind this
        // page.
        view.setOnTouchListener((v, event) -> true);
        return view;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a BaseAppActivity that also implements FragmentCallback, or one of the
        // casts fails.
        activity = (BaseAppActivity) getActivity();
        presenter = (FragmentCallback) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(savedInstanceState);

        // The arguments come from newInstance. setupList later reads channel.title, so KEY_CHANNEL
        // must hold a channel.
        Bundle bData = getArguments();
        String tag = SeriesMoreBtnFragment.class.getSimpleName() + bData.getLong("KEY_TAG");
        channel = (Channel) bData.getSerializable("KEY_CHANNEL");
        isCourse = bData.getBoolean("KEY_IS_COURSE", false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        // Cleared here, so the swipe callbacks find no BookStoreActivity after detaching.
        activity = null;
        super.onDetach();
    }
}
