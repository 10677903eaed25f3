package com.welranex.nques.user.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.user.UserSteps;
import com.zhihu.matisse.ui.MatisseActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.Consumer;

/** Steps of the profile area's tests: users, the app started, screens opened as the app opens them, the picker. */
public final class ProfileSteps {

    private ProfileSteps() {
    }

    /** A new user logged in to the app; profile is the JSON put to personal-basic, or null for an unfinished one. */
    public static Accounts.Account user(String profile) {
        Accounts.Account account = Accounts.signUp("profile123");
        if (profile != null) {
            Accounts.call("PUT", "/api/base/profile/personal-basic", null, account, profile);
        }
        Accounts.logInApp(account);
        return account;
    }

    /** The app from its launcher as the logged-in, finished user: the splash routes to the main page (held). */
    public static AppDriver start() {
        AppDriver driver = new AppDriver().hold(UserSteps.MAIN);
        driver.launch(null);
        driver.advance(Duration.ofSeconds(3));
        return driver;
    }

    /** Opens a screen the way the app does (a Router call from the screen on top); returns the new top. */
    public static Activity open(AppDriver driver, Consumer<Activity> route) {
        route.accept(driver.top());
        return driver.settle();
    }

    public static JsonObject get(Accounts.Account as, String path) {
        return JsonParser.parseString(Accounts.call("GET", path, null, as, null)).getAsJsonObject();
    }

    /** Puts a small picture into the folder the picker offers (real PNG under @GraphicsMode(NATIVE)). */
    public static void picture(String name) throws IOException {
        File folder = MatisseActivity.folder();
        folder.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        try (OutputStream out = new FileOutputStream(new File(folder, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Grants the storage permissions the pickers ask for. */
    public static void allowStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** In the open picker: checks the named files, then Done; returns the screen the result went back to. */
    public static Activity pick(AppDriver driver, String... names) {
        Activity picker = driver.top();
        assertEquals(MatisseActivity.class, picker.getClass());
        ListView list = find(picker.getWindow().getDecorView(), ListView.class);
        for (String name : names) {
            int at = -1;
            for (int i = 0; i < list.getCount(); i++) {
                at = name.equals(list.getItemAtPosition(i)) ? i : at;
            }
            assertEquals("offered " + name, true, at >= 0);
            list.performItemClick(null, at, at);
        }
        tap(picker, "Done");
        return driver.settle();
    }

    /** The view of the fragment of this type that the activity holds. */
    public static View page(Activity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** In the shown popup that holds the list with this id, taps the row showing text. */
    public static void choose(Activity page, int listId, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View list = null;
        for (View root : ((ShadowWindowManagerImpl) shadowOf(page.getWindowManager())).getViews()) {
            list = root.findViewById(listId) != null ? root.findViewById(listId) : list;
        }
        assertNotNull("list shown", list);
        View row = findText((ViewGroup) list, text);
        assertNotNull("row " + text, row);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value a field of a profile form (a SingleTextDisplayView) shows. */
    public static String value(Activity page, int field) {
        return ((TextView) page.findViewById(field).findViewById(com.welranex.nques.user.R.id.tv_content_display)).getText().toString();
    }

    /** The first view of the class in the tree. */
    public static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first text view in the tree that shows text, or null. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing text on the screen, e.g. a picker's submit. */
    public static void tap(Activity page, String text) {
        View view = findText(page.getWindow().getDecorView(), text);
        if (view == null) {
            fail("nothing shows " + text);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
