package com.welranex.nques.question.forum;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welranex.nques.question.Kit;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

/** The forum tests' data, made over HTTP in the shapes the create screen sends. */
public final class ForumSteps {
    private ForumSteps() {
    }

    /** Starts the app and lets the splash hand over to the main screen, which it returns. */
    public static Activity home(AppDriver driver) {
        driver.launch(null);
        return driver.advance(Duration.ofSeconds(3));
    }

    /** Gives the account a display name, as the personal profile page does. */
    public static void name(Accounts.Account as, String name) {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        Accounts.call("PUT", "/api/base/profile/personal-basic", null, as, body.toString());
    }

    /** A published forum starting in a day, with one guest and one agenda topic whose speaker is the guest. */
    public static String publish(Accounts.Account host, String title, String guestName) {
        Instant start = Instant.now().plus(1, ChronoUnit.DAYS).truncatedTo(ChronoUnit.HOURS);
        JsonObject item = new JsonObject();
        item.addProperty("type", 0);
        item.addProperty("title", title);
        item.addProperty("activityStartTime", start.toString());
        item.addProperty("activityEndTime", start.plus(2, ChronoUnit.HOURS).toString());
        JsonObject detail = new JsonObject();
        detail.addProperty("body", "About " + title);
        item.add("detail", detail);
        JsonObject guest = new JsonObject();
        guest.addProperty("name", guestName);
        guest.addProperty("email", "guest@example.org");
        JsonArray guests = new JsonArray();
        guests.add(guest);
        JsonObject topic = new JsonObject();
        topic.addProperty("topic", "Opening of " + title);
        topic.addProperty("startDT", start.toString());
        topic.addProperty("endDT", start.plus(1, ChronoUnit.HOURS).toString());
        JsonArray speakers = new JsonArray();
        JsonObject speaker = guest.deepCopy();
        speaker.addProperty("type", 2);
        speakers.add(speaker);
        topic.add("speakers", speakers);
        JsonArray agendas = new JsonArray();
        agendas.add(topic);
        JsonObject body = new JsonObject();
        body.add("item", item);
        body.add("guests", guests);
        body.add("agendas", agendas);
        String id = Kit.call(host, "POST", "/api/events/activity", body).get("id").getAsString();
        Kit.call(host, "POST", "/api/events/activity/" + id + "/publish", new JsonObject());
        return id;
    }

    public static JsonObject forum(Accounts.Account as, String id) {
        return Kit.call(as, "GET", "/api/events/activity/" + id, null).getAsJsonObject("item");
    }
}
