package com.pelnora.selfcare;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import com.bumptech.glide.request.Request;
import com.pelnora.selfcare.common.CommonScriptInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the user reads or taps is on screen: shown, of non-zero size and inside its window, a text
 * wide enough for its longest word. One helper for the job tests that end on a screen or dialog.
 */
public final class OnScreen {

    private OnScreen() {
    }

    /** The view once the user has scrolled its parents to it (they bring its whole rectangle on screen), asserted shown. */
    public static <T extends View> T scrolledTo(T view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        ShadowLooper.idleMainLooper();
        return assertShown(view);
    }

    /** Asserts that the view is shown, non-zero and inside its window; returns it. */
    public static <T extends View> T assertShown(T view) {
        assertNotNull("no such view", view);
        String name = describe(view);
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " is " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
        View root = view.getRootView();
        Rect visible = new Rect();
        assertTrue(name + " is outside its window", view.getGlobalVisibleRect(visible) && !visible.isEmpty());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(name + " at " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight()
                        + " does not fit its " + root.getWidth() + "x" + root.getHeight() + " window",
                at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= root.getWidth() && at[1] + view.getHeight() <= root.getHeight());
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            TextView text = (TextView) view;
            float longest = 0;
            for (String word : text.getText().toString().split("\\s+")) {
                longest = Math.max(longest, text.getPaint().measureText(word));
            }
            int room = text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight();
            assertTrue(name + " gives its words " + room + " px of " + (int) longest, room + 1 >= longest);
        }
        return view;
    }

    /** Asserts that the text view is shown with every line of its text: its laid-out lines fit its height; returns it. */
    public static TextView assertWholeText(TextView text) {
        int room = assertShown(text).getHeight() - text.getCompoundPaddingTop() - text.getCompoundPaddingBottom();
        assertTrue(describe(text) + "'s " + text.getLineCount() + " lines take " + text.getLayout().getHeight() + " px of its " + room,
                text.getLayout().getHeight() <= room);
        return text;
    }

    /** Asserts that the image view is shown with the picture of its word (a placeholder such as ic_back, Back) whole:
     *  the same picture, drawn no smaller than it is; returns it. */
    public static <T extends ImageView> T assertPictureShown(T view, int word) {
        android.graphics.drawable.Drawable shown = assertShown(view).getDrawable();
        Bitmap expected = ((android.graphics.drawable.BitmapDrawable) view.getContext().getDrawable(word)).getBitmap();
        assertTrue(describe(view) + " shows another picture", shown instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) shown).getBitmap().sameAs(expected));
        android.graphics.RectF drawn = new android.graphics.RectF(shown.getBounds());
        view.getImageMatrix().mapRect(drawn);
        assertTrue(describe(view) + " draws its " + expected.getWidth() + "x" + expected.getHeight() + " picture at " + drawn,
                drawn.width() >= expected.getWidth() && drawn.height() >= expected.getHeight());
        return view;
    }

    /** Asserts that a text view under root shows the text (a part of its text) on screen; returns it. */
    public static TextView assertTextShown(View root, String text) {
        TextView found = find(root, text);
        assertNotNull("\"" + text + "\" is nowhere under " + describe(root), found);
        return assertShown(found);
    }

    /** A finger's tap at the view's middle, given to its window as the screen gives it (the views there take it). */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The first text view under root whose text contains the text, shown or not, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits at most seconds for a slide to settle: Robolectric draws no frames, so each step runs the view's computeScroll. */
    public static boolean slides(View scrolling, java.util.function.BooleanSupplier settled, int seconds) throws InterruptedException {
        for (int step = 0; step < seconds * 10; step++) {
            scrolling.computeScroll();
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (settled.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    /** Draws a window (an activity's or a dialog's decor view) into target/screenshots/NAME.png, once the pictures
     *  Glide still decodes off the main thread for its shown image views have reached them (at most 5 s). */
    public static File capture(View window, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        View root = window.getRootView();
        for (int wait = 0; wait < 50 && loading(root); wait++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }

    /** Whether a shown image view under root waits for the picture a Glide request of its own is loading. */
    private static boolean loading(View root) {
        Object request = root instanceof ImageView ? root.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) : null;
        if (root.isShown() && request instanceof Request && ((Request) request).isRunning()) {
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (loading(((ViewGroup) root).getChildAt(i))) return true;
        }
        return false;
    }

    private static String describe(View view) {
        String id = "";
        try {
            id = view.getId() == View.NO_ID ? "" : "#" + view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException unnamed) {
            id = "#" + view.getId();
        }
        return view.getClass().getSimpleName() + id + (view instanceof TextView ? "[" + ((TextView) view).getText() + "]" : "");
    }

    /** The user presses the page's button whose bridge call names an action matching action (a pattern): the first
     *  jsInterface.exec(...) in the page's source, made as that button makes it. */
    public static void pressOnPage(ShadowWebView web, String action) throws Exception {
        String page;
        try (InputStream in = new URL(web.getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher call = Pattern.compile("jsInterface\\.exec\\('([^']*)', '(" + action + ")', '([^']*)'\\)").matcher(page);
        assertTrue("no button of " + action + " on the page", call.find());
        ((CommonScriptInterface) web.getJavascriptInterface("jsInterface")).exec(call.group(1), call.group(2), call.group(3));
    }
}
