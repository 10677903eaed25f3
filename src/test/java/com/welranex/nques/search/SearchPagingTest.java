/*
 * Checks paging of the single-type question search. Seventeen questions share a unique keyword;
 * the first page shows fifteen of them, and a pull up past the list end loads the other two. A
 * second pull after that short page must add nothing. pullUp builds the drag from raw touch events
 * and then advances the driver's clock so the load can run.
 */
package com.welranex.nques.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welranex.nques.R;
import com.welranex.nques.question.Kit;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The next pages of one type load as the list is pulled up past its end (needs a refresh footer). */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SearchPagingTest {

    @Test
    public void oneTypeIsSearchedPageByPage() {
        // A phone number from Accounts makes the keyword unique, so only this run's questions
        // match.
        String key = "Yak" + Accounts.newPhone();
        Accounts.Account poster = Accounts.signUp("Secret123");
        for (int i = 1; i <= 17; i++) {
            Kit.ask(poster, "Q" + i + " " + key, null);
        }
        AppDriver driver = new AppDriver();
        Activity search = SearchTest.openSearch(driver, Accounts.signUp("Secret123"));
        Kit.tap(driver, search.findViewById(R.id.ll_question_module));
        Activity module = driver.top();
        RecyclerView results = SearchTest.search(driver, module, R.id.et_search, key);
        // The first page holds fifteen, so seventeen need a second page of two.
        Kit.until(driver, () -> results.getAdapter().getItemCount() == 15);
        View refresh = module.findViewById(R.id.refresh_layout);
        pullUp(driver, refresh);
        Kit.until(driver, () -> results.getAdapter().getItemCount() == 17);
        // Scrolling to the last position binds the oldest question's row, so its text can be
        // found.
        results.scrollToPosition(16);
        Kit.until(driver, () -> Kit.text(results, "Q1 " + key) != null);
        // a short page ends the list
        pullUp(driver, refresh);
        assertEquals(17, results.getAdapter().getItemCount());
    }

    /** Drags the list up past its end, as the user asks for the next page. */
    static void pullUp(AppDriver driver, View refresh) {
        // The drag starts at 80% of the layout's height and moves up 30 px every 16 ms for ten
        // steps, lifting 300 px higher at 170 ms.
        float x = refresh.getWidth() / 2f;
        float y = refresh.getHeight() * 0.8f;
        long now = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 16 * i, MotionEvent.ACTION_MOVE, x, y - 30 * i, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 170, MotionEvent.ACTION_UP, x, y - 300, 0));
        // Two seconds of clock let the footer's load run and its answer arrive before the caller
        // checks the count.
        driver.advance(Duration.ofSeconds(2));
    }

}
