/*
 * Exercises search through the UI against a live server. The global search groups results by type
 * and opens a single type's screen; one type pages and recovers from a failed load; the user
 * picker fills the member editor; the history keeps recent keywords; an empty box falls back to
 * the hint keyword; and a hot keyword can be tapped. Keywords get a suffix from Accounts.newPhone
 * so results come only from each test's own posts. The static helpers open the search page, run
 * one search, read group headers and history chips, and leave the page; SearchPagingTest uses them
 * as well.
 */
package com.welranex.nques.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.welranex.core.http.retrofit.exception.NetException;
import com.welranex.core.model.ModelProxy;
import com.welranex.nques.R;
import com.welranex.nques.common.http.HttpModel;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.ui.SearchUserActivity;
import com.welranex.nques.question.Kit;
import com.welranex.nques.question.forum.ForumSteps;
import com.welranex.nques.question.meet.create.childeditor.member.MemberEditorActivity;
import com.welranex.nques.question.meet.create.dto.CreateAttendeeDto;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Global search, search within one type, picking users for the member editor. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SearchTest {

    @Test
    public void aKeywordFindsWhatWasPostedGroupedByTypeAndMoreOpensTheType() {
        // The phone-number suffix keeps the keyword unique, so every match below comes from this
        // test's posts.
        String key = "Zebu" + Accounts.newPhone();
        Accounts.Account poster = Accounts.signUp("Secret123");
        ForumSteps.name(poster, "Ann " + key);
        for (int i = 1; i <= 4; i++) {
            Kit.ask(poster, "Question " + i + " on " + key, null);
        }
        Kit.answer(poster, Kit.ask(poster, "Unrelated question", null).get("id").getAsString(), "<p>An answer naming " + key + "</p>");
        ForumSteps.publish(poster, "Forum of " + key, "Guest");
        AppDriver driver = new AppDriver();
        Activity search = openSearch(driver, Accounts.signUp("Secret123"));

        RecyclerView results = search(driver, search, R.id.tv_search_box, key);
        // at most three of a type: one forum, three of the four questions, one answer, one user
        Kit.until(driver, () -> results.getAdapter().getItemCount() == 6);
        // headers reads only visible group titles, so each type yields one title however many rows
        // it has.
        assertEquals(Arrays.asList("Events", "Questions", "Answers", "Users"), headers(results));
        assertTrue(Kit.text(results, "Forum of " + key) != null && Kit.text(results, "Question 4 on " + key) != null);
        assertTrue(Kit.text(results, "Ann " + key) != null);

        // More is taken from the first row that offers it; the checks below show it opened search
        // type 0 with all four questions.
        Kit.tap(driver, Kit.text(results, "More"));
        Activity module = driver.top();
        assertTrue(module instanceof SearchModuleActivity);
        assertEquals(0, module.getIntent().getIntExtra("searchType", -1));
        RecyclerView questions = module.findViewById(R.id.rv_search_result_list);
        Kit.until(driver, () -> questions.getAdapter().getItemCount() == 4);
        // The single-type screen opens with the keyword already in its box.
        assertEquals(key, ((EditText) module.findViewById(R.id.et_search)).getText().toString());
    }

    @Test
    public void oneTypeIsSearchedFromItsEntryAPageAtATime() {
        String key = "Yak" + Accounts.newPhone();
        Accounts.Account poster = Accounts.signUp("Secret123");
        ForumSteps.name(poster, "Yves " + key);
        for (int i = 1; i <= 17; i++) {
            Kit.ask(poster, "Q" + i + " " + key, null);
        }
        AppDriver driver = new AppDriver();
        Activity search = openSearch(driver, Accounts.signUp("Secret123"));
        Kit.tap(driver, search.findViewById(R.id.ll_question_module));
        Activity module = driver.top();
        assertTrue(module instanceof SearchModuleActivity);

        RecyclerView results = search(driver, module, R.id.et_search, key);
        Kit.until(driver, () -> results.getAdapter().getItemCount() == 15);
        // questions only (not the user named with the keyword), newest first
        assertEquals(Arrays.asList("Questions"), headers(results));
        assertTrue(Kit.text(results, "Q17 " + key) != null);

        // a load-more that fails (the network drops) leaves pulling up on: the next pull loads the rest
        SearchViewModel viewModel = new ViewModelProvider((FragmentActivity) module, new ViewModelProvider.NewInstanceFactory()).get(SearchViewModel.class);
        viewModel.setModel(new HttpModel() {
            @Override
            public void get_search(Map<String, Object> args, ModelProxy.Response response) {
                response.onError(new NetException());
            }
        });
        SmartRefreshLayout refresh = module.findViewById(R.id.refresh_layout);
        // autoLoadMore starts a load at once; after the failure the list still holds fifteen
        // items.
        assertTrue(refresh.autoLoadMore());
        driver.advance(Duration.ofSeconds(2));
        assertEquals(15, results.getAdapter().getItemCount());
        // A plain HttpModel is restored, so the next load fetches the remaining two questions.
        viewModel.setModel(new HttpModel());
        assertTrue(refresh.autoLoadMore());
        Kit.until(driver, () -> results.getAdapter().getItemCount() == 17);
    }

    @Test
    public void twoUsersArePickedInTheMemberEditor() {
        String family = "Picker" + Accounts.newPhone();
        List<String> ids = new ArrayList<>();
        for (String given : new String[]{"Una", "Otto"}) {
            Accounts.Account user = Accounts.signUp("Secret123");
            ForumSteps.name(user, given + " " + family);
            // The ids are collected in the order the users are picked below, for comparing with
            // the returned list.
            ids.add(Kit.call(user, "GET", "/api/base/profile/mine", null).get("userId").getAsString());
        }
        Accounts.Account me = Accounts.signUp("Secret123");
        ForumSteps.name(me, "Pam Picker");
        Accounts.logInApp(me);
        AppDriver driver = new AppDriver();
        FragmentActivity main = (FragmentActivity) ForumSteps.home(driver);
        // The member editor is started from the home activity's first fragment.
        Fragment tab = main.getSupportFragmentManager().getFragments().get(0);

        ArrayList<CreateAttendeeDto> members = new ArrayList<>();
        for (String given : new String[]{"Una", "Otto"}) {
            // Each round hands the editor the list returned by the round before, starting empty,
            // so the second pick adds to the first.
            MemberEditorActivity.go(tab, MemberEditorActivity.ORGANIZER_TYPE, members, -1);
            Activity editor = driver.settle();
            Kit.tap(driver, editor.findViewById(R.id.tv_search_box));
            Activity picker = driver.top();
            assertTrue(picker instanceof SearchUserActivity);
            ((EditText) picker.findViewById(R.id.et_search)).setText(given + " " + family);
            // No search key is pressed, so the picker is given two seconds of clock after typing
            // before its rows are awaited.
            driver.advance(Duration.ofSeconds(2));
            ViewGroup rows = picker.findViewById(R.id.recyclerView);
            Kit.until(driver, () -> rows.getChildCount() == 1 && Kit.text(rows, given + " " + family) != null);
            Kit.tap(driver, rows.getChildAt(0));
            Kit.tap(driver, picker.findViewById(R.id.tv_submit));
            assertEquals(given + " " + family, ((TextView) editor.findViewById(R.id.et_name)).getText().toString());
            Kit.tap(driver, editor.findViewById(R.id.tv_confirm));
            Intent result = shadowOf(editor).getResultIntent();
            // The editor's result intent carries the updated list under EXTRA_KEY_MEMBER, which
            // the next round passes back in.
            members = result.getParcelableArrayListExtra("EXTRA_KEY_MEMBER");
        }
        assertEquals(2, members.size());
        // The users come back in pick order with their own ids.
        assertEquals(ids, Arrays.asList(members.get(0).getUserId(), members.get(1).getUserId()));
        assertEquals("Otto " + family, members.get(1).getName());
    }

    @Test
    public void theHistoryKeepsTheLastFiveSearchesForTheNextVisitAndClears() {
        String key = "Gnu" + Accounts.newPhone();
        AppDriver driver = new AppDriver();
        Activity first = openSearch(driver, Accounts.signUp("Secret123"));
        // Seven searches go in with the suffix 5 twice. The history must show five distinct
        // keywords, newest first: 6, 5, 4, 3, 2. So the repeat is kept once and the oldest, 1, is
        // dropped.
        for (String n : new String[]{"1", "2", "3", "4", "5", "5", "6"}) {
            search(driver, first, R.id.tv_search_box, key + n);
            // each (empty) answer is in before the next search, so none comes between the cancel taps
            Kit.until(driver, () -> Kit.text(first.getWindow().getDecorView(), "No results") != null);
        }
        // Leaving and reopening the page shows the history lasts to the next visit.
        Activity main = leave(driver, first);
        Kit.tap(driver, main.findViewById(R.id.view_search));
        Activity search = driver.top();
        assertEquals(Arrays.asList(key + 6, key + 5, key + 4, key + 3, key + 2), history(search));

        // The clear icon sits in the history fragment, so it is looked up under that container.
        Kit.tap(driver, search.findViewById(R.id.fl_history_fragment_container).findViewById(R.id.iv_clear));
        assertEquals(new ArrayList<String>(), history(search));
        Kit.tap(driver, leave(driver, search).findViewById(R.id.view_search));
        // After the page is reopened the cleared history is still empty.
        assertEquals(new ArrayList<String>(), history(driver.top()));
    }

    @Test
    public void anEmptyBoxSearchesTheHintKeywordOrNothing() {
        String key = "Emu" + Accounts.newPhone();
        Kit.ask(Accounts.signUp("Secret123"), "Ask about " + key, null);
        AppDriver driver = new AppDriver();
        Activity search = openSearch(driver, Accounts.signUp("Secret123"));
        // With no hint and an empty box, the list stays hidden and empty.
        RecyclerView results = search(driver, search, R.id.tv_search_box, "");
        driver.advance(Duration.ofSeconds(2));
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(0, results.getAdapter().getItemCount());

        Activity main = leave(driver, search);
        // Opened with the keyword as hint, an empty search runs on the hint, puts it in the box
        // and stores it in the history.
        Router.SearchRouter.goToSearchHome(main, key);
        Activity hinted = driver.settle();
        assertEquals(key, ((EditText) hinted.findViewById(R.id.tv_search_box)).getHint().toString());
        RecyclerView found = search(driver, hinted, R.id.tv_search_box, "");
        Kit.until(driver, () -> Kit.text(found, "Ask about " + key) != null);
        assertEquals(key, ((EditText) hinted.findViewById(R.id.tv_search_box)).getText().toString());
        // the hint's search is kept in the history like a typed one
        assertTrue(history(hinted).contains(key));
    }

    @Test
    public void aTappedHotKeywordIsSearchedAndKept() {
        String key = "Ibex" + Accounts.newPhone();
        Accounts.Account poster = Accounts.signUp("Secret123");
        Kit.ask(poster, "Ask on " + key, null);
        // Thirty searches for the keyword go through the API before the page opens, and the wait
        // below then needs it in the hot list.
        for (int i = 0; i < 30; i++) {
            Kit.call(poster, "GET", "/api/fullsearch/document/search?Filter=" + key, null);
        }
        AppDriver driver = new AppDriver();
        Activity search = openSearch(driver, Accounts.signUp("Secret123"));
        View hot = search.findViewById(R.id.fl_hot_fragment_container);
        Kit.until(driver, () -> Kit.text(hot, key) != null);
        // The chip's parent is tapped, the view holding the keyword's text.
        Kit.tap(driver, (View) Kit.text(hot, key).getParent());
        RecyclerView results = search.findViewById(R.id.rv_search_result_list);
        Kit.until(driver, () -> Kit.text(results, "Ask on " + key) != null);
        assertEquals(key, ((EditText) search.findViewById(R.id.tv_search_box)).getText().toString());
        assertEquals(key, history(search).get(0));
    }

    /** Leaves the search page by its cancel button (the first tap clears the box); answers the page below. */
    static Activity leave(AppDriver driver, Activity search) {
        Kit.tap(driver, search.findViewById(R.id.tv_cancel));
        // The first cancel clears the box when it holds text, so a second tap is needed only if
        // the page is still open.
        if (!search.isFinishing()) {
            Kit.tap(driver, search.findViewById(R.id.tv_cancel));
        }
        assertTrue(search.isFinishing());
        // Once the search page is finishing, the activity below it is on top and is returned.
        return driver.top();
    }

    /** The history chips on show, left to right. */
    static List<String> history(Activity search) {
        List<String> chips = new ArrayList<>();
        ViewGroup wrap = search.findViewById(R.id.fl_history_fragment_container).findViewById(R.id.wrap_container);
        // isShown is tested on each pass, so a hidden history yields an empty list whatever
        // children remain. Each chip is a group whose first child is its text view.
        for (int i = 0; wrap.isShown() && i < wrap.getChildCount(); i++) {
            chips.add(((TextView) ((ViewGroup) wrap.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return chips;
    }

    /** Logs the user in, starts the app and opens the search from the home tab's search bar. */
    static Activity openSearch(AppDriver driver, Accounts.Account me) {
        ForumSteps.name(me, "Sue Searcher");
        Accounts.logInApp(me);
        Activity main = ForumSteps.home(driver);
        Kit.tap(driver, main.findViewById(R.id.view_search));
        Activity search = driver.top();
        assertTrue(search instanceof SearchHomeActivity);
        return search;
    }

    /** Types the keyword into the box and presses the keyboard's search key; answers the result list. */
    static RecyclerView search(AppDriver driver, Activity screen, int boxId, String keyword) {
        EditText box = screen.findViewById(boxId);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Callers still wait for the rows, since the result list may fill after settle returns.
        driver.settle();
        return screen.findViewById(R.id.rv_search_result_list);
    }

    /** The group titles shown in the result list, top down. */
    static List<String> headers(RecyclerView results) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            View header = results.getChildAt(i).findViewById(R.id.fl_group_container);
            // Every row has a group container, but only visible ones are counted, so each group
            // adds one title.
            if (header.getVisibility() == View.VISIBLE) {
                titles.add(((TextView) header.findViewById(R.id.tv_group_type_title)).getText().toString());
            }
        }
        return titles;
    }
}
