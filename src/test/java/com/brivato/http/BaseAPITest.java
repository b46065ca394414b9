/*
 * Calls BaseAPI's cloud methods the way the app does, with a callback, against a ServerStandIn
 * started fresh for each test. Together the tests cover logins, drawings, shares and fonts end to
 * end, and the preference caches of the drawing and font lists. call turns a callback request into
 * its parsed answer by idling the main looper; data checks code 0 and returns the data part;
 * refused checks code 1 with the given message; fetch reads a returned URL. Within a test the
 * calls must keep their order, since later ones rely on what earlier ones left on the server.
 */
package com.brivato.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivato.AppTestSupport;
import com.brivato.ApplicationStone;
import com.brivato.model.CloudDrawingInfo;
import com.brivato.model.CloudFontInfo;
import com.brivato.sharedpreferences.AppSharedPreferences;
import com.brivato.standin.ServerStandIn;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.stone.tools.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/** The cloud API calls as a caller makes them, against the server stand-in; and the list caches. */
@RunWith(RobolectricTestRunner.class)
public class BaseAPITest {
    private ServerStandIn server;

    @Before
    public void startServer() throws IOException {
        // The data folder is served directly, unlike StartActivityTest, which serves a copy.
        server = ServerStandIn.start(new File("stubs/server/data"));
        server.useAsProxy();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void loginChecksTheMd5PasswordAndUpdateInfoChangesTheLoggedInUser() throws Exception {
        // The password check refuses "wrong" and accepts demo123, whose answer carries the
        // nickname.
        refused(call(c -> BaseAPI.Login("demo", "wrong", c)), "wrong user name or password");
        assertEquals("Demo", data(call(c -> BaseAPI.Login("demo", "demo123", c))).getString("nickname"));
        AppSharedPreferences.getInstance().setLoginName("demo");

        // updateinfo changes nickname and password together, so the old password is refused next
        // and the new one accepted.
        assertEquals("Designer", data(call(c -> BaseAPI.updateinfo("Designer", "secret", c))).getString("nickname"));
        refused(call(c -> BaseAPI.checkpwd("demo123", c)), "wrong password");
        data(call(c -> BaseAPI.checkpwd("secret", c)));

        data(call(BaseAPI::Logout));
        // After Logout the same kind of change is refused.
        refused(call(c -> BaseAPI.updateinfo("Other", "", c)), "not logged in");
    }

    @Test
    public void uploadedDrawingIsListedCachedDrawnAsThumbnailAndDeleted() throws Exception {
        String path = ApplicationStone.getInstance().getAppSamplePath() + "sample-gear.dwg";
        // The id from the upload is what the thumbnail and delete calls take.
        String id = data(call(c -> BaseAPI.getDrawing_uploaddwgfile(path, c))).getString("id");

        JSONArray listed = call(BaseAPI::getDrawing_filelist).getJSONArray("data");
        // The new upload is the first listed entry, and its hash is the file's MD5 as FileUtils
        // computes it.
        assertEquals(FileUtils.getFileMD5(new File(path)), listed.getJSONObject(0).getString("hash"));
        AppSharedPreferences.getInstance().setDataCache_MyFile(listed.toJavaList(CloudDrawingInfo.class));
        // The cache round trip must give back the same JSON as the server list, so every field
        // survives storing.
        assertEquals(listed, JSON.parseArray(JSON.toJSONString(AppSharedPreferences.getInstance().getDataCacheMyFile())));

        // the sample's first line starts at its lowest corner, the thumbnail's bottom left inside the margin
        BufferedImage thumbnail = ImageIO.read(new ByteArrayInputStream(
                fetch(data(call(c -> BaseAPI.getDrawing_thumbnial(id, c))).getString("url"))));
        assertEquals(0xFF000000, thumbnail.getRGB(8, 120));
        assertEquals(0xFFFFFFFF, thumbnail.getRGB(0, 0));

        data(call(c -> BaseAPI.getDrawing_deletefile(id, c)));
        refused(call(c -> BaseAPI.getDrawing_thumbnial(id, c)), "unknown drawing");
        assertEquals(0, call(BaseAPI::getDrawing_filelist).getJSONArray("data").size());
        // Storing an empty list must read back empty, not the previous entries.
        AppSharedPreferences.getInstance().setDataCache_MyFile(new ArrayList<CloudDrawingInfo>());
        assertTrue(AppSharedPreferences.getInstance().getDataCacheMyFile().isEmpty());
    }

    @Test
    public void sharedDrawingDownloadsByCodeWithItsPasswordUntilCancelled() throws Exception {
        File file = new File(ApplicationStone.getInstance().getAppSamplePath() + "sample-house.dwg");
        data(call(c -> BaseAPI.getDrawing_uploaddwgfile(file.getPath(), c)));
        // renewshare takes the file name with its MD5; a hash that does not match is refused.
        refused(call(c -> BaseAPI.getDrawing_renewshare(file.getName(), "another hash", c)), "unknown drawing");
        String shareId = data(call(c -> BaseAPI.getDrawing_renewshare(file.getName(), FileUtils.getFileMD5(file), c)))
                .getString("shareId");
        // The code carries the password "pw" given here, which downloadfile then requires.
        String code = data(call(c -> BaseAPI.getDrawing_sharefile(shareId, "pw", c))).getString("code");

        refused(call(c -> BaseAPI.getDrawing_downloadfile(code, "wrong", c)), "wrong password");
        String url = data(call(c -> BaseAPI.getDrawing_downloadfile(code, "pw", c))).getString("url");
        // The server answers with the scheme the request came by.
        assertTrue(url.startsWith("https://"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), fetch(url));

        data(call(c -> BaseAPI.getDrawing_cancelshare(code, c)));
        // Cancelling the share makes its code unknown.
        refused(call(c -> BaseAPI.getDrawing_downloadfile(code, "pw", c)), "unknown share code");
    }

    @Test
    public void fontIsAnnouncedUploadedListedCachedRequestedAndDeleted() throws Exception {
        File font = new File(ApplicationStone.getInstance().getAppFontsPath() + "hztxt.shx");
        File other = new File(ApplicationStone.getInstance().getAppTempPath() + "hztxt.shx");
        Files.write(font.toPath(), "font shapes".getBytes(StandardCharsets.UTF_8));
        // Same name and the same 11-byte length as the font, with one byte different, so only a
        // content check against the announced MD5 can refuse it.
        Files.write(other.toPath(), "font shapez".getBytes(StandardCharsets.UTF_8));
        String md5 = FileUtils.getFileMD5(font);
        // Announces name, length and MD5 first; the id returned ties the later upload to that
        // announcement.
        String id = data(call(c -> BaseAPI.getFont_uploadfont(font.getName(), String.valueOf(font.length()), md5, c)))
                .getString("id");
        refused(call(c -> BaseAPI.getFont_uploadfont2(id, other.getPath(), c)), "the file is not the font announced");
        data(call(c -> BaseAPI.getFont_uploadfont2(id, font.getPath(), c)));

        JSONArray listed = call(BaseAPI::getFont_fontlist).getJSONArray("data");
        assertEquals(md5, listed.getJSONObject(0).getString("hash"));
        AppSharedPreferences.getInstance().setDataCache_MyFont(listed.toJavaList(CloudFontInfo.class));
        assertEquals(listed, JSON.parseArray(JSON.toJSONString(AppSharedPreferences.getInstance().getDataCacheMyFont())));

        // Requested as "HZTXT" without extension, the stored hztxt.shx is still found.
        String url = data(call(c -> BaseAPI.getFont_reqfont("1", "HZTXT", "0", "0", c))).getString("url");
        assertArrayEquals(Files.readAllBytes(font.toPath()), fetch(url));

        data(call(c -> BaseAPI.getFont_deletefont(id, c)));
        // After deletion even the lower-case name is unknown.
        refused(call(c -> BaseAPI.getFont_reqfont("2", "hztxt", "0", "0", c)), "unknown font");
    }

    /** Makes one call with a callback, as the app does, and idles the main looper until it answers. */
    private static JSONObject call(Consumer<RequestCallBack<String>> request) throws Exception {
        // A one-element array lets the anonymous callback hand back the body, since captured
        // locals must be effectively final.
        final String[] answer = new String[1];
        request.accept(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                answer[0] = responseInfo.result;
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A transport failure fails the test; a server refusal still arrives through
                // onSuccess, carrying its code.
                fail("request failed: " + msg);
            }
        });
        // Waits until onSuccess has stored the body, with a limit of 10000.
        AppTestSupport.idleUntil(() -> answer[0] != null, 10000);
        return JSON.parseObject(answer[0]);
    }

    private static JSONObject data(JSONObject answer) {
        // The server's msg becomes the assertion message, so an unexpected refusal shows its
        // reason.
        assertEquals(answer.getString("msg"), 0, answer.getIntValue("code"));
        return answer.getJSONObject("data");
    }

    private static void refused(JSONObject answer, String message) {
        // Code 1 marks a refusal, and the message must match exactly.
        assertEquals(1, answer.getIntValue("code"));
        assertEquals(message, answer.getString("msg"));
    }

    private static byte[] fetch(String url) throws IOException {
        // Reads the whole body; try-with-resources closes the stream even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
