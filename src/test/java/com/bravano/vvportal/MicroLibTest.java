package com.bravano.vvportal;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.microlib.detail.MicroLibGroupDetailFragment;
import com.bravano.vvportal.microlib.detail.MicroLibItemDetailFragment;
import com.bravano.vvportal.preference.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J22: the micro library as the main screen of its flavour (IS_PURE=true). The page, categories,
 * item and group details and search (plain, and by the scopes of the advanced search) come from
 * the server. The metering of item views is tested
 * in MicroLibLimitTest and MicroLibDatesTest: the stored counts and limits of a test would
 * carry over to the next one in the same process.
 */
@RunWith(AppTestRunner.class)
public class MicroLibTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        useLibraryFlavour();
    }

    /** The product setting of the micro-library flavour (product_app_type 3). */
    static void useLibraryFlavour() {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt(CommonUtils.KEY_APP_TYPE, CommonUtils.APP_TYPE_MICRO_LIB).commit();
        CommonUtils.init();
    }

    @After
    public void tearDown() {
        // the library's background work ends before the server goes
        AppRun.runUntil(() -> false, 1000);
        server.stop();
    }

    @Test
    public void pageCategoriesItemAndGroupComeFromTheServer() {
        // A library limited to days since the last use: a new user is within them.
        bookExtend(server).put("timeLimit", 1);
        bookExtend(server).put("durationDays", 3);
        MicroLibActivity lib = launchLibrary(server);

        // categories: the first sub-category's items are listed
        lib.findViewById(R.id.btn_search_img_cate).performClick();
        List<Map<String, Object>> items = itemsWhere("cateId", firstSubCategory().get("id"));
        assertTrue("the category's items show", AppRun.runUntil(() -> AppRun.visibleTexts(lib).containsAll(names(items)), 10000));

        // an item opens with the server's text
        RecyclerView rows = lib.findViewById(R.id.rv_micro_lib_cate_item);
        rows.getChildAt(0).performClick();
        assertItemShows(lib, items.get(0));
        lib.onBackPressed();
        lib.onBackPressed();
        AppRun.runUntil(() -> false, 500);

        // a group of the page's banner opens with its introduction and its items
        Map<String, Object> group = groups().get(0);
        findVisible(lib.getWindow().getDecorView(), R.id.iv_big_banner).performClick();
        List<Map<String, Object>> groupItems = itemsWhere("groupId", group.get("groupId"));
        assertTrue("the group detail shows", AppRun.runUntil(() -> find(lib, MicroLibGroupDetailFragment.class) != null
                && AppRun.visibleTexts(lib).contains(group.get("intro"))
                && AppRun.visibleTexts(lib).contains(groupItems.get(0).get("name")), 10000));

        // an item of the group opens with its text too
        AppRun.runUntil(() -> false, 600);
        ((RecyclerView) lib.findViewById(R.id.rv_group_detail_menu)).getChildAt(0).performClick();
        assertItemShows(lib, groupItems.get(0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void searchListsTheServersMatches() {
        // The library offers the advanced search: the component's tabs search one scope each.
        bookExtend(server).put("advSearch", 1);
        // views of the other test count too (MicroLibLimitTest tests the limits)
        bookExtend(server).put("limitA", 5);
        bookExtend(server).put("limitB", 5);
        Map<String, Object> component = ((List<Map<String, Object>>) channels(server).get(0).get("components")).get(0);
        component.put("tabKeys", Arrays.asList("Science", "Reading"));
        Map<String, Object> tabNames = new HashMap<>();
        tabNames.put("Science", "How things work");
        tabNames.put("Reading", "Stories");
        component.put("tabNames", tabNames);
        MicroLibActivity lib = launchLibrary(server);

        lib.findViewById(R.id.btn_micro_lib_search_img).performClick();
        AppRun.runUntil(() -> lib.findViewById(R.id.et_micro_lib_search) != null, 3000);
        EditText input = lib.findViewById(R.id.et_micro_lib_search);
        input.setText("spring");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> item : server.table("libItems")) {
            if (((String) item.get("name")).contains("spring")) found.add(item);
        }
        assertTrue("the sample data has a match", !found.isEmpty());
        assertTrue("the matches show", AppRun.runUntil(() -> AppRun.visibleTexts(lib).containsAll(names(found)), 10000));
        AppRun.runUntil(() -> false, 600);
        RecyclerView results = lib.findViewById(R.id.container_micro_lib_search_raw).findViewById(R.id.rv_micro_lib_search_result);
        results.getChildAt(0).performClick();
        assertItemShows(lib, found.get(0));

        // the advanced search: the first tab searches its scope only
        lib.onBackPressed();
        AppRun.runUntil(() -> find(lib, MicroLibItemDetailFragment.class) == null, 3000);
        input.setText("s");
        lib.findViewById(R.id.btn_micro_lib_search_adv).performClick();
        assertTrue("the tabs show", AppRun.runUntil(() -> AppRun.visibleTexts(lib).containsAll(tabNames.values()), 5000));
        assertTrue("the scope's match shows", AppRun.runUntil(() -> AppRun.visibleTexts(lib).contains("Simple machines"), 10000));
        assertTrue("no match of another scope", !AppRun.visibleTexts(lib).contains("Stories of the sea"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anOpenSearchShowsAgainAfterTheScreenIsRecreated() {
        ActivityController<? extends Activity> main = AppRun.launch(null);
        assertNotNull(main);
        Activity lib = main.get();
        String hint = (String) ((List<Map<String, Object>>) channels(server).get(0).get("components")).get(0).get("hint");
        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(lib).contains(hint), 15000));
        lib.findViewById(R.id.btn_micro_lib_search_img).performClick();
        assertTrue(AppRun.runUntil(() -> lib.findViewById(R.id.et_micro_lib_search) != null, 3000));

        // as after a rotation: the search screen and its result list are restored
        main.recreate();
        Activity again = main.get();
        assertTrue("the search shows again", AppRun.runUntil(() -> again.findViewById(R.id.et_micro_lib_search) != null
                && again.findViewById(R.id.rv_micro_lib_search_result) != null, 5000));
    }

    @Test
    public void theCollectionsBannerTurnsByItselfWhenTheUserComesBackToTheLibrary() {
        ActivityController<? extends Activity> main = AppRun.launch(null);
        assertNotNull(main);
        Activity lib = main.get();
        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(lib).contains(channels(server).get(1).get("title")), 15000));

        // the user leaves the app and comes back to it
        main.pause().stop();
        main.restart().resume();
        ViewPager banner = (ViewPager) findVisible(lib.getWindow().getDecorView(), R.id.vp_book_set_big_banner);
        int page = banner.getCurrentItem();
        assertTrue("the banner turns to its next page", AppRun.runUntil(() -> banner.getCurrentItem() != page, 6000));
    }

    /** Launches the app of the library flavour and waits for the library page. */
    @SuppressWarnings("unchecked")
    static MicroLibActivity launchLibrary(BackendServer server) {
        ActivityController<? extends Activity> main = AppRun.launch(null);
        assertNotNull(main);
        assertTrue(main.get() instanceof MicroLibActivity);
        MicroLibActivity lib = (MicroLibActivity) main.get();
        List<Map<String, Object>> channels = channels(server);
        String hint = (String) ((List<Map<String, Object>>) channels.get(0).get("components")).get(0).get("hint");
        assertTrue("the library page shows its search row and its collections", AppRun.runUntil(() ->
                AppRun.visibleTexts(lib).contains(hint)
                        && AppRun.visibleTexts(lib).contains(channels.get(1).get("title")), 15000));
        return lib;
    }

    @SuppressWarnings("unchecked")
    private void assertItemShows(MicroLibActivity lib, Map<String, Object> item) {
        assertTrue("the item opens", AppRun.runUntil(() -> {
            MicroLibItemDetailFragment detail = find(lib, MicroLibItemDetailFragment.class);
            return detail != null && detail.getView() != null && item.get("name").equals(
                    ((TextView) detail.getView().findViewById(R.id.micro_lib_item_detail_title)).getText().toString());
        }, 10000));
        ViewGroup web = find(lib, MicroLibItemDetailFragment.class).getView().findViewById(R.id.container_item_detail_webview);
        String html = (String) ((List<Map<String, Object>>) item.get("list")).get(0).get("html");
        assertTrue("the item's text is shown", AppRun.runUntil(() -> {
            org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page =
                    Shadows.shadowOf((WebView) web.getChildAt(0)).getLastLoadDataWithBaseURL();
            return page != null && page.data.contains(html);
        }, 5000));
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> channels(BackendServer server) {
        return (List<Map<String, Object>>) server.table("libPages").get(0).get("channels");
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> groups() {
        return (List<Map<String, Object>>) channels(server).get(1).get("groups");
    }

    /**
     * Opens the library's categories and returns the row of the first category's item at this
     * position, once the rows show.
     */
    static View categoryItemRow(MicroLibActivity lib, int position) {
        if (lib.findViewById(R.id.rv_micro_lib_cate_item) == null) {
            lib.findViewById(R.id.btn_search_img_cate).performClick();
        }
        AppRun.runUntil(() -> {
            RecyclerView rows = lib.findViewById(R.id.rv_micro_lib_cate_item);
            return rows != null && rows.getChildCount() > position;
        }, 10000);
        // taps closer together than the app's double-tap guard count once
        AppRun.runUntil(() -> false, 600);
        return ((RecyclerView) lib.findViewById(R.id.rv_micro_lib_cate_item)).getChildAt(position);
    }

    /** The library's limits, as the server's page gives them. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> bookExtend(BackendServer server) {
        return (Map<String, Object>) server.table("libPages").get(0).get("bookExtend");
    }

    private List<Map<String, Object>> itemsWhere(String field, Object value) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> item : server.table("libItems")) {
            if (String.valueOf(value).equals(String.valueOf(item.get(field)))) found.add(item);
        }
        return found;
    }

    private Map<String, Object> firstSubCategory() {
        for (Map<String, Object> c : server.table("libCategories")) {
            if (((Number) c.get("parentId")).intValue() != 0) return c;
        }
        throw new AssertionError("no sub-category");
    }

    private static List<Object> names(List<Map<String, Object>> items) {
        List<Object> names = new ArrayList<>();
        for (Map<String, Object> item : items) names.add(item.get("name"));
        return names;
    }

    static <T extends Fragment> T find(Activity activity, Class<T> type) {
        for (Fragment f : AppRun.fragments(activity)) {
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        }
        return null;
    }

    private static View findVisible(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findVisible(g.getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }
}
