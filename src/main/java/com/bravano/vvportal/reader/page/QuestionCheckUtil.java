package com.bravano.vvportal.reader.page;

import com.bravano.vvportal.reader.book.state.ViewerState;
import com.bravano.vvportal.reader.page.link.view.LinkItemView;
import com.bravano.vvportal.reader.page.link.view.PageItem;
import com.bravano.vvportal.reader.pdf.event.QuestionCheckClickEvent;
import com.bravano.vvportal.reader.pdf.event.QuestionCheckEvent;
import com.bravano.vvportal.reader.pdf.event.RefreshPageEvent;
import com.bravano.vvportal.viewer.questionbank.event.QuestionPaperEvent;
import com.bravano.vvportal.viewer.questionbank.event.QuestionStateEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The question links of a page book: which pages carry questions, whether the reader has turned
 * on checking (answered questions then show whether they are right), and bringing answers and
 * highlights to the question areas of the pages shown.
 */
public final class QuestionCheckUtil {

    private static boolean checking;
    private static final Set<Integer> questionPages = new HashSet<>();

    private QuestionCheckUtil() {
    }

    public static boolean isChecking() {
        return checking;
    }

    /** A page with a question link was laid out. */
    public static void notePage(int pageNo) {
        questionPages.add(pageNo);
    }

    /** A book is opened: the pages noted for the book before it are forgotten. */
    public static void clearPages() {
        questionPages.clear();
    }

    /** The toolbar's check button: the pages shown redraw their question areas. */
    public static void setQuestionChecked(boolean pageCountEnabled, boolean pageCountHidden, ViewerState state, boolean checked) {
        checking = checked;
        EventBus.getDefault().post(new QuestionCheckClickEvent());
    }

    /**
     * After a page turn: the toolbar shows its check button only when the page (or the other page
     * of the spread) carries questions.
     */
    public static void checkQuestion(int pageIndex, int firstPage) {
        boolean visible = questionPages.contains(pageIndex) || questionPages.contains(firstPage);
        EventBus.getDefault().post(new QuestionCheckEvent(pageIndex, visible, checking));
    }

    /** Check mode changed: the question areas of the page redraw. */
    public static void checkQuestion(int pageIndex, QuestionCheckClickEvent event, List<PageItem> items, ViewerState state) {
        redrawQuestions(items);
    }

    /** The answers of the book were reloaded: the page's items redraw. */
    public static void refreshPage(int pageIndex, RefreshPageEvent event, List<PageItem> items, ViewerState state) {
        if (items == null) return;
        for (PageItem item : items) {
            item.refresh();
        }
    }

    /** An answer was committed in the question paper: its area shows the new answer state. */
    public static void commitAnswer(QuestionPaperEvent event, List<PageItem> items) {
        if (items == null) return;
        for (PageItem item : items) {
            if (item instanceof LinkItemView) {
                LinkItemView view = (LinkItemView) item;
                if (view.question != null && view.question.questionId == event.question.questionId) {
                    if (view.viewerStateAnswers() != null) {
                        view.viewerStateAnswers().put(String.valueOf(event.question.questionId), event.question.memberAnswer);
                    }
                    view.refresh();
                }
            }
        }
    }

    /** The question paper's blank is being filled (or no longer): its area is highlighted. */
    public static void highlightBlank(QuestionStateEvent event, List<PageItem> items) {
        if (items == null) return;
        for (PageItem item : items) {
            if (item instanceof LinkItemView) {
                LinkItemView view = (LinkItemView) item;
                if (view.question != null && view.question.questionId == event.questionId) {
                    view.setBlankHighlighted(event.highlight);
                }
            }
        }
    }

    private static void redrawQuestions(List<PageItem> items) {
        if (items == null) return;
        for (PageItem item : items) {
            if (item instanceof LinkItemView && ((LinkItemView) item).question != null) {
                item.refresh();
            }
        }
    }
}
