package com.dalviria.swc;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dalviria.swc.server.CharityServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against the server's replacement in stubs/, fresh from its seed data. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    @Before
    public void startServer() throws Exception {
        CharityServer.start();
    }

    @After
    public void stopServer() {
        CharityServer.stop();
    }

    /** Volley and AsyncTask deliver on the main looper: run it in short steps until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** Waits until the app has logged the server's next answer from this url (Test.err); returns it. */
    protected static String waitForAnswer(String url) throws Exception {
        int seen = answers(url).size();
        waitFor(() -> answers(url).size() > seen);
        return answers(url).get(seen);
    }

    private static List<String> answers(String url) {
        List<String> answers = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.startsWith(url)) {
                answers.add(item.msg);
            }
        }
        return answers;
    }

    protected static void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The text of the Snackbar the activity shows now. */
    protected static String snackbar(Activity activity) {
        View text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }
}
