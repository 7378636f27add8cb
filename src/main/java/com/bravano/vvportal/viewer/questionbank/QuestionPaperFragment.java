/*
 * A fragment that shows one question for answering: a text field for type 4, or a flow of
 * selectable option items for other types. newInstance supplies the question and page number, and
 * onCreateView builds the matching UI and posts an open QuestionStateEvent. The root tap, commit,
 * quit and a click in types 1 or 3 only post CloseQuestionEvent. The answer is committed in
 * onDestroyView, which writes it into the question, posts QuestionPaperEvent, saves it on a
 * background executor and posts the close state event. The EventBus subscription is active only
 * between onStart and onStop.
 */
package com.bravano.vvportal.viewer.questionbank;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.customview.FlowLayout;
import com.bravano.vvportal.data.question.QuestionCheckUtil;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.viewer.questionbank.event.CloseQuestionEvent;
import com.bravano.vvportal.viewer.questionbank.event.ItemClickEvent;
import com.bravano.vvportal.viewer.questionbank.event.QuestionPaperEvent;
import com.bravano.vvportal.viewer.questionbank.event.QuestionStateEvent;
import com.bravano.vvportal.viewer.questionbank.model.bean.AnswerItem;
import com.bravano.vvportal.viewer.questionbank.model.bean.QuestionObj;
import com.bravano.vvportal.viewer.questionbank.model.bean.QuestionOption;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class QuestionPaperFragment extends BaseFragment implements QuestionBankView {

    private Unbinder unbinder;
    @BindView(R.id.flow_layout_question_paper)
    FlowLayout mFlowLayout;
    @BindView(R.id.rl_question_paper_selection)
    View rlSelection;
    @BindView(R.id.rl_question_paper_blank)
    View rlBlank;
    @BindView(R.id.et_question_paper)
    EditText et;
    @BindView(R.id.btn_blank_commit_question_pager)
    View btnCommit;
    @BindView(R.id.btn_quit_question_paper)
    View btnQuit;

    /**
     * Stays -1 when the argument is absent; it is sent in every event this fragment posts.
     */
    private int pageNo;
    /**
     * The question from the arguments; commitAnswer rewrites its memberAnswer, and the same object
     * is sent in QuestionPaperEvent and saved.
     */
    private QuestionObj questionObj;
    /**
     * Option items in option order, read when answers are saved; stays empty for type 4.
     */
    private ArrayList<QuestionSelectionItem> selectionItems = new ArrayList<>();

    @Override
    public void attachView(QuestionBankCallback callback) {

    }

    /**
     * The bundle keys must match the ones read in onCreate.
     */
    public static QuestionPaperFragment newInstance(QuestionObj questionObj, int pageNo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_QUESTION_OBJ", questionObj);
        bundle.putInt("KEY_PAGE_NO", pageNo);
        QuestionPaperFragment fragment = new QuestionPaperFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            questionObj = (QuestionObj) args.getSerializable("KEY_QUESTION_OBJ");
            pageNo = args.getInt("KEY_PAGE_NO", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_paper, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Type 4 shows the text field and hides the option flow; other types do the reverse.
        if (questionObj.type == 4) {
            rlBlank.setVisibility(View.VISIBLE);
            rlSelection.setVisibility(View.GONE);

            et.requestFocus();
            // The keyboard is shown 500 ms later; by then the view may be unbound, which sets et
            // to null, hence the check.
            et.postDelayed(() -> {
                if (et == null) return;
                InputMethodManager inputManager = (InputMethodManager) BaseApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 500);

            // Prefills the first saved answer with the cursor at its end; this needs memberAnswer
            // to be non-null.
            if (!questionObj.memberAnswer.answers.isEmpty()) {
                AnswerItem answerItem = questionObj.memberAnswer.answers.get(0);
                et.setText(answerItem.content);
                et.setSelection(answerItem.content.length());
            }
        } else {
            rlBlank.setVisibility(View.GONE);
            rlSelection.setVisibility(View.VISIBLE);

            addSelectionItems(inflater);
        }
        // Announces the question as open; onDestroyView sends the matching close event.
        EventBus.getDefault().post(new QuestionStateEvent(questionObj.questionId, true, pageNo));
        return view;
    }

    private void saveSelectedAnswers() {
        QuestionCheckUtil.setSelectedAnswers(questionObj, selectionItems);
    }

    /**
     * An option starts selected when some saved answer has the same optionId and the same content,
     * ignoring case, e.g. a saved "a" matches option "A" with the same id.
     */
    private void addSelectionItems(LayoutInflater inflater) {
        int size = questionObj.options.size();
        QuestionSelectionItem item;
        for (int i = 0; i < size; i++) {
            QuestionOption option = questionObj.options.get(i);
            boolean selected = false;
            for (AnswerItem answerItem : questionObj.memberAnswer.answers) {
                if (answerItem.optionId == option.optionId && answerItem.content.equalsIgnoreCase(option.content)) {
                    selected = true;
                    break;
                }
            }

            // Inflating with mFlowLayout as the parent, but not attached, gives the item the right
            // layout params; addView then attaches it.
            item = (QuestionSelectionItem) inflater.inflate(R.layout.view_question_selection_item, mFlowLayout, false);
            item.bind(questionObj, option, selected);
            mFlowLayout.addView(item);
            selectionItems.add(item);
        }
    }

    /**
     * Saved answers are cleared first, so the new answer replaces the old one instead of adding to
     * it. The event is posted before the background save starts, and both use the same object.
     */
    private void commitAnswer() {
        questionObj.memberAnswer.answers.clear();
        if (questionObj.type == 4) {
            submitBlankAnswer();
        } else {
            saveSelectedAnswers();
        }
        EventBus.getDefault().post(new QuestionPaperEvent(questionObj, pageNo));
        saveAnswerAsync(questionObj);
    }

    private void submitBlankAnswer() {
        String content = et.getText().toString();
        if (content.isEmpty()) content = "";
        QuestionCheckUtil.setBlankAnswer(questionObj, content);
    }

    /**
     * Runs the save on the app's singleExecutor. Any exception is printed and not passed on, so
     * callers never learn that a save failed.
     */
    private void saveAnswerAsync(QuestionObj questionObj) {
        BaseApplication.instance.singleExecutor.execute(() -> {
            try {
                QuestionCheckUtil.saveAnswer(questionObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Delivered on the main thread. The clicked item has already toggled itself, so for types 1
     * and 3 clearing every other item leaves at most one selected, and the question then closes.
     * Other types keep multiple selections open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickQuestionItem(ItemClickEvent event) {
        if (questionObj.type == 1 ||
                questionObj.type == 3) {
            for (QuestionSelectionItem item : selectionItems) {
                if (item != event.item) {
                    item.selected = false;
                    item.updateBackground();
                }
            }
            postCloseEvent();
        }
    }

    /**
     * Returns early when ClickGuard.isFastClick reports true, on top of the listener's own
     * debounce.
     */
    @OnClick(R.id.root_fragment_question_paper)
    public void onRootClick() {
        if (ClickGuard.isFastClick()) return;
        postCloseEvent();
    }

    /**
     * Only requests closing; the typed answer is read and saved later in onDestroyView.
     */
    @OnClick(R.id.btn_blank_commit_question_pager)
    public void onCommit() {
        if (ClickGuard.isFastClick()) return;
        postCloseEvent();
    }

    @OnClick(R.id.btn_quit_question_paper)
    public void onQuitClick() {
        if (ClickGuard.isFastClick()) return;
        postCloseEvent();
    }

    /**
     * commitAnswer reads et and selectionItems, so it must run before unbinder.unbind sets the
     * bound views to null.
     */
    @Override
    public void onDestroyView() {
        commitAnswer();
        EventBus.getDefault().post(new QuestionStateEvent(questionObj.questionId, false, pageNo));
        ClickGuard.hideKeyboard(getActivity());
        unbinder.unbind();
        super.onDestroyView();
    }

    private void postCloseEvent() {
        EventBus.getDefault().post(new CloseQuestionEvent());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration matches onStart and onStop so item clicks are only received while started.
        EventBus.getDefault().register(this);
    }

    /**
     * Unregistering here stops ItemClickEvent delivery while the fragment is stopped.
     */
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

}
