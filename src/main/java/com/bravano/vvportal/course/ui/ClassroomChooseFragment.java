/*
 * Shows a dialog that lists the classrooms for a book, lets the user mark one, and posts the task
 * params with that classroom's id on the EventBus. showDialog builds the fragment through
 * newInstance, which stores the params in a static field and copies the book and the classroom
 * list into the arguments. If the static field is null when onCreate runs, onCreate rebuilds it
 * from those arguments. The adapter works directly on taskParams.items, so the selected flags set
 * on a tap live in the shared params. The marked position is kept across recreation through the
 * instance state, and setupRecycler applies it again.
 */
package com.bravano.vvportal.course.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ContextFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.download.task.TaskParams;
import com.bravano.vvportal.holder.DataWrapper;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.ClassroomInfo;
import com.bravano.vvportal.util.FragmentHelper;
import com.bravano.vvportal.util.TransactionHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ClassroomChooseFragment extends ContextFragment {

    @BindView(R.id.rv_classroom_choose)
    RecyclerView rv;

    private Unbinder unbinder;

    private BaseAppActivity activity;

    /**
     * Static so newInstance can hand the params over as they are; it survives only as long as the
     * process and is cleared to null by dismissDialog. The book and the classrooms are also kept in
     * the arguments, from which onCreate builds the params again after the process was restarted.
     */
    private static TaskParams taskParams;

    /**
     * Set only by a row tap, so onChooseClick does nothing while this is still null, including
     * after a restored position has been re-marked.
     */
    private ClassroomInfo selectedItem;

    /**
     * Index into taskParams.items, or -1 when nothing is marked. It is saved in
     * onSaveInstanceState and read back in onCreate, which runs before onCreateView calls
     * setupRecycler.
     */
    private int selectedPosition = -1;

    private static final String BUNDLE_KEY_SELECTED_POS = "1";
    private static final String BUNDLE_KEY_BOOK = "2";
    private static final String BUNDLE_KEY_ITEMS = "3";

    private void setupRecycler() {
        // Puts a restored choice back by setting that item's flag. Other items keep whatever flags
        // they already carry.
        if(selectedPosition != -1) {
            int size = taskParams.items.size();
            for (int i = 0; i < size; i++) {
                ClassroomInfo item = taskParams.items.get(i);
                if(i == selectedPosition) {
                    item.selected = true;
                }
            }
        }

        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(BaseApplication.instance));
        // The adapter is handed the shared list itself, so the flags changed in the click listener
        // are the ones held in taskParams.items.
        ClassroomChooseAdapter adapter = new ClassroomChooseAdapter(R.layout.holder_classroom_choose, taskParams.items);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            try {
                ClassroomInfo item = (ClassroomInfo) adapter1.getItem(position);
                // Tapping a row that is already marked leaves it marked. The loop below then finds
                // no other marked row, so nothing changes apart from the stored position and item.
                if(!item.selected) {
                    item.selected = true;
                }

                // 取消之前选中的一项
                List<ClassroomInfo> data = ((ClassroomChooseAdapter)adapter1).getData();
                // Clears at most one other row and relies on no more than one being marked. For
                // example, with four rows and row 1 marked, a tap on row 3 marks row 3. At i = 1
                // the loop finds row 1 marked, clears it and stops, and selectedPosition becomes
                // 3.
                int size = data.size();
                for (int i = 0; i < size; i++) {
                    ClassroomInfo info = data.get(i);
                    if(i != position) {
                        if(info.selected) {
                            info.selected = false;
                            break;
                        }
                    }
                }

                selectedPosition = position;
                selectedItem = item;
                // A full refresh is used because two rows change: the new choice and the one
                // cleared above.
                adapter.notifyDataSetChanged();
            } catch (Exception ignored) {
               ignored.printStackTrace();
            }
        });
    }

    public static ClassroomChooseFragment newInstance(TaskParams params) {
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_BOOK, params.book);
        // The list is copied into an ArrayList because putSerializable takes a Serializable, and
        // params.items is only typed as List.
        args.putSerializable(BUNDLE_KEY_ITEMS, new ArrayList<>(params.items));

        // Replaces any params held from an earlier dialog. Every instance of this class reads and
        // writes this one static field.
        taskParams = params;
        ClassroomChooseFragment fragment = new ClassroomChooseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static void dismissDialog(FragmentManager manager) {
        // Uses the same tag as showDialog. taskParams is cleared even when no fragment is found
        // under that tag.
        ClassroomChooseFragment f = (ClassroomChooseFragment) manager.findFragmentByTag("FRAG_CLASSROOM_CHOOSE");
        if (f != null) {
            FragmentTransaction ft = TransactionHelper.beginTransaction(manager);
            ft.remove(f);
            ft.commit();
        }
        taskParams = null;
    }

    public static void showDialog(FragmentManager manager, TaskParams params) {
        ClassroomChooseFragment f = (ClassroomChooseFragment) manager.findFragmentByTag("FRAG_CLASSROOM_CHOOSE");
        // Does nothing while a fragment with the tag exists, so repeated calls neither stack
        // dialogs nor replace the stored params.
        if (f == null) {
            ClassroomChooseFragment fragment = newInstance(params);
            fragment.show(manager, "FRAG_CLASSROOM_CHOOSE");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentHelper.initDialog(this, true);
        View rootView = inflater.inflate(R.layout.fragment_classroom_choose, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // The root view consumes every touch that reaches it, so those touches go no further.
        rootView.setOnTouchListener((v, event) -> true);
        // Has to come after ButterKnife.bind, which assigns rv.
        setupRecycler();
        return rootView;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The cast throws ClassCastException if the host activity is not a BaseAppActivity.
        // onDismissClick needs this reference.
        activity = (BaseAppActivity) getActivity();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, R.style.dialog_fragment_theme_no_full_screen);
        if (taskParams == null) {
            // The process was restarted with the dialog open: the book and classrooms it was shown
            // for come back from the arguments, which is all the list and the choice need.
            Bundle args = requireArguments();
            taskParams = new TaskParams((Book) args.getSerializable(BUNDLE_KEY_BOOK), null, null, -1, -1, -1);
            taskParams.items = (List<ClassroomInfo>) args.getSerializable(BUNDLE_KEY_ITEMS);
        }
        if (savedInstanceState != null) {
            // Falls back to -1 when no position was saved.
            selectedPosition = savedInstanceState.getInt(BUNDLE_KEY_SELECTED_POS, -1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_KEY_SELECTED_POS, selectedPosition);
    }

    @OnClick(R.id.btn_classroom_dismiss)
    public void onDismissClick() {
        dismissDialog(activity.getSupportFragmentManager());
    }

    @OnClick(R.id.btn_classroom_choose_action)
    public void onChooseClick() {
        // Does nothing until a row has been tapped; the chosen id is written into the shared
        // params as their classroom id.
        if(selectedItem != null) {
            taskParams.classroomId = selectedItem.id;
            // Subscribers receive the same TaskParams object that newInstance stored or onCreate
            // rebuilt, now with the classroom id filled in.
            EventBus.getDefault().post(new DataWrapper(taskParams));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears rv and the button listeners that the binding set up in onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentHelper.applyDialog(getDialog());
    }
}
