package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.igexin.sdk.GexinMainService;
import com.igexin.sdk.aidl.GexinMsgService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.download.DownloadProvider;
import sdk.download.DownloadService;

// An app download handed to DownloadTaskManager as the push service hands it: its notification shows
// the progress, then the finished download whose tap broadcasts INSTALL; a download that fails says so.
@RunWith(RobolectricTestRunner.class)
public class AppDownloadTest {
    /**
     * Holds back the second half of the body, so the download sits at 50% while its notification
     * is checked.
     */
    private final CountDownLatch secondHalf = new CountDownLatch(1);
    private HttpServer server;

    @After
    public void stopServer() {
        // Released here too, so a failed test does not leave the handler waiting and stop(0) can
        // end.
        secondHalf.countDown();
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void progressThenInstallNotificationAndAFailure() throws Exception {
        // Port 0 takes a free port on the loopback address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    if (!exchange.getRequestURI().getPath().equals("/app.apk")) {
                        // Any other path is 404, which is how missing.apk fails; -1 sends no body.
                        exchange.sendResponseHeaders(404, -1);
                    } else {
                        // 2000 bytes are announced and 1000 sent and flushed, which is 50%.
                        exchange.sendResponseHeaders(200, 2000);
                        OutputStream out = exchange.getResponseBody();
                        out.write(new byte[1000]);
                        out.flush();
                        secondHalf.await();
                        out.write(new byte[1000]);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();

        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildContentProvider(DownloadProvider.class).create();
        Robolectric.buildService(DownloadService.class).create();
        NotificationHandler handler = new NotificationHandler(app, Robolectric.buildService(GexinMainService.class).get());
        DownloadTaskManager manager = DownloadTaskManager.getInstance(app);
        manager.setListener(handler);

        int id = manager.enqueue(base + "/app.apk", "app.apk", null, null);
        // The pushed info is tied to the download's id; its title becomes the notification's
        // title.
        handler.putMessageInfo(id, pushed("app.apk"));
        Notification progress = waitFor(nm, id, "50%");
        // In progress the notification is ongoing; done, it is auto-cancel.
        assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        secondHalf.countDown();
        Notification done = waitFor(nm, id, "下载成功,点击安装！");
        assertTrue((done.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent tap = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals("com.igexin.sdk.action.INSTALL", tap.getAction());
        // The file named by "uri" holds all 2000 bytes.
        assertEquals(2000, new File(Uri.parse(tap.getStringExtra("uri")).getPath()).length());

        int failing = manager.enqueue(base + "/missing.apk", "missing.apk", null, null);
        handler.putMessageInfo(failing, pushed("missing.apk"));
        Notification failed = waitFor(nm, failing, "下载失败！");
        assertEquals("missing.apk", failed.extras.getString(Notification.EXTRA_TITLE));

        // 30 of 60 million bytes show 50%; 3 million more in half a second give a speed; a download that the
        // user paused outlasts the timeout (two seconds here, five minutes in use) after which a stalled one fails
        NotificationHandler other = new NotificationHandler(app, Robolectric.buildService(GexinMainService.class).get());
        other.timeoutMillis = 2000L;
        TaskInfo paused = row(100, 193, 1, 1000);
        TaskInfo big = row(101, 192, 0, 30000000);
        other.putMessageInfo(100, pushed("paused.apk"));
        other.putMessageInfo(101, pushed("big.apk"));
        List<TaskInfo> rows = Arrays.asList(paused, big);
        other.onItemsReady(rows);
        assertEquals("50%", shown(shadowOf(nm).getNotification(DownloadNotifications.notificationId(101))));
        Thread.sleep(500);
        big.currentBytes += 3000000;
        other.onItemsReady(rows);
        // 3,000,000 bytes over at least 0.5 s is at most 6,000,000 bytes a second; the sleep can
        // run longer, so only the upper bound is exact.
        assertTrue(String.valueOf(big.speed), big.speed > 0 && big.speed <= 6000000);
        // With no more progress reported, the big download fails once the 2 s timeout is past.
        waitFor(nm, 101, "下载失败！");
        // The paused row shows no text.
        assertNull(shown(shadowOf(nm).getNotification(DownloadNotifications.notificationId(100))));
    }

    // a pushed message's image is saved under the number that its record names
    @Test
    public void pushedImageIsSavedUnderItsNumber() throws Exception {
        ListRecord image = new ListRecord();
        image.setFileName("3");
        ItemInfo message = new ItemInfo();
        message.setTags(Arrays.asList(image));
        GexinMsgService.pushMessageMap.put("msg:app", message);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 2×2 PNG, so the response decodes as an image.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        new ImageDownloadRequest("http://localhost/3.png", 0, "msg:app").parseResponse(png.toByteArray());
        assertTrue(ImageDownloadRequest.saved);
        // The folder "app" comes after the colon of the message key "msg:app".
        assertTrue(new File(PushConfig.imageCacheDir + "app/3.png").exists());
        assertEquals("3.png", image.getFileName());
    }

    // a row as the download service reads it, of 60 million bytes
    private static TaskInfo row(int id, int status, int control, int currentBytes) {
        // The total is 60,000,000 bytes, so 30,000,000 current is 50%.
        return new TaskInfo(id, null, false, "app" + id + ".apk", null, null, 0, 0, control, status, 0, 0, 0, 0L, 0L,
                null, null, null, null, 60000000, currentBytes, null, null, null, null, null, null, null, null, null,
                null, 0L, 0, false);
    }

    private static DownloadTaskInfo pushed(String name) {
        UrlConfig config = new UrlConfig();
        config.setTitle(name);
        config.setShowNotification("true");
        config.setScheme("false");
        config.setPathName("true"); // only the scheme asks for the install without a tap
        DownloadTaskInfo info = new DownloadTaskInfo(config);
        info.setPushMessage(new ItemInfo());
        return info;
    }

    // the text that the notification shows: the progress in its own view, else the content text
    private static String shown(Notification n) {
        if (n == null) {
            return null;
        }
        if (n.contentView != null) {
            // The custom view is inflated to read the progress text it holds.
            View view = n.contentView.apply(RuntimeEnvironment.getApplication(), null);
            return ((TextView) view.findViewById(com.ts.cjjz.R.id.update_notification_progresstext)).getText().toString();
        }
        return n.extras.getString(Notification.EXTRA_TEXT);
    }

    private static Notification waitFor(NotificationManager nm, int id, String text) throws InterruptedException {
        Notification n = null;
        // Polls every 10 ms for up to 10 s; on timeout the asserts below report the last text
        // seen.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            n = shadowOf(nm).getNotification(DownloadNotifications.notificationId(id));
            if (text.equals(shown(n))) {
                return n;
            }
        }
        assertNotNull(n);
        assertEquals(text, shown(n));
        return n;
    }
}
