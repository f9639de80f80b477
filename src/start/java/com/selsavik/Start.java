/*
 * Drives one Robolectric launch of Authentication and dumps what it shows. start builds the intent
 * and lets setup() carry the activity through to resumed. It then advances the main looper clock
 * so delayed posts run, walks the decor view tree with print, and draws the tree into a bitmap.
 */
package com.selsavik;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start on its host, Robolectric (kept out of the test run): launches Authentication from
 * its launcher intent, or from the selsavik.in link in -Dlink, runs the main looper past the splash,
 * prints the texts on screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Empty when -Dlink is not given, which selects the launcher intent below.
        String link = System.getProperty("link", "");
        Intent intent = link.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClassName("com.selsavik", Authentication.class.getName());
        Authentication activity = Robolectric.buildActivity(Authentication.class, intent).setup().get();
        // Three seconds covers the two-second switch from splash to form that AuthenticationTest
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View root = activity.getWindow().getDecorView();
        // Prints redirect_url, the link as Authentication rewrote it, not the raw -Dlink value.
        System.out.println("== Authentication" + (link.isEmpty() ? "" : ", link " + Authentication.redirect_url));
        print(root);
        // Bitmap.createBitmap throws for a zero width or height, so the decor view must already be
        // laid out. NATIVE graphics mode lets draw render real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screen written to target/start.png");
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // EditText is checked first because it is also a TextView, so its hint is printed in
        // brackets instead of its text. Empty TextViews print nothing.
        if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
