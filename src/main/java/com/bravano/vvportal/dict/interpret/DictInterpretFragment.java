/*
 * Shows one dictionary interpretation entry. onCreate reads the entry id from the arguments,
 * onCreateView binds the views and builds a WebView inside the container, and onActivityCreated
 * gets an InterpretViewModel scoped to this fragment, observes it and asks it to load that id.
 * Each InterpretItem it posts sets the title text and loads the item's HTML into the WebView,
 * using the item's base URL so relative asset links resolve against that directory. The return
 * button and the title both pop the back stack, and the title also posts a TitleClickEvent on the
 * default EventBus.
 */
package com.bravano.vvportal.dict.interpret;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.browser.BrowserWebView;
import com.bravano.vvportal.dict.event.TitleClickEvent;
import com.bravano.vvportal.dict.interpret.model.InterpretItem;
import com.bravano.vvportal.helper.WebViewHelper;

import org.greenrobot.eventbus.EventBus;

public class DictInterpretFragment extends BaseFragment {

    private static final String INTERPRET_ID = "1";
    private static final String FRAGMENT_INDEX = "2";

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView; it clears the
     * bound fields and click listeners.
     */
    private Unbinder unbinder;
    private int interpretId;
    @BindView(R.id.tv_dict_interpret_title)
    TextView tvTitle;
    @BindView(R.id.container_dict_interpret)
    ViewGroup containerWeb;

    private BrowserWebView webView;
    private InterpretViewModel viewModel;


    /**
     * Must run after ButterKnife.bind, because containerWeb is only assigned by the binding. The
     * WebView fills the container in both directions.
     */
    private void initWebView() {
        webView = new BrowserWebView(getActivity());
        containerWeb.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WebViewHelper.configureSettings(webView);
        WebViewHelper.configureView(webView);
        webView.setWebViewClient(new WebViewClient() {
        });
    }


    private void showInterpret(InterpretItem item) {
        if (item != null) {
            tvTitle.setText(item.getTitle());
            String baseUrl = item.getBaseUrl();
            webView.loadDataWithBaseURL(baseUrl, item.getContent(), "text/html", "utf-8",null);
        }
    }


    /**
     * Arguments go into a Bundle so the id survives fragment re-creation; it is read back in onCreate().
     */
    public static DictInterpretFragment newInstance(int interpretId, int fragmentIndex) {
        Bundle bundle = new Bundle();
        bundle.putInt(INTERPRET_ID, interpretId);
        bundle.putInt(FRAGMENT_INDEX, fragmentIndex);
        DictInterpretFragment fragment = new DictInterpretFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dict_interpret, container, false);
        unbinder = ButterKnife.bind(this, view);
        initWebView();
        // The root view consumes every touch, so touches that no child handles do not pass through
        // to views behind this fragment.
        view.setOnTouchListener((v, event) -> true);
        return view;
    }

    @Override
    protected void onAttachContext(Context context) {

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment rather than the activity, so each fragment instance gets its own
        // model and LiveData.
        viewModel = new ViewModelProvider(this).get(InterpretViewModel.class);
        // Observing with getViewLifecycleOwner() ties delivery to the view lifecycle, so showInterpret never runs
        // against an unbound view.
        viewModel.getInterpretLiveData().observe(getViewLifecycleOwner(), this::showInterpret);
        // Relies on onCreate() having already read interpretId from the arguments; if none were set, the
        // id stays 0.
        viewModel.loadInterpret(interpretId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            interpretId = bundle.getInt(INTERPRET_ID);
            int fragmentIndex = bundle.getInt(FRAGMENT_INDEX);
        }
    }

    @Override
    public void onDestroyView() {
        // Clears tvTitle, containerWeb and the click listeners that the binding class set up.
        unbinder.unbind();
        super.onDestroyView();
    }

    @OnClick(R.id.btn_dict_interpret_return)
    public void onReturnClick() {
        popBackStack();
    }

    @OnClick(R.id.tv_dict_interpret_title)
    public void onTitleClick() {
        popBackStack();
        EventBus.getDefault().post(new TitleClickEvent());
    }

}
