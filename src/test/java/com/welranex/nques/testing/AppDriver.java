package com.welranex.nques.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays Android's part for a run of the app under Robolectric: starts the launcher activity, starts each
 * activity the app asks for (with its flags and for-result), takes finished ones down, hands results back,
 * lets time pass, and draws screens into PNG files.
 */
public class AppDriver {

    private static final class Page {
        final ActivityController<? extends Activity> controller;
        final Page caller;
        final int requestCode;

        Page(ActivityController<? extends Activity> controller, Page caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Page> pages = new ArrayList<>();
    private final List<Activity> reached = new ArrayList<>();
    private final List<String> holdClasses = new ArrayList<>();
    private final List<Intent> held = new ArrayList<>();
    private boolean parcel;

    /**
     * Starts the app from its launcher, as the home screen does, or, given a link (data), at the activity the
     * package manager resolves it to, as a browser does.
     */
    public Activity launch(Uri data) {
        Intent intent = data == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, data).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        start(intent.setClassName(app, target.activityInfo.name), null, -1);
        settle();
        return top();
    }

    /** Lets the given time pass on the main thread, then plays out what the app started or finished. */
    public Activity advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
        return top();
    }

    /** Runs what is due on the main thread and follows the activities started and finished meanwhile. */
    public Activity settle() {
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Page caller = pages.isEmpty() ? null : pages.get(pages.size() - 1);
            ShadowActivity.IntentForResult next = caller == null ? null
                    : shadowOf(caller.controller.get()).getNextStartedActivityForResult();
            if (next != null) {
                start(next.intent, caller, next.requestCode);
                continue;
            }
            if (!takeDownFinished()) {
                break;
            }
        }
        return top();
    }

    /** Turns the device: the top page is made again in the other orientation, as Android does. */
    public Activity rotate() {
        ActivityController<? extends Activity> controller = pages.get(pages.size() - 1).controller;
        RuntimeEnvironment.setQualifiers(app.getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE ? "+port" : "+land");
        controller.configurationChange().visible();
        return settle();
    }

    public Activity top() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1).controller.get();
    }

    /** Hands each activity started from now on a copy of its intent made through a Parcel, as Android does. */
    public AppDriver parcelIntents() {
        parcel = true;
        return this;
    }

    /** Leaves activities of these classes unstarted (another area's screens); held() keeps their intents. */
    public AppDriver hold(String... classNames) {
        holdClasses.addAll(java.util.Arrays.asList(classNames));
        return this;
    }

    public List<Intent> held() {
        return held;
    }

    /** Every activity that reached the screen, in order. */
    public List<Activity> reached() {
        return reached;
    }

    private void start(Intent intent, Page caller, int requestCode) {
        String className = intent.getComponent().getClassName();
        if (holdClasses.contains(className)) {
            held.add(intent);
            return;
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Page page : pages) {
                page.controller.get().finish();
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            boolean found = false;
            for (Page page : pages) {
                found |= page.controller.get().getClass().getName().equals(className);
                if (found) {
                    page.controller.get().finish();
                }
            }
        }
        if (caller != null && (flags & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0) {
            requestCode = caller.requestCode;
            caller = caller.caller;
        }
        Page below = pages.isEmpty() ? null : pages.get(pages.size() - 1);
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.pause();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(className);
            if (parcel) {
                Parcel p = Parcel.obtain();
                intent.writeToParcel(p, 0);
                p.setDataPosition(0);
                intent = Intent.CREATOR.createFromParcel(p);
                intent.setExtrasClassLoader(type.getClassLoader());
                p.recycle();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            pages.add(new Page(controller, caller, requestCode));
            reached.add(controller.get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + className, e);
        }
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.stop();
        }
    }

    private boolean takeDownFinished() {
        boolean any = false;
        for (int i = pages.size() - 1; i >= 0; i--) {
            Page page = pages.get(i);
            Activity activity = page.controller.get();
            // the last page stays (the app would exit without it), e.g. while the next one is held
            if (!activity.isFinishing() || pages.size() == 1) {
                continue;
            }
            any = true;
            boolean wasTop = i == pages.size() - 1;
            pages.remove(i);
            if (wasTop && !pages.isEmpty()) {
                Page now = pages.get(pages.size() - 1);
                // started before its result, as Android does, also if it then finishes (the app exits
                // when an activity is destroyed while none is started)
                now.controller.restart();
                deliverResult(page, now);
                if (!now.controller.get().isFinishing()) {
                    now.controller.resume();
                }
            } else if (page.caller != null && pages.contains(page.caller)) {
                deliverResult(page, page.caller);
            }
            page.controller.pause().stop().destroy();
        }
        return any;
    }

    private void deliverResult(Page finished, Page to) {
        if (finished.requestCode >= 0 && finished.caller == to) {
            ShadowActivity shadow = shadowOf(finished.controller.get());
            shadowOf(to.controller.get()).receiveResult(finished.controller.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        }
    }

    /** Draws the activity's window into a PNG file (under @GraphicsMode(NATIVE)). */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = 720;
        int height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
