/*
 * Connects DictSearchFragment to its inflated layout. The constructor finds each required view by
 * id, casts it, and stores it in the fragment's field. It also attaches debouncing click listeners
 * that call the fragment's click handlers. Views with listeners are kept in private fields so
 * unbind can detach them. unbind then nulls every fragment field and works only once per binding.
 */
package com.bravano.vvportal.dict.search;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.aFUEa02.R;

public class DictSearchFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind. The null value marks the bindings as cleared.
     */
    private DictSearchFragment target;

    /**
     * Each field keeps a view with an attached listener. The fragment's own fields are nulled on
     * unbind, so these fields are what unbind uses to reach and detach the listeners.
     */
    private View viewAdv;
    private View viewInflection;
    private View viewSentence;
    private View viewPhrase;
    private View viewInflection2;
    private View viewPhrase2;
    private View viewReturn;
    private View viewSentence2;

    /**
     * A missing id makes the find call throw. The description string, naming the field and
     * handler, is used in that error.
     */
    public DictSearchFragment_ViewBinding(final DictSearchFragment target, View source) {
        this.target = target;

        View view;
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_dict_search, "field 'etSearch'", EditText.class);
        target.groupAdv = Utils.findRequiredViewAsType(source, R.id.group_dict_search_adv, "field 'groupAdv'", ConstraintLayout.class);
        // Each label is both a field and a click target. It is found once, cast for the field,
        // kept for unbinding, and given a listener. Both labels of a pair call the same handler.
        view = Utils.findRequiredView(source, R.id.tv_dict_search_inflection, "field 'tvInflection' and method 'onInflectionClick'");
        target.tvInflection = Utils.castView(view, R.id.tv_dict_search_inflection, "field 'tvInflection'", TextView.class);
        viewInflection = view;
        // The debouncing listener filters rapid repeated clicks before doClick forwards to the
        // fragment.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onInflectionClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_dict_search_inflection2, "field 'tvInflection2' and method 'onInflectionClick'");
        target.tvInflection2 = Utils.castView(view, R.id.tv_dict_search_inflection2, "field 'tvInflection2'", TextView.class);
        viewInflection2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onInflectionClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_dict_search_phrase, "field 'tvPhrase' and method 'onPhraseClick'");
        target.tvPhrase = Utils.castView(view, R.id.tv_dict_search_phrase, "field 'tvPhrase'", TextView.class);
        viewPhrase = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPhraseClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_dict_search_phrase2, "field 'tvPhrase2' and method 'onPhraseClick'");
        target.tvPhrase2 = Utils.castView(view, R.id.tv_dict_search_phrase2, "field 'tvPhrase2'", TextView.class);
        viewPhrase2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPhraseClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_dict_search_sentence, "field 'tvSentence' and method 'onSentenceClick'");
        target.tvSentence = Utils.castView(view, R.id.tv_dict_search_sentence, "field 'tvSentence'", TextView.class);
        viewSentence = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSentenceClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_dict_search_sentence2, "field 'tvSentence2' and method 'onSentenceClick'");
        target.tvSentence2 = Utils.castView(view, R.id.tv_dict_search_sentence2, "field 'tvSentence2'", TextView.class);
        viewSentence2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSentenceClick();
            }
        });
        // The list and the refresh layout take no listener, so they are only assigned and are not
        // kept in this class.
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv_dict_search, "field 'rv'", RecyclerView.class);
        target.srl = Utils.findRequiredViewAsType(source, R.id.srl_dict_search, "field 'srl'", SmartRefreshLayout.class);
        // The return and advanced buttons are click-only. They get no fragment field but are kept
        // so their listeners can be removed.
        view = Utils.findRequiredView(source, R.id.btn_dict_search_return, "method 'onReturnClick'");
        viewReturn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onReturnClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_dict_search_adv, "method 'onAdvClick'");
        viewAdv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAdvClick();
            }
        });
    }

    @Override
    public void unbind() {
        DictSearchFragment target = this.target;
        // A second call finds target already null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls the fragment's view references so it holds none of this view hierarchy after
        // unbinding.
        target.etSearch = null;
        target.groupAdv = null;
        target.tvInflection = null;
        target.tvInflection2 = null;
        target.tvPhrase = null;
        target.tvPhrase2 = null;
        target.tvSentence = null;
        target.tvSentence2 = null;
        target.rv = null;
        target.srl = null;

        // The listeners hold the fragment, so they are removed from each kept view before that
        // view is dropped.
        viewInflection.setOnClickListener(null);
        viewInflection = null;
        viewInflection2.setOnClickListener(null);
        viewInflection2 = null;
        viewPhrase.setOnClickListener(null);
        viewPhrase = null;
        viewPhrase2.setOnClickListener(null);
        viewPhrase2 = null;
        viewSentence.setOnClickListener(null);
        viewSentence = null;
        viewSentence2.setOnClickListener(null);
        viewSentence2 = null;
        viewReturn.setOnClickListener(null);
        viewReturn = null;
        viewAdv.setOnClickListener(null);
        viewAdv = null;
    }
}
