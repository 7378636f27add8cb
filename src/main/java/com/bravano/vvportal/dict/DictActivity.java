/*
 * Hosts the dictionary screen by keeping a main fragment in one container and swapping in search
 * and interpretation fragments in response to EventBus events. onCreate sets the layout, obtains
 * DictMainViewModel in this activity's scope, tints the system bars, adds the main fragment unless
 * one was restored, and then registers for events; onDestroy unregisters. A SearchEvent or
 * TitleClickEvent opens the search fragment, and a DictResultHolder opens the interpretation
 * fragment for either a hot word or a search result. Many inherited shelf hooks are empty here,
 * and the others return false or 0.
 */
package com.bravano.vvportal.dict;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.gyf.immersionbar.ImmersionBar;

import com.blankj.utilcode.util.FragmentUtils;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.activity.BaseShelfActivity;
import com.bravano.vvportal.dict.event.DictResultHolder;
import com.bravano.vvportal.dict.event.SearchEvent;
import com.bravano.vvportal.dict.event.TitleClickEvent;
import com.bravano.vvportal.dict.interpret.DictInterpretFragment;
import com.bravano.vvportal.dict.main.DictMainFragment;
import com.bravano.vvportal.dict.main.DictMainViewModel;
import com.bravano.vvportal.dict.main.data.entry.HotWord;
import com.bravano.vvportal.dict.search.DictSearchFragment;
import com.bravano.vvportal.dict.search.result.SearchResult;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.Channel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DictActivity extends BaseShelfActivity {

    /**
     * Tags for finding fragments already held by the manager; each is the simple name of its
     * fragment class, and the annotation has source retention only.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FragmentTags {
        String tagMain = DictMainFragment.class.getSimpleName();
        String tagSearch = DictSearchFragment.class.getSimpleName();
        String tagInterpret = DictInterpretFragment.class.getSimpleName();
    }

    @Override
    public boolean finishIfDuplicateLauncher() {
        return false;
    }

    @Override
    public boolean computeOrientation() {
        return false;
    }

    @Override
    protected void initOrientation() {

    }

    @Override
    protected void showErrorAndExit(int res) {

    }

    @Override
    public void closeDrawer() {

    }

    @Override
    protected void applyWindowFlags() {

    }

    @Override
    public void closeDetail() {

    }

    @Override
    protected void onBookRemoved(long bookId) {

    }

    @Override
    protected void openChapter(Channel channel, ChapterInfo chapterInfo, boolean resume) {

    }

    @Override
    public void refreshShelf(boolean isFromNet, boolean isTitleVisible, boolean toMainPage) {

    }

    @Override
    public void onPostInit() {

    }

    @Override
    protected void initViews() {
        // replaceFragment puts every fragment into this container and shows nothing while the
        // value is -1.
        purchaseContainerId = R.id.container_dict_act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dict);
        // Obtaining the view model through this activity ties its lifetime to the activity rather
        // than to one fragment.
        DictMainViewModel viewModel = new ViewModelProvider(this).get(DictMainViewModel.class);

        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true, R.color.dict_blue);
        immersionBar.init();

        FragmentManager fm = getSupportFragmentManager();
        // A restored fragment manager already holds the main fragment, and adding it again would
        // stack a duplicate; it is added without a back stack entry, so Back does not remove it.
        Fragment f = fm.findFragmentByTag(FragmentTags.tagMain);
        if (f == null)
            this.replaceFragment(fm, DictMainFragment.newInstance(), FragmentTags.tagMain, false);

        // Registered once the main fragment is in place; the matching unregister in onDestroy
        // keeps the bus from holding a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInterpretTitleClick(TitleClickEvent e) {
        // Reuses the search path with a null event, which openSearchFragment never reads.
        openSearchFragment(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openInterpretFragment(DictResultHolder holder) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(FragmentTags.tagInterpret);

        // Does nothing while an interpretation fragment is present, so repeated events open only
        // one.
        if (f == null) {
            SearchResult searchRes = holder.getSearchItem();

            int offsetXId, length;
            // A holder built from a hot word has no search result, so both values come from the
            // main item instead.
            if (searchRes == null) {
                HotWord item = holder.getMainItem();
                offsetXId = item.getOffsetXId();
                length = item.getEntryXId();

            } else {
                offsetXId = searchRes.getOffsetXId();
                length = searchRes.getLength();
            }

            // Added to the back stack, so Back returns to the previous fragment.
            this.replaceFragment(fm, DictInterpretFragment.newInstance(offsetXId, length),
                    FragmentTags.tagInterpret, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openSearchFragment(SearchEvent e) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(FragmentTags.tagSearch);
        // Skipped while a search fragment is already shown, which keeps the back stack free of
        // duplicates.
        if (f == null) {
            this.replaceFragment(fm, DictSearchFragment.newInstance(), FragmentTags.tagSearch, true);
        }
    }

    @Override
    public int getLoginState() {
        return 0;
    }

    protected void replaceFragment(FragmentManager fm, Fragment f, String tag, boolean addToStack) {
        // When purchaseContainerId is -1 the request is dropped; the same fade pair is used for
        // enter, exit, pop enter and pop exit.
        if (purchaseContainerId != -1)
            FragmentUtils.replace(fm, f, purchaseContainerId, tag,
                    addToStack, R.anim.alpha_in, R.anim.alpha_out, R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public void goBackMicroLib() {

    }

    @Override
    public void setMessageCount(int unRead) {

    }
}
