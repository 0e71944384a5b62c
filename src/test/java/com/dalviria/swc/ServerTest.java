package com.dalviria.swc;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalviria.swc.data.SavedData;
import com.dalviria.swc.server.CharityServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against the server's replacement in stubs/, fresh from its seed data. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    /**
     * Started before and stopped after every test, so no test sees another's changes.
     */
    @Before
    public void startServer() throws Exception {
        CharityServer.start();
    }

    @After
    public void stopServer() {
        CharityServer.stop();
    }

    /** Logs in through the login screen, with no user saved; returns the screen it opened, or null. */
    protected static Class<?> login(String email, String password) throws Exception {
        // Without clearing first, a saved user would make the login screen jump straight to a
        // dashboard.
        SavedData.clear();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.act_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.act_login_pass)).setText(password);
        login.findViewById(R.id.act_login_submit_btn).performClick();
        // Only a success reply finishes the screen; waiting on a failure would time out.
        if (waitForAnswer(Urls.LOGIN).contains("\"status\":true")) {
            waitFor(login::isFinishing);
        }
        Intent next = shadowOf(login).getNextStartedActivity();
        // A screen opens exactly when login finishes.
        assertEquals(next != null, login.isFinishing());
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }

    /** Volley and AsyncTask deliver on the main looper: run it in short steps until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 400 steps of 25 ms, about 10 s, before the final assert fails.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
            // Volley's network threads answer during the sleep; idling delivers their result on
            // the main looper.
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** Waits until the app has logged the server's next answer from this url (Test.err); returns it. */
    protected static String waitForAnswer(String url) throws Exception {
        // Counting earlier answers first keeps an old log line from passing as the new one.
        int seen = answers(url).size();
        waitFor(() -> answers(url).size() > seen);
        return answers(url).get(seen);
    }

    private static List<String> answers(String url) {
        List<String> answers = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Matches the URL prefix that the app's listeners write before each reply.
            if (item.msg != null && item.msg.startsWith(url)) {
                answers.add(item.msg);
            }
        }
        return answers;
    }

    protected static void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The view of a RecyclerView's row, laid out. */
    protected static View row(RecyclerView list, int position) {
        // Without a fixed 1080×1920 measure and layout no rows are bound, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A row as the list recycles it: one holder bound to a position, then to another. */
    protected static View recycled(RecyclerView list, int from, int to) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder bound twice shows whether binding clears what the previous position set.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, from);
        adapter.bindViewHolder(holder, to);
        return holder.itemView;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Pulls a RecyclerRefreshLayout down: its SwipeRefreshLayout spins and hands on to the app's listener. */
    protected static void pull(View layout) throws Exception {
        ((SwipeRefreshLayout) layout).setRefreshing(true);
        // mListener is private; setRefreshing(true) alone never calls it, so it is called by
        // reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The activity a click started, checked against the expected screen. */
    protected static Intent opened(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The text of the Snackbar the activity shows now. */
    protected static String snackbar(Activity activity) {
        // Null when no Snackbar is showing.
        return activity.findViewById(android.support.design.R.id.snackbar_text) == null ? null
                : text(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
    }
}
