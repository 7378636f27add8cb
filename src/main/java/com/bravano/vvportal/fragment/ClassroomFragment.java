/*
 * onCreateView builds the list, registers on EventBus and starts a load. The load maps the server
 * answer to ClassroomInfo objects on an io thread, then posts them as an ItemsHolder event that
 * this fragment's own subscriber turns into the shown list. classrooms is the adapter's backing
 * list and is changed only on the main thread, each time followed by notifyDataSetChanged. Both
 * the subscriptions and the EventBus registration end in onDestroyView, so a load still running at
 * that point delivers nothing to this page.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.download.task.DownloadRequest;
import com.bravano.vvportal.holder.ItemsHolder;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.ClassroomInfo;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.JsonModels;
import com.bravano.vvportal.network.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The personal centre's "my classrooms" page: the classrooms the user joined, read from the server, each with
 * the books it studies. It reloads when a course page opened from it is closed (their progress changed).
 */
public class ClassroomFragment extends BaseFragment {
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never replaced.
     */
    private final List<ClassroomInfo> classrooms = new ArrayList<>();
    /**
     * Collects every load's subscription so all of them can be cleared together with the view.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private ClassroomAdapter adapter;
    private View emptyView;
    /**
     * Set on attach; the cast fails if the host is not a BaseAppActivity.
     */
    private BaseAppActivity activity;

    public static ClassroomFragment newInstance() {
        return new ClassroomFragment();
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (BaseAppActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classroom, container, false);
        PopupFragmentTitle title = view.findViewById(R.id.pft_classroom);
        title.setTitle(R.string.ui2_classroom_title);
        // The title's back arrow removes this fragment.
        title.setPTFReturnCallback(this::close);
        emptyView = view.findViewById(R.id.tv_classroom_empty);
        RecyclerView list = view.findViewById(R.id.rv_classroom);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ClassroomAdapter(classrooms);
        list.setAdapter(adapter);
        // Taps on the page must not reach the personal centre under it.
        view.setOnTouchListener((v, event) -> true);
        // Registered before the first load, so the ItemsHolder that the load posts later has a
        // subscriber.
        EventBus.getDefault().register(this);
        loadClassrooms();
        return view;
    }

    private void close() {
        // Allowing state loss lets the page close even after the activity has saved its state.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /** The list is parsed off the main thread and handed back as ItemsHolder. */
    private void loadClassrooms() {
        // When offline, the user is told and the list is emptied, so no old classrooms stay on
        // screen.
        if (!NetworkUtils.isNetworkAvailable()) {
            activity.showFeatureUnavailable();
            showClassrooms(null);
            return;
        }
        // Every call adds its own subscription. If a reload starts before the previous one
        // finishes, both answers arrive and the one that arrives last wins.
        disposables.add(NetworkUtils.getClassroomList()
                .map(answer -> JsonModels.readList(ClassroomInfo.class, ActionLogger.bodyList(answer.first)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> EventBus.getDefault().post(new ItemsHolder(list)), error -> {
                    // On any failure the error is logged, shown to the user, and the list is
                    // emptied.
                    LogFiles.logError(error);
                    activity.showNetworkError();
                    showClassrooms(null);
                }));
    }

    private void showClassrooms(List<ClassroomInfo> list) {
        // A null list means no data: the list ends up empty and the empty text shows.
        classrooms.clear();
        if (list != null) {
            classrooms.addAll(list);
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(classrooms.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClassroomDataEvent(ItemsHolder holder) {
        // Any ItemsHolder on the bus replaces the list, including ones this fragment did not post.
        showClassrooms(holder.items);
    }

    /** A course page was closed: the progress of the classroom's books may have changed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHighlight(DownloadRequest request) {
        // Reloads the whole list from the server; the event's content is not read.
        loadClassrooms();
    }

    @Override
    public void onDestroyView() {
        // Unregistering and disposing come before super, so no event or answer reaches the view
        // after it is gone.
        EventBus.getDefault().unregister(this);
        disposables.clear();
        super.onDestroyView();
    }
}
