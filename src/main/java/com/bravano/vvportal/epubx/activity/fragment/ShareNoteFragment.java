/*
 * Share sheet for a note. newInstance packs an automatic note and a user note into arguments, and
 * onCreateView binds the layout and copies both strings into public fields. Each button then posts
 * an EventBus event: the friend and life buttons post events carrying both strings, and cancel
 * posts ShareCancelEvent(true).
 */
package com.bravano.vvportal.epubx.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import org.greenrobot.eventbus.EventBus;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.epub.event.ShareCancelEvent;
import com.bravano.vvportal.epub.event.ShareFriendEvent;
import com.bravano.vvportal.epub.event.ShareLifeEvent;

public class ShareNoteFragment extends BaseFragment {

    /**
     * Filled only in onCreateView, so both are null until the view exists.
     */
    public String autoNote;
    public String userNote;

    /**
     * Either string may be null; Bundle stores it and returns null for that key.
     */
    public static ShareNoteFragment newInstance(String autoNote, String userNote) {
        Bundle args = new Bundle();
        args.putString("AUTO_NOTE_VALUE", autoNote);
        args.putString("USER_NOTE_VALUE", userNote);

        ShareNoteFragment fragment = new ShareNoteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set for each view in onCreateView and unbound in onDestroyView.
     */
    private Unbinder unbinder;

    @Override
    protected void onAttachContext(Context context) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_note_share, container, false);
        unbinder = ButterKnife.bind(this, v);
        // Assumes arguments were set via newInstance. Otherwise getArguments() gives null and this line
        // throws.
        Bundle b = getArguments();
        autoNote = b.getString("AUTO_NOTE_VALUE");
        userNote = b.getString("USER_NOTE_VALUE");
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @OnClick(R.id.iv_viewer_note_share_weixin_friend)
    public void shareNoteInFriend() {
        // Reads autoNote and userNote at click time, so any later assignment to the public fields
        // is what gets posted.
        EventBus.getDefault().post(new ShareFriendEvent(autoNote, userNote));
    }

    @OnClick(R.id.iv_viewer_note_share_weixin_life)
    public void shareNoteInLife() {
        EventBus.getDefault().post(new ShareLifeEvent(autoNote, userNote));
    }

    @OnClick(R.id.tv_note_share_cancel)
    public void cancelShare() {
        EventBus.getDefault().post(new ShareCancelEvent(true));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Removes the button listeners set by the binding before the view is torn down.
        unbinder.unbind();
        super.onDestroyView();
    }
}
