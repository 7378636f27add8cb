/*
 * Shows a bottom panel of payment options for a book and pays for the chosen one. newInstance
 * packs the book, the lesson list and the current lesson into arguments, and onCreate reads them
 * and picks the starting option. setupList builds the rows, marks that option selected and sets a
 * coloured title. A row click either updates payType, the selection and the title, or opens the
 * lesson-select child fragment for option 3. The pay button then acts on payType, and a click
 * outside the panel asks the activity to dismiss it.
 */
package com.bravano.vvportal.goods;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.goods.model.GoodsPayItem;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.util.FragmentUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodsPayFragment extends BaseFragment {
    private Book payInfo;
    /**
     * The lesson passed in as current: its name goes into the part-purchase title, and it is the
     * only lesson paid for when payType is 2.
     */
    private MediaItem2 lesson;
    private ArrayList<MediaItem2> lessonList;
    private BaseAppActivity activity;
    /**
     * The selected option, 1 for whole purchase or 2 for part purchase. Option 3 never lands here
     * because its click opens lesson selection instead.
     */
    private int payType;

    @BindView(R.id.container_goods_pay)
    View containerGoodsPay;
    @BindView(R.id.rv_goods_pay)
    RecyclerView rv;
    @BindColor(R.color.orange)
    int orangeColor;
    @BindView(R.id.tv_goods_pay_title)
    TextView tvTitle;

    private Unbinder unbinder;

    public static GoodsPayFragment newInstance(Book info, ArrayList<MediaItem2> lessonList, MediaItem2 current) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_DATA", info);
        args.putSerializable("KEY_LESSON_ID", current);
        args.putSerializable("KEY_LESSON_LIST", lessonList);
        GoodsPayFragment fragment = new GoodsPayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a BaseAppActivity or this cast throws ClassCastException, and the
        // dismiss and pay calls go through it.
        activity = (BaseAppActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so the fields read from arguments and
        // payType persist while the view is rebuilt.
        setRetainInstance(true);
        Bundle bd = getArguments();
        if (bd != null) {
            payInfo = (Book) bd.getSerializable("KEY_DATA");
            lesson = (MediaItem2) bd.getSerializable("KEY_LESSON_ID");
            lessonList = (ArrayList<MediaItem2>) bd.getSerializable("KEY_LESSON_LIST");
        }
        // payInfo must be non-null here, so the fragment needs its arguments from newInstance. A
        // book whose period goods are part-purchase starts on option 2, and any other book,
        // including one with no period goods, starts on option 1.
        payType = payInfo.periodGoods != null && payInfo.periodGoods.isPartPurchase() ?
                2 :
                1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_goods_pay, container, false);
        unbinder = ButterKnife.bind(this, root);

        root.setOnClickListener(v -> activity.dismissGoodsPay());
        // consume clicks so they don't reach the dismissing root
        containerGoodsPay.setOnClickListener(v -> {});
        if (payInfo != null)
            setupList();

        // Slides the panel up from 800 pixels below its resting place to 0 over 300 ms, each time
        // the view is created.
        ObjectAnimator animator = ObjectAnimator.ofFloat(containerGoodsPay, "translationY", 800f, 0f);
        animator.setDuration(300).start();

        return root;
    }

    private void setupList() {
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        List<GoodsPayItem> data = new ArrayList<>();
        // With no period goods the list stays empty. Part-purchase goods skip option 1, giving
        // rows [2 selected, 3]; otherwise the rows are [1 selected, 2, 3], which matches the
        // starting payType.
        if (payInfo.periodGoods != null) {
            if (!payInfo.periodGoods.isPartPurchase())
                data.add(new GoodsPayItem(payInfo.periodGoods, 1, payType == 1));
            data.add(new GoodsPayItem(payInfo.periodGoods, 2, payType == 2));
            data.add(new GoodsPayItem(payInfo.periodGoods, 3, false));
        }

        GoodsPayAdapter adapter = new GoodsPayAdapter(R.layout.holder_goods_pay_item, data);
        rv.setAdapter(adapter);
        if (payType == 2)
            setSelectedTitle();
        else
            setWholeTitle();

        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            List<GoodsPayItem> $data = quickAdapter.getData();
            GoodsPayItem item = $data.get(position);
            // Option 3 leaves the selection and payType unchanged and only opens lesson selection.
            if (item.type == 3)
                openLessonSelect(payInfo, lessonList);
            else {
                payType = item.type;
                int size = $data.size();
                // Exactly the clicked row ends up selected, and notifyDataSetChanged rebinds every
                // row so convert redraws each background.
                for (int i = 0; i < size; i++) {
                    GoodsPayItem $item = $data.get(i);
                    if (i == position) $item.selected = true;
                    else $item.selected = false;
                }
                quickAdapter.notifyDataSetChanged();
                if (item.type == 2)
                    setSelectedTitle();
                else
                    setWholeTitle();
            }
        });
    }

    private void setWholeTitle() {
        String full = getString(R.string.pay_selected_whole, payInfo.title);
        SpannableString spannableString = new SpannableString(full);
        // The formatted text must contain a full-width opening bracket and a closing one; if
        // either is missing, indexOf or lastIndexOf returns -1 and setSpan throws. The colour
        // starts at the opening bracket and stops before the last closing one.
        spannableString.setSpan(new ForegroundColorSpan(orangeColor), full.indexOf("（"), full.lastIndexOf("）") - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTitle.setText(spannableString);
    }

    private void setSelectedTitle() {
        String full = getString(R.string.pay_selected, lesson.name);
        SpannableString spannableString = new SpannableString(full);
        // The same bracket rule applies here, to the current lesson's name, and lesson must be
        // non-null.
        spannableString.setSpan(new ForegroundColorSpan(orangeColor), full.indexOf("（"), full.lastIndexOf("）") - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTitle.setText(spannableString);
    }

    private void openLessonSelect(Book payInfo, ArrayList<MediaItem2> lessonList) {
        addLessonSelectFragment(payInfo, lessonList);
    }

    private void addLessonSelectFragment(Book payInfo, ArrayList<MediaItem2> lessonList) {
        FragmentManager manager = getChildFragmentManager();
        // The tag lookup stops a second tap from stacking another copy while one is already
        // showing.
        LessonSelectFragment fragment = (LessonSelectFragment) manager.findFragmentByTag("FRAG_LESSON_SELECT");
        if (fragment != null) return;
        FragmentTransaction transaction = FragmentUtil.beginTransaction(manager);
        fragment = LessonSelectFragment.newInstance(payInfo, lessonList);
        // The back stack entry lets Back remove the lesson list and return to this panel. The
        // child manager places it in the root_goods_pay_fragment container inside this fragment's
        // own view.
        transaction.addToBackStack(null);
        transaction.add(R.id.root_goods_pay_fragment, fragment, "FRAG_LESSON_SELECT");
        transaction.commit();
    }

    @OnClick(R.id.tv_goods_pay_btn)
    public void onBtnPayClick() {
        // payType 1 hands the whole book to the activity with an empty string. payType 2 asks the
        // activity to show payment again with a list holding only the current lesson.
        if (payType == 1)
            activity.handleMediaItemChecked(payInfo, "");
        else if (payType == 2) {
            ArrayList<MediaItem2> list = new ArrayList<>();
            list.add(lesson);
            activity.showGoodsPay(payInfo, list);
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the bound views because the retained instance outlives its view, and onCreateView
        // binds them again.
        unbinder.unbind();
        super.onDestroyView();
    }
}
