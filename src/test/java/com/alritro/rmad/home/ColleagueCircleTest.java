/*
 * Drives the colleague circle tab end to end under Robolectric. setUp resets the stub server,
 * registers the circle's inner app, binds the download service on Wi-Fi and signs in, then waits
 * for that app to be installed before opening the tab and reading the fragment's web view by
 * reflection. Each test then plays the page's side of the JS bridge: call invokes the native
 * callHandler with a fresh id and polls the web view's last loaded javascript: URL, decoded by
 * lastMessageToPage, until a message with that responseId appears. Handlers that open another
 * screen are finished by feeding a result back to the main activity.
 */
package com.alritro.rmad.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.alritro.nest.colleaguecircle.ColleagueCircleFragment;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.view.imageselector.ImageSelectorActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.chat.ChatSession;
import com.alritro.rmad.Session;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.InnerApps;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The colleague circle tab hosts its light app (an inner app of the store, which the main screen
 * downloads by itself) in the JS-bridge web view, and answers the handlers its page calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ColleagueCircleTest {

    private StubServer server;
    private MainActivity main;
    private WebView web;
    /**
     * Numbers the callback ids page_1, page_2 and so on; JUnit builds a new instance for each
     * test, so numbering starts again at 1 in every test.
     */
    private int calls;

    @Before
    public void setUp() throws Exception {
        server = StubServer.reset();
        InnerApps.colleagueCircle(server);
        // Must run before signIn, because the automatic download of the inner app needs the bound
        // service and an active network; getConnection later reports this same Wi-Fi type.
        Home.downloadServiceOnWifi();
        main = ChatSession.signIn();
        // The inner app is downloaded and installed without being asked for.
        assertTrue(Screens.waitFor(() -> AppBeanDao.isExists(main, InnerApps.COLLEAGUES)));
        // The tab is opened only once the app is installed; the fragment is then found by the tag
        // it was added with, its class name.
        main.findViewById(R.id.main_colleague).performClick();
        Screens.idle();
        ColleagueCircleFragment circle = (ColleagueCircleFragment) main.getSupportFragmentManager()
                .findFragmentByTag(ColleagueCircleFragment.class.getName());
        web = ReflectionHelpers.getField(circle, "appView");
        String page = ReflectionHelpers.getField(circle, "fileUrl");
        assertTrue(page, page.endsWith("/light/" + InnerApps.COLLEAGUES + "/src/index.html"));
    }

    /** The page's call of a native handler; gives the answer handed back to the page. */
    private JSONObject call(String handler, String data) throws Exception {
        // callHandler is looked up reflectively on whatever object the fragment registered under
        // this name, and made accessible before it is invoked.
        Object bridge = Shadows.shadowOf(web).getJavascriptInterface("WebViewJavascriptBridgeNative");
        Method m = bridge.getClass().getDeclaredMethod("callHandler", String.class, String.class, String.class);
        m.setAccessible(true);
        String id = "page_" + (++calls);
        m.invoke(bridge, handler, data, id);
        // The one-slot array lets the lambda hand out its parsed answer; polling continues until
        // the last message carries this call's own id, so an answer to an earlier call is never
        // taken for this one.
        JSONObject[] answer = new JSONObject[1];
        assertTrue(handler, Screens.waitFor(() -> {
            JSONObject message = lastMessageToPage();
            if (message != null && id.equals(message.optString("responseId"))) {
                answer[0] = new JSONObject(message.getString("responseData"));
            }
            return answer[0] != null;
        }));
        return answer[0];
    }

    /** The message the native side last sent to the page (a javascript: load of the bridge), or null. */
    private JSONObject lastMessageToPage() throws Exception {
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        String prefix = "javascript:WebViewJavascriptBridge._handleMessageFromNative(";
        if (url == null || !url.startsWith(prefix)) {
            return null;
        }
        // The URL is the prefix, a JSON string literal, then two closing characters; cutting both
        // ends leaves the quoted literal, e.g. "{\"responseId\":\"page_1\"}".
        String quoted = url.substring(prefix.length(), url.length() - 2);
        // Using the literal as the value of key v lets org.json undo its escaping; the resulting
        // text, e.g. {"responseId":"page_1"}, is then parsed a second time into the message.
        return new JSONObject((String) new JSONObject("{\"v\":" + quoted + "}").get("v"));
    }

    @Test
    public void answersConnectionUserKeyboardAndMovesFilesBothWays() throws Exception {
        // Answers carry a numeric code, 0 on success, and the payload in obj; the connection type
        // is Wi-Fi because setUp made it the active network.
        JSONObject connection = call("getConnection", "");
        assertEquals(0, connection.getInt("code"));
        assertEquals(android.net.ConnectivityManager.TYPE_WIFI, connection.getInt("obj"));
        JSONObject me = call("userinfo", "");
        assertEquals(0, me.getInt("code"));
        assertEquals("张三", me.getJSONObject("obj").getJSONObject("user").getString("realName"));
        assertEquals("success", call("keyboardEvent", "{\"show\":true}").getString("obj"));

        // After upload the stub server holds the same bytes under the returned fileToken, and
        // downloading that token writes them to a local path named in the answer.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "circle.jpg");
        byte[] content = "a photo of the team".getBytes(StandardCharsets.UTF_8);
        Files.write(photo.toPath(), content);
        JSONObject up = call("uploadFile", new JSONObject().put("filePath", photo.getPath()).toString());
        assertEquals(0, up.getInt("code"));
        String token = up.getJSONObject("obj").getString("fileToken");
        assertArrayEquals(content, server.files.get(token).data);

        JSONObject down = call("downloadFile", new JSONObject().put("fileToken", token).toString());
        assertEquals(0, down.getInt("code"));
        File got = new File(down.getJSONObject("obj").getString("filePath"));
        assertArrayEquals(content, Files.readAllBytes(got.toPath()));
    }

    @Test
    public void refusesAnUploadWithoutDataOrWithAMissingFile() throws Exception {
        // Both bad inputs still answer, code 1 for empty data and code 4 with a message for a
        // missing path; if no answer came, call would fail its wait.
        JSONObject empty = call("uploadFile", "");
        assertEquals(1, empty.getInt("code"));
        JSONObject missing = call("uploadFile", new JSONObject().put("filePath", "/nowhere/x.jpg").toString());
        assertEquals(4, missing.getInt("code"));
        assertEquals("file is not exists", missing.getString("obj"));
    }

    @Test
    public void picksImagesAndALocalFileForThePage() throws Exception {
        // imagePicker is invoked directly rather than through call, because its answer reaches the
        // page only after the selector returns; call would wait before that result could be fed
        // in.
        Object bridge = Shadows.shadowOf(web).getJavascriptInterface("WebViewJavascriptBridgeNative");
        Method m = bridge.getClass().getDeclaredMethod("callHandler", String.class, String.class, String.class);
        m.setAccessible(true);
        m.invoke(bridge, "imagePicker", "{\"maxCount\":3}", "page_pick");
        Intent pick = Session.expectNext(main, ImageSelectorActivity.class);
        assertEquals(3, pick.getIntExtra("max_count", -1));
        Intent picked = new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg")));
        Shadows.shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked);
        Screens.idle();
        JSONObject message = lastMessageToPage();
        assertEquals("page_pick", message.getString("responseId"));
        // The picked paths arrive in obj under page_pick; the JSON text may write / as \/, so it
        // is normalized before comparing.
        assertEquals("[\"/sdcard/DCIM/a.jpg\",\"/sdcard/DCIM/b.jpg\"]",
                new JSONObject(message.getString("responseData")).getJSONArray("obj").toString().replace("\\/", "/"));

        // openLocalFile answers success at once and starts a GET_CONTENT chooser; the chosen file
        // reaches the page later as a separate call of its openFile handler, not as this answer.
        JSONObject open = call("openLocalFile", "");
        assertEquals("success", open.getString("obj"));
        Intent choose = Screens.next(main);
        assertNotNull(choose);
        assertEquals(Intent.ACTION_GET_CONTENT, choose.getAction());
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.pdf");
        Files.write(pdf.toPath(), new byte[]{'%', 'P', 'D', 'F'});
        Shadows.shadowOf(main).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        Screens.idle();
        // The chosen file is handed to the page's openFile handler.
        JSONObject toPage = lastMessageToPage();
        assertEquals("openFile", toPage.getString("handlerName"));
        assertEquals(pdf.getPath(), toPage.getString("data"));
        // a file of a type the page can't take is refused
        call("openLocalFile", "");
        choose = Screens.next(main);
        // The refused file is checked only through the toast text, which is compared exactly.
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.zip");
        Files.write(zip.toPath(), new byte[]{'P', 'K'});
        Shadows.shadowOf(main).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
        Screens.idle();
        assertEquals("此类型文件不支持上传，请选择正确文件", ShadowToast.getTextOfLatestToast());
    }
}
