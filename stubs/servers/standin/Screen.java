// Reads what a screen shows (the texts of its visible views), for the start example and the tests,
// lets the main looper run until the servers' answers have arrived, and ends what a test opened.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import rensavio.TapMainApplication;

public final class Screen {

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private Screen() {
    }

    /** Starts the activity as Android does (created, resumed, shown); close() ends it with the test. */
    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(screen);
        return screen;
    }

    /**
     * Ends what the test started, so that none of it reaches the next test: lets the app handle the
     * answers to what it sent, then destroys the screens opened with open().
     */
    public static void close() {
        idleUntilAnswered();
        for (ActivityController<?> screen : OPENED) {
            screen.close();
        }
        OPENED.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the app has handled the answer to every request it sent (Ion's
     * requests, its AsyncTasks and the update check's thread).
     */
    public static void idleUntilAnswered() {
        Context app = TapMainApplication.getContextOfApplication();
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        idleUntil(() -> Ion.getDefault(app).getPendingRequestCount(app) == 0
                && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("WVersionManager")));
        // what the last of them posted to the main thread
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible views of the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText) {
                text = ((EditText) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        } else if (view instanceof AdapterView) {
            // rows come from the adapter, whether or not the list was laid out yet
            AdapterView<?> list = (AdapterView<?>) view;
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                collect(adapter.getView(i, null, list), texts);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
