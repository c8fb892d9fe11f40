/*
 * Tests the more-apps screen against a local HttpServer on a free port. It covers the built-in
 * two-row list and the rejection of an incomplete JSON list. It then covers a served list whose
 * icon comes from the same server, the item click that opens the entry's link, an empty result
 * from HttpHelper.httpGet on a 404, and the back icon.
 */
package cn.torvovio.application.clockwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.torvovio.application.clockwallpaper.model.AppInfo;
import cn.torvovio.application.clockwallpaper.wallpaper.WallPaperSettingActivity;

import com.qb.ad.sdk.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MoreAppActivityTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // An 8x8 bitmap compressed to PNG gives a real image for the icon fetch to decode.
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        serve("/icon.png", 200, png.toByteArray());
        // The icon URL points back at this server, so the icon fetch is served locally too.
        serve("/apps.json", 200, ("{\"appList\":[{\"name\":\"Served App\",\"name_zh\":\"served\",\"icon\":\""
                + base + "/icon.png\",\"link\":\"https://market.example/served\"}]}").getBytes(StandardCharsets.UTF_8));
        serve("/missing", 404, new byte[0]);
        server.start();
    }

    private void serve(String path, final int status, final byte[] body) {
        server.createContext(path, exchange -> {
            // A length of -1 tells HttpServer there is no body, which the 404 route uses.
            // Otherwise the exact length is sent.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
    }

    @After
    public void stopServer() {
        // Stops with no delay so each test frees its port.
        server.stop(0);
    }

    private static String titleAt(ListView list, int position) {
        // Builds the row straight from the adapter, so no layout pass is needed.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void listsAppsFetchesTheRemoteListAndOpensALink() throws Exception {
        WallPaperSettingActivity settings = Robolectric.buildActivity(WallPaperSettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_more_app).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(MoreAppActivity.class.getName(), intent.getComponent().getClassName());
        MoreAppActivity activity = Robolectric.buildActivity(MoreAppActivity.class, intent).setup().get();

        ListView list = activity.findViewById(R.id.lv);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Clock Wallpaper", titleAt(list, 0));
        assertEquals("Flashlight", titleAt(list, 1));
        // An entry with only a name is rejected, and the adapter keeps its two rows.
        activity.parseAppList("{\"appList\":[{\"name\":\"Half\"}]}");
        assertEquals("an incomplete list keeps the shown one", 2, list.getAdapter().getCount());

        String body = HttpHelper.httpGet(base + "/apps.json");
        activity.parseAppList(body);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Served App", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        ImageView icon = row.findViewById(R.id.iv_icon);
        // The icon arrives asynchronously, so the test sleeps and idles the looper up to 100
        // times, about 5 s, until a drawable is set.
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("icon fetched from the server", icon.getDrawable());

        list.performItemClick(row, 0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The ACTION_VIEW data must equal the clicked entry's link.
        assertEquals(((AppInfo) list.getItemAtPosition(0)).getLink(), view.getDataString());

        // A 404 must come back as an empty string rather than an exception.
        assertEquals("", HttpHelper.httpGet(base + "/missing"));

        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
