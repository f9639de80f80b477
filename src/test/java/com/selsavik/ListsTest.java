/*
 * Tests the extension and project list screens and AsynchUtil under Robolectric, on the test's
 * main looper. list builds a screen, then waits in awaitMain, idling the main looper, until its
 * RecyclerView has an adapter. row and text read a bound row, and tap chains these to click a row
 * and return the intent that click started; PreviewTest also uses tap. The item tests read the
 * adapters' static fields, which a row click fills with the clicked item for the preview, so only
 * the last click counts.
 */
package com.selsavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /** Runs the main looper until a background thread has handed its work over, 5 s at most. */
    static void awaitMain(Callable<Boolean> done) throws Exception {
        // The condition is checked before each pause, so one that already holds costs no wait. 500
        // rounds of 10 ms give the 5 s limit, and each idle runs whatever other threads posted to
        // the main looper in the meantime.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The check runs once more after the last idle, so a timeout fails the test here rather
        // than in a later, less clear assertion.
        assertTrue(done.call());
    }

    static RecyclerView list(Class<? extends Activity> screen, int id) throws Exception {
        // setup() takes the screen through create, start and resume; the adapter is checked only
        // afterwards, by polling, because it can arrive after setup returns.
        final RecyclerView recycler = Robolectric.buildActivity(screen).setup().get().findViewById(id);
        awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recycler.getAdapter() != null;
            }
        });
        return recycler;
    }

    static View row(RecyclerView recycler, int position) {
        // RecyclerView gives null for a position that is not laid out, so asking for such a row
        // throws NullPointerException here.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a row of the list and gives the intent that it starts. */
    static Intent tap(Class<? extends Activity> screen, int id, int position) throws Exception {
        row(list(screen, id), position).findViewById(R.id.listitem_card).performClick();
        // Each call builds a new screen. The intent is taken off the application's queue of
        // started activities, so the next call sees the one after it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void extensionListShowsTheCatalogAndATapOpensThePreview() throws Exception {
        RecyclerView recycler = list(Extension_Activity.class, R.id.recycler_extension);
        assertEquals(3, recycler.getAdapter().getItemCount());
        View first = row(recycler, 0);
        // The expected title keeps its trailing space, because the comparison is exact.
        assertEquals("Toast Maker ", text(first, R.id.list_tittle));
        assertEquals("FREE", text(first, R.id.list_price));
        assertEquals("New", text(first, R.id.list_new));
        // Item 0 shows all three badges and item 1 shows none, so this one screen checks both
        // branches of the binding.
        assertEquals(View.VISIBLE, first.findViewById(R.id.layout_new).getVisibility());
        assertEquals("120 Downloads", text(first, R.id.list_download));
        assertEquals(View.VISIBLE, first.findViewById(R.id.layout_update).getVisibility());
        View second = row(recycler, 1);
        assertEquals(View.GONE, second.findViewById(R.id.layout_update).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.layout_download).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.layout_new).getVisibility());

        second.findViewById(R.id.listitem_card).performClick();
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The click starts Preview_Activity and leaves item 1's data in Extension_Adapter's
        // statics.
        assertEquals(Preview_Activity.class.getName(), preview.getComponent().getClassName());
        assertEquals("extension", preview.getStringExtra("screen"));
        assertEquals("Camera Plus", Extension_Adapter.e_tittle);
        assertEquals("camera_plus", Extension_Adapter.e_google_pay);
        assertEquals("https://selsavik.in/pay/paytm/camera_plus", Extension_Adapter.e_ptm);
        assertEquals("https://selsavik.in/download/camera_plus.aix", Extension_Adapter.e_download_aix);

        // A recycled row shows again what its new item has.
        Extension_Adapter.MyAdapterViewHolder holder = (Extension_Adapter.MyAdapterViewHolder) recycler.findViewHolderForAdapterPosition(1);
        ((Extension_Adapter) recycler.getAdapter()).onBindViewHolder(holder, 0);
        // The holder last showed item 1, with these layouts GONE. Binding item 0 into it must set
        // them VISIBLE again, which a binding that only hides views would not do.
        assertEquals(View.VISIBLE, holder.layout_update.getVisibility());
        assertEquals(View.VISIBLE, holder.layout_download.getVisibility());
    }

    @Test
    public void projectsOpenFromTheExtensionListAndATapOpensThePreview() throws Exception {
        Activity extensions = Robolectric.buildActivity(Extension_Activity.class).setup().get();
        // The button on the extension screen starts the project screen; the test reads that
        // activity's own record of started intents.
        extensions.findViewById(R.id.btn_projects).performClick();
        assertEquals(Project_Activity.class.getName(), shadowOf(extensions).getNextStartedActivity().getComponent().getClassName());

        // Robolectric does not run a started activity, so the project screen is built afresh.
        RecyclerView recycler = list(Project_Activity.class, R.id.recycler_project);
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertEquals("Quiz App ", text(row(recycler, 0), R.id.list_tittle));
        assertEquals(View.GONE, row(recycler, 1).findViewById(R.id.layout_download).getVisibility());
        row(recycler, 0).findViewById(R.id.listitem_card).performClick();
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Preview_Activity.class.getName(), preview.getComponent().getClassName());
        assertEquals("project", preview.getStringExtra("screen"));
        // The AND keeps only the new-task bit, so other flags on the intent do not affect the
        // check.
        assertNotEquals(0, preview.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals("https://selsavik.in/download/quiz_app.aia", Project_Adapter.p_download_aia);

        Project_Adapter.MyAdapterViewHolder holder = (Project_Adapter.MyAdapterViewHolder) recycler.findViewHolderForAdapterPosition(1);
        ((Project_Adapter) recycler.getAdapter()).onBindViewHolder(holder, 0);
        // This is the same recycling check as for extensions: item 1's hidden layouts must come
        // back when item 0 is bound.
        assertEquals(View.VISIBLE, holder.layout_update.getVisibility());
        assertEquals(View.VISIBLE, holder.layout_download.getVisibility());
    }

    @Test
    public void asynchUtilRunsTheFollowUpOnTheHandlerThreadOnlyAfterTheTask() throws Exception {
        // Slot 0 gets the task's thread and slot 1 the follow-up's thread; an array lets the
        // anonymous Runnables write them.
        final Thread[] threads = new Thread[2];
        AsynchUtil.runAsynchronously(new Handler(Looper.getMainLooper()), new Runnable() {
            @Override
            public void run() {
                threads[0] = Thread.currentThread();
            }
        }, new Runnable() {
            @Override
            public void run() {
                // The thread is recorded only if the task has already run. A follow-up that ran
                // first leaves this null, and awaitMain then fails after 5 s.
                threads[1] = threads[0] == null ? null : Thread.currentThread();
            }
        });
        awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return threads[1] != null;
            }
        });
        // The task must run off the main thread, and the follow-up on the thread of the Handler's
        // looper.
        assertNotEquals(Looper.getMainLooper().getThread(), threads[0]);
        assertEquals(Looper.getMainLooper().getThread(), threads[1]);

        final CountDownLatch failed = new CountDownLatch(1);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // An exception that kills a thread without its own handler reaches the default handler, so
        // a counting handler replaces it here. The finally block puts the old handler back for
        // later tests.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                failed.countDown();
            }
        });
        final boolean[] followed = new boolean[1];
        try {
            AsynchUtil.runAsynchronously(new Handler(Looper.getMainLooper()), new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("task failed");
                }
            }, new Runnable() {
                @Override
                public void run() {
                    followed[0] = true;
                }
            });
            // await returns false if the exception has not arrived after 5 s, which fails the test
            // here.
            assertTrue(failed.await(5, TimeUnit.SECONDS));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // This runs anything posted to the main looper. Had the follow-up been posted after the
        // failure, it would run now and set the flag.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(followed[0]);
    }
}
