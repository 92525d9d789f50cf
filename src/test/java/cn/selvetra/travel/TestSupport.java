package cn.selvetra.travel;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.cotroller.UserManager;
import cn.selvetra.travel.model.OrderInfo;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.model.ServiceInfo;
import cn.selvetra.travel.model.User;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.server.BackendStandIn;
import cn.selvetra.travel.ui.LoginAndRegisterActivity;
import cn.selvetra.travel.util.NetworkManager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the UI tests share: starts the backend stand-in once per test class loader and points the app at it before
 * anything reads selvetra.host; waits for replies that come back from the request pool; resets, logs in and
 * registers users; opens screens and reads what they show.
 */
public final class TestSupport {

    /** Paths of the requests sent: the JDK asks the cookie handler before each one. */
    private static final List<String> CALLS = new CopyOnWriteArrayList<String>();
    private static final CookieHandler RECORDER = new CookieHandler() {
        public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
            CALLS.add(uri.getPath());
            return Collections.emptyMap();
        }

        public void put(URI uri, Map<String, List<String>> headers) {
        }
    };
    private static int sMobiles;

    public static BackendStandIn server() throws Exception {
        BackendStandIn server = BackendStandIn.start(0);
        System.setProperty("selvetra.host", server.baseHost());
        return server;
    }

    /** Idles the main looper, where pool threads post their callbacks, until the condition holds. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Runs the check with the device offline. */
    public static void offline(Runnable check) throws Exception {
        // NetworkManager keeps the connectivity service of the first application in this JVM.
        Field field = NetworkManager.class.getDeclaredField("mConnectivityManager");
        field.setAccessible(true);
        ConnectivityManager connectivity = (ConnectivityManager) field.get(NetworkManager.instance());
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            check.run();
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }
    }

    /** Logged out, nothing handed between screens, no login screen kept. */
    public static void signOut() {
        ConfigManager.logout(RuntimeEnvironment.getApplication());
        SelvetraApplication.mHashMap.clear();
        LoginAndRegisterActivity.mActivityContainer.clear();
    }

    /** Signed out, the init data (cities, travel types) on the device, and the requests counted from here on. */
    public static void signOutWithInitData() {
        signOut();
        TestSupport.<String>reply(l -> MainManager.instance().getInitData(l));
        CookieHandler.setDefault(RECORDER);
        CALLS.clear();
    }

    /** How many requests went to the path since {@link #signOutWithInitData}. */
    public static int calls(String path) {
        return (int) CALLS.stream().filter(one -> one.endsWith(path)).count();
    }

    /** Collects one reply of a manager call. */
    public static class Reply<T> extends ContentListener<T> {
        public T result;
        public String error;
        private boolean done;

        @Override
        public void onSuccess(T content) {
            result = content;
            done = true;
        }

        @Override
        public void onError(String code, String msg) {
            error = msg;
            done = true;
        }

        @Override
        public void onPreExecute() {
        }

        public Reply<T> await() {
            TestSupport.await(() -> done);
            return this;
        }

        /** The successful reply; an error reply fails the test. */
        public T get() {
            assertNull(await().error);
            return result;
        }
    }

    /** Calls a manager and waits for its successful reply. */
    public static <T> T reply(Consumer<ContentListener<T>> call) {
        Reply<T> reply = new Reply<T>();
        call.accept(reply);
        return reply.get();
    }

    /** Logs in through the stand-in (seed password 123456) and keeps the user as the app does. */
    public static User login(String account) {
        User user = reply(l -> UserManager.instance().login(account, "123456", l));
        ConfigManager.setUser(user, "123456", true);
        return user;
    }

    /** A mobile number that no one has registered. */
    public static String freshMobile() {
        return String.format("1365590%04d", ++sMobiles);
    }

    /**
     * Registers a fresh mobile with password "secret88" through the stand-in and logs it in (no lives, travels,
     * favourites or orders yet).
     */
    public static User newUser() {
        String mobile = freshMobile();
        TestSupport.<ResultInfo<String>>reply(l -> MainManager.instance().getAuthCode(mobile, "0", l));
        String code;
        try {
            code = server().lastCode(mobile);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        User user = reply(l -> UserManager.instance().register(mobile, code, "secret88", l));
        ConfigManager.setUser(user, "secret88", true);
        return user;
    }

    /** The user as read back from the file on the device (getAccount reloads it). */
    public static User saved() {
        ConfigManager.getAccount(RuntimeEnvironment.getApplication());
        return ConfigManager.getUser();
    }

    /** Books captain 1 for the logged-in user, as AppointmentActivity and PayActivity do; returns the order id. */
    public static String book(String amount) {
        ServiceInfo booked = reply(l -> MainManager.instance().captainBooking("1", amount, "13900000001", "", null, l));
        return ((JSONObject) booked.getDataResponse()).optString("order_id");
    }

    public static OrderInfo order(String id) {
        ResultInfo<OrderInfo> order = reply(l -> MainManager.instance().getOrderDetail(id, l));
        return order.getInfo();
    }

    public static <T extends Activity> T open(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Opens the screen the intent names, checked against the expected class. */
    public static <T extends Activity> T start(Class<T> c, Intent intent) {
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return open(c, intent);
    }

    /** The latest screen the activity started, checked against the expected class. */
    public static Intent opens(Class<?> screen, Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens the screen the activity started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> c) {
        return start(c, shadowOf(from).getNextStartedActivity());
    }

    public static String title(Activity a) {
        return String.valueOf(a.getActionBar().getTitle());
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    public static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    public static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    public static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The list of a list screen (R.id.live_list, plain or pull-to-refresh). */
    public static ListView list(Activity a) {
        return list(a.getWindow().getDecorView());
    }

    public static ListView list(View root) {
        View v = root.findViewById(R.id.live_list);
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    /** The rows of the list, headers and footers left out. */
    public static int rows(ListView l) {
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    public static void awaitRows(ListView l, int n) {
        await(() -> rows(l) == n);
    }

    /** The row (counted after the headers) as the list shows it now: its buttons act on that row's item. */
    public static View row(ListView l, int row) {
        return l.getAdapter().getView(row + l.getHeaderViewsCount(), null, l);
    }

    public static String text(ListView l, int row, int id) {
        return text(row(l, row), id);
    }

    public static void click(ListView l, int row) {
        int pos = row + l.getHeaderViewsCount();
        l.performItemClick(row(l, row), pos, pos);
    }

    /**
     * Selects the last row (a pull-to-refresh list's loading footer comes after it) and moves the clock on to the next
     * frames, so that the list lays out there and its scroll listener hears it.
     */
    public static void scrollToEnd(ListView l) throws InterruptedException {
        l.setSelection(l.getHeaderViewsCount() + rows(l) - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(200); // a request the scroll started reaches the stand-in
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The blank view of the screen once it shows. */
    public static View blank(View root) {
        View blank = root.findViewById(R.id.layout_blank);
        await(() -> blank.getVisibility() == View.VISIBLE);
        return blank;
    }

    public static View blank(Activity a) {
        return blank(a.getWindow().getDecorView());
    }

    public static TextView retry(View blank) {
        return blank.findViewById(R.id.tryrefreshbtn);
    }

    /** The camera: writes the picture to the file of the media row it was given (read back as a stream). */
    public static void takePhoto(Intent camera, Bitmap picture) throws Exception {
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Cursor row = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File file = new File(row.getString(0));
        row.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), png.toByteArray());
        shadowOf(resolver).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
    }

    private TestSupport() {
    }
}
