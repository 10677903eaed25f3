package com.welranex.nques.main;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.welranex.nques.R;
import com.welranex.nques.question.Kit;
import com.welranex.nques.testing.Accounts;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

/** The main area tests' shared steps: users with a profile, forums on a day, the tab on show. */
final class MainKit {
    private MainKit() {
    }

    /** A user who made a personal profile under this name, logged in to the app. */
    static Accounts.Account person(String name) {
        Accounts.Account account = Accounts.signUp("Secret123");
        Accounts.call("PUT", "/api/base/profile/personal-basic", null, account, "{\"name\":\"" + name + "\"}");
        Accounts.logInApp(account);
        return account;
    }

    /** A published conference by this user from noon to 1 pm of the day (device zone); its id. */
    static String forum(Accounts.Account owner, String title, LocalDate day) {
        Instant start = day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant();
        JsonObject item = new JsonObject();
        item.addProperty("type", 0);
        item.addProperty("title", title);
        item.addProperty("activityStartTime", start.toString());
        item.addProperty("activityEndTime", start.plusSeconds(3600).toString());
        item.addProperty("allday", false);
        JsonObject body = new JsonObject();
        body.add("item", item);
        String id = Kit.call(owner, "POST", "/api/events/activity", body).get("id").getAsString();
        Kit.call(owner, "POST", "/api/events/activity/" + id + "/publish", new JsonObject());
        return id;
    }

    /** The tab fragment the main page shows. */
    static Fragment shownTab(Activity main) {
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.fl_main_container && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    /** Whether the text is on show anywhere in the activity. */
    static boolean shows(Activity activity, String text) {
        return Kit.text(activity.getWindow().getDecorView(), text) != null;
    }
}
