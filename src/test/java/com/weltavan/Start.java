package com.weltavan;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Path;

import webservice.DealerWebService;

/**
 * Starts the app as its host would (README): the web-service stand-in runs, with the replies of the file named by
 * -Dreplies, if any; Robolectric launches the manifest's launcher activity; the screen's visible views are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        String replies = System.getProperty("replies", "");
        DealerWebService server = DealerWebService.start(0, replies.isEmpty() ? null : Path.of(replies));
        // Set before the launch so the app's first requests already go to this server.
        System.setProperty("mypcp.server", server.url());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work the activity posted during setup, so views it fills in later appear in the
        // dump.
        ShadowLooper.idleMainLooper();
        System.out.println("Started " + launcher.getName() + ", the web service at " + server.url()
                + (replies.isEmpty() ? "" : " with the replies of " + replies) + ":");
        print(activity.getWindow().getDecorView(), "");
        server.stop();
    }

    /**
     * Depth first, two spaces of indent per level; a view that is not VISIBLE returns at once, so
     * its whole subtree is left out.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        // Top byte 0x7f marks ids of the app's own resources, so framework ids are not looked up
        // by name.
        if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextInputLayout) {
            line += " [" + ((TextInputLayout) view).getHint() + "]";
        }
        // EditText and Button are TextViews, so their text is printed too.
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
