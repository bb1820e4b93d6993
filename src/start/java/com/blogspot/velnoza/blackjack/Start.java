/*
 * Runs the game from the command line instead of a device. main puts its arguments into the system
 * property "presses" and runs play through JUnit, so the Robolectric runner can provide an Android
 * environment. main exits with 0 only when play passed. play starts the activity and then, for
 * each word, calls press and then runTimers. If every word is used and the activity has not
 * finished, play draws the decor view into target/screen.png. runTimers compares each new
 * snapshot, built by collect plus any dialog and toast, against the field shown. press and
 * runTimers both ask showingDialog for the window in front, so a dialog opened by one press is
 * what the next press and the printout see.
 */
package com.blogspot.velnoza.blackjack;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The start: Robolectric hosts MainActivity as a device would, lets its timers run, presses the
 * controls named on the command line and prints each change of what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Each looper step moves the clock 50 ms, so every printed time is a multiple of 50.
     */
    private static final Duration STEP = Duration.ofMillis(50);
    /**
     * runTimers stops after 2 s without a change: a last change at 650 ms ends the loop at 2650
     * ms, when 2650 − 650 is no longer below 2000.
     */
    private static final Duration QUIET = Duration.ofSeconds(2);
    /**
     * This cap ends runTimers after 20 s even if the screen keeps changing.
     */
    private static final Duration LIMIT = Duration.ofSeconds(20);

    private MainActivity activity;
    /**
     * Holds the last snapshot, keyed by view entry name or by "dialog" and "toast", in the order
     * collect found the views. It starts empty, so the first runTimers prints every value.
     */
    private Map<String, String> shown = new LinkedHashMap<>();

    public static void main(String[] args) {
        // The JUnit runner builds Start itself, so the presses reach play through a system
        // property rather than through a constructor or field.
        System.setProperty("presses", String.join(" ", args));
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // A failed run has already printed its stack traces above, and the exit code 1 lets a
        // script see the failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws IOException {
        // Frames wait for the clock instead of moving it, so the app's delays keep their lengths.
        ShadowChoreographer.setPaused(true);
        // setup takes the activity through create, start and resume and makes it visible before
        // any press.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("MainActivity started");
        // Lets the start-up delays play out and prints the first screen before any press.
        runTimers();
        // With no arguments the property is empty and split gives one empty word, which the next
        // check skips.
        for (String press : System.getProperty("presses", "").trim().split("\\s+")) {
            if (press.isEmpty()) {
                continue;
            }
            System.out.println("> " + press);
            press(press);
            runTimers();
            // Once a press such as back then yes finishes the activity, no further presses are
            // sent and no picture is taken.
            if (activity.isFinishing()) {
                System.out.println("  MainActivity finished");
                return;
            }
        }
        // The path is relative to the working directory; without a target folder FileOutputStream
        // throws and play fails.
        File picture = new File("target/screen.png").getAbsoluteFile();
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor must already have been laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so Android ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen picture: " + picture);
    }

    private void press(String name) {
        // Looked up once before the press, so the checks below see the dialog that was in front
        // when the word arrived.
        Dialog dialog = showingDialog();
        if (name.equals("back")) {
            // Each key goes to the window in front: the key-up to the dialog that the key-down opened.
            Window.Callback front = dialog != null ? dialog : activity;
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            front = showingDialog() != null ? showingDialog() : activity;
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (name.equals("yes") || name.equals("no")) {
            // A yes or no with no alert in front, or with a dialog of another kind, only prints a
            // note.
            if (!(dialog instanceof AlertDialog)) {
                System.out.println("  no dialog shows");
                return;
            }
            ((AlertDialog) dialog).getButton(name.equals("yes")
                    ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        } else {
            // Any other word is taken as an id name such as buttonHit; getIdentifier returns 0 for
            // a name that matches no id.
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            View view = id == 0 ? null : activity.findViewById(id);
            // Any showing dialog blocks view and menu presses alike.
            if (dialog != null) {
                System.out.println("  a dialog covers the screen");
            } else if (view != null) {
                // Only a view that is visible, enabled and clickable is pressed; otherwise the
                // press is reported and skipped.
                if (view.isShown() && view.isEnabled() && view.isClickable()) {
                    view.performClick();
                } else {
                    System.out.println("  " + name + " can't be pressed now");
                }
            } else if (id != 0) {
                // An id that has no view in the layout, such as menu_rule, is treated as a menu
                // item and sent through the activity's menu handling.
                shadowOf(activity).clickMenuItem(id);
            } else {
                System.out.println("  no control named " + name);
            }
        }
    }

    /**
     * Time restarts at zero on every call, so printed times count from the last press. Because
     * changed also starts at zero, a press that changes nothing still idles 2000 ms (40 steps).
     */
    private void runTimers() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Duration time = Duration.ZERO;
        Duration changed = Duration.ZERO;
        do {
            looper.idleFor(STEP);
            time = time.plus(STEP);
            Map<String, String> now = new LinkedHashMap<>();
            collect(activity.findViewById(android.R.id.content), now);
            Dialog dialog = showingDialog();
            if (dialog instanceof AlertDialog) {
                AlertDialog alert = (AlertDialog) dialog;
                // A custom view set on the alert, such as a TextView holding a link, is printed in
                // place of the message.
                View view = shadowOf(alert).getView();
                now.put("dialog", shadowOf(alert).getTitle() + " / " + (view instanceof TextView
                        ? ((TextView) view).getText() : shadowOf(alert).getMessage()));
            }
            // The latest toast stays readable in later steps, so its text is printed again only if
            // a different toast replaces it.
            if (ShadowToast.getTextOfLatestToast() != null) {
                now.put("toast", ShadowToast.getTextOfLatestToast());
            }
            // Any difference, including a key that vanished, restarts the quiet period.
            if (!now.equals(shown)) {
                changed = time;
            }
            for (Map.Entry<String, String> entry : now.entrySet()) {
                if (!entry.getValue().equals(shown.get(entry.getKey()))) {
                    System.out.printf("  %5d ms %s: %s%n", time.toMillis(), entry.getKey(), entry.getValue());
                }
            }
            // A key missing from the new snapshot, for example the text of a view that was hidden,
            // is printed as (gone).
            for (String gone : shown.keySet()) {
                if (!now.containsKey(gone)) {
                    System.out.printf("  %5d ms %s: (gone)%n", time.toMillis(), gone);
                }
            }
            shown = now;
        } while (time.minus(changed).compareTo(QUIET) < 0 && time.compareTo(LIMIT) < 0);
    }

    private Dialog showingDialog() {
        // ShadowDialog keeps the latest dialog after it is dismissed, so isShowing filters out a
        // closed one; null means nothing covers the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Walks the visible tree depth first and records children before their parent. A view is
     * recorded only if it has an id and is a TextView or an ImageView.
     */
    private void collect(View view, Map<String, String> now) {
        // isShown is false when this view or any of its ancestors is hidden, so a hidden group
        // ends the walk below it.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), now);
            }
        }
        // A view without an id is walked through but not recorded, since getResourceEntryName
        // needs a real id.
        if (view.getId() == View.NO_ID) {
            return;
        }
        String name = activity.getResources().getResourceEntryName(view.getId());
        // A Button extends TextView, so buttons are recorded here with their label, plus "
        // (disabled)" when they are off.
        if (view instanceof TextView) {
            now.put(name, ((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            // getCreatedFromResId ties the drawable back to its resource, printed as a name like
            // cards_05s; 0 means no drawable from a resource and prints as (none).
            int resource = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
            now.put(name, resource == 0 ? "(none)" : activity.getResources().getResourceEntryName(resource));
        }
    }
}
