/*
 * Shows the current user's favorite items for the activity's book in a list and keeps that list
 * through recreation. On first creation it loads favorites off the main thread and hands them to
 * the SearchResultAdapter. On recreation it reads the list back from the activity's
 * ShelfDataFragment, where onSaveInstanceState stored it. It relies on onAttachContext setting the
 * activity before onCreateView, listens for favorite-state events while its view exists, and
 * forwards the title bar's return tap to the callback set by setFavoriteCallback.
 */
package com.bravano.vvportal.microlib.favorite;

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
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.callback.FragmentCallback;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.fragment.data.ShelfDataFragment;
import com.bravano.vvportal.fragment.loader.BaseFragment;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.microlib.persistence.FavoriteLoader;
import com.bravano.vvportal.microlib.event.MicroLibFavEvent;
import com.bravano.vvportal.microlib.model.MicroLibCategory;
import com.bravano.vvportal.microlib.search.SearchResultAdapter;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoriteFragment extends BaseFragment {

    @BindView(R.id.pft_favorite)
    public PopupFragmentTitle pft;

    @BindView(R.id.rv_favorite)
    public RecyclerView rv;

    private SearchResultAdapter adapter;
    private LinearLayoutManager layoutManager;

    private List<MicroLibCategory> items;

    private CompositeDisposable disposables;

    private Unbinder unbinder;
    private MicroLibActivity activity;
    private String uniqueTag;
    private FragmentCallback callback;

    public static FavoriteFragment newInstance() {
        return new FavoriteFragment();
    }

    // After recreation the items come back from the data fragment; on a fresh start it is cleared.
    private void restoreState(Bundle savedInstanceState) {
        ShelfDataFragment sdf = activity.getShelfDataFragment();

        if (savedInstanceState != null) {
            items = null;
            if (sdf != null) {
                items = sdf.getMessages();
            }
        } else {
            if (sdf != null) {
                sdf.setMessages(null);
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        restoreState(savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        // Returning true consumes every touch on the root, so taps on empty parts of this page do
        // not reach views underneath it.
        rootView.setOnTouchListener((v, event) -> true);

        unbinder = ButterKnife.bind(this, rootView);

        setupViews();

        // Paired with the unregister in onDestroyView, so events arrive only while the view and
        // its adapter exist.
        EventBus.getDefault().register(this);

        // Only a fresh start queries storage; a recreated fragment already got its items from
        // restoreState, and setupViews passed them to the adapter.
        if (savedInstanceState == null) {
            loadFavorites();
        }

        return rootView;
    }

    private void setupViews() {
        rv.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        rv.setLayoutManager(layoutManager);
        // items is null on a fresh start, and the list is filled later through showFavorites.
        adapter = new SearchResultAdapter(getActivity(), items, true, false, false, "TAG_FAV");
        adapter.setSearchParams(activity.bookId, activity.bookIdentifier);
        rv.setAdapter(adapter);

        pft.setHighlightStyle(activity instanceof MicroLibActivity, activity.getThemeColor());
        pft.setPTFReturnCallback(() -> {
            if (callback != null) {
                callback.onReturnClick();
            }
        });
    }

    public void setFavoriteCallback(FragmentCallback backListener) {
        this.callback = backListener;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The cast requires the host to be a MicroLibActivity. restoreState, setupViews,
        // loadFavorites and onSaveInstanceState all read bookId, bookIdentifier or the data
        // fragment from it.
        this.activity = (MicroLibActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timestamp gives each instance its own tag, and onDestroy cancels application
        // requests filed under it.
        uniqueTag = FavoriteFragment.class.getSimpleName() + System.currentTimeMillis();
        disposables = new CompositeDisposable();
    }

    // Keeps the shown items in the data fragment so they survive recreation.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ShelfDataFragment sdf = activity.getShelfDataFragment();
        if (sdf != null && adapter != null) {
            sdf.setMessages(adapter.getItems());
        }
    }

    @Override
    public void onDestroy() {
        BaseApplication.instance.cancelRequestByTag(uniqueTag);
        // Clearing disposes the pending load, so showFavorites is not called on a destroyed
        // fragment.
        disposables.clear();
        super.onDestroy();
    }

    private void loadFavorites() {
        // Reads favorites for the activity's book and the logged-in user on an io thread, then
        // delivers the list to showFavorites on the main thread. An error is only logged, and the
        // list stays as it was. The subscription is held in disposables so onDestroy can cancel
        // it.
        disposables.add(
                Single
                        .create((SingleOnSubscribe<List<MicroLibCategory>>) emitter ->
                                emitter.onSuccess(FavoriteLoader.getInstance().getFavorites(activity.bookId, activity.bookIdentifier, BaseApplication.instance.userInfo.id)))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showFavorites, LogFiles::logError)
        );
    }

    private void showFavorites(List<MicroLibCategory> list) {
        adapter.setItems(list, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemFavEvent(MicroLibFavEvent ev) {
        // Delivered on the main thread, so the adapter can change its rows directly.
        adapter.updateFavoriteState(ev);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment holds no activity after detaching; onAttachContext sets it again
        // on the next attach.
        activity = null;
        super.onDetach();
    }
}
