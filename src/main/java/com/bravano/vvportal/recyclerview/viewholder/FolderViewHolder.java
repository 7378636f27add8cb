/*
 * Shows one folder row of a course menu, with its title, an indent, and an expand or collapse
 * icon. Clicks on the row are passed, with the MediaItem from the last bindFolder, to an optional
 * FolderClickListener.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.helper.BookViewHelper;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.util.ViewUtils;

/**
 * 课程目录文件夹
 */
public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * 文件夹点击监听
     */
    public interface FolderClickListener {
        void onFolderClick(MediaItem folder);
    }

    private View rootView;
    private TextView titleView;
    private ImageView expandIcon;
    private FolderClickListener folderListener;

    private MediaItem folder;

    /**
     * Set once in the constructor and passed on every bind to BookViewHelper.bindItemIndent,
     * together with the root view.
     */
    private final int depth;
    private final int indentWidth;
    private final int indentStep;

    public FolderViewHolder(View itemView,
                            boolean includeProductViewStyle,
                            FolderClickListener folderListener,
                            int depth,
                            int indentWidth,
                            int indentStep) {
        super(itemView);
        this.depth = depth;
        this.indentWidth = indentWidth;
        this.indentStep = indentStep;

        initViews(itemView);
        setupClick();
        setFolderListener(folderListener);
    }

    private void initViews(View itemView) {
        rootView = itemView;
        titleView = itemView.findViewById(R.id.tv_course_menu_folder);
        expandIcon = itemView.findViewById(R.id.iv_course_menu_folder);
    }

    private void setupClick() {
        rootView.setOnClickListener(this);
    }

    public void bindFolder(MediaItem item, Book book, Course course) {
        folder = item;
        ViewUtils.setText(titleView, item.title);
        BookViewHelper.bindItemIndent(item, depth, indentWidth, indentStep, rootView);

        // Expanded folders show the collapse icon, and the rest show the expand icon.
        if (item.expanded) {
            expandIcon.setImageResource(R.mipmap.btn_course_menu_collaps);
        } else {
            expandIcon.setImageResource(R.mipmap.btn_course_menu_expand);
        }
    }

    public void setFolderListener(FolderClickListener listener) {
        folderListener = listener;
    }


    @Override
    public void onClick(View v) {
        // The click is reported only when the root view's id is root_course_menu_folder and a
        // listener is set; otherwise it is ignored.
        if (v.getId() == R.id.root_course_menu_folder) {
            if (folderListener != null) {
                folderListener.onFolderClick(folder);
            }
        }
    }
}
