/*
 * Tests the About screen's update flow: a newer version on the server is offered in a dialog,
 * downloaded, and handed to the installer through the FileProvider; a download cut off part way
 * leaves no file and starts nothing. dropDownload is public and static so StartTest can run the
 * same cut-off download against the tab host. It serves one HTTP answer from a local socket,
 * points the screen's private URL field at it, and calls the screen's private downloadApk by
 * reflection.
 */
package com.beltara.jinhuobao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.ScreenTest;
import com.beltara.jinhuobao.data.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

public class AboutUsActivityTest extends ScreenTest {

    /**
     * Downloads the package over a connection that drops part way, as a lost network does: the
     * answer promises more bytes than it sends and the line closes once the screen writes the file.
     * The screen's download starts as accepting its update dialog starts it, with this address.
     * Returns when the screen's copy has ended and the main looper is idle.
     */
    public static void dropDownload(Activity screen, String urlField) throws Exception {
        // Deleted first, so the exists() checks below see only this download's file.
        File apk = new File(AppUtils.getApkDir(), "jinhuobao.apk");
        apk.delete();
        // Loopback only, backlog 1, free port. try-with-resources closes the listener after the
        // connection thread has ended.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread line = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    // Reads and discards the request headers up to the blank line, so the answer
                    // goes out only after the whole request.
                    for (String header = request.readLine(); header != null && !header.isEmpty(); header = request.readLine()) {
                    }
                    // The header promises 100000 bytes but the body is nine, so the reader runs
                    // short when the socket closes.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\njinhuobao".getBytes("UTF-8"));
                    socket.getOutputStream().flush();
                    // Holds the connection open until the screen creates the file, for at most 10
                    // s; leaving the try block then closes the socket and cuts the download.
                    for (long end = System.currentTimeMillis() + 10000; !apk.exists() && System.currentTimeMillis() < end; ) {
                        Thread.sleep(10);
                    }
                } catch (Exception e) {
                    // An error ends this thread, as a normal finish does, so the wait on its end
                    // below returns either way.
                    throw new AssertionError(e);
                }
            });
            line.start();
            // getDeclaredField looks only at the screen's own class, so the field must be declared
            // there and not in a superclass.
            Field url = screen.getClass().getDeclaredField(urlField);
            url.setAccessible(true);
            url.set(screen, "http://127.0.0.1:" + server.getLocalPort() + "/jinhuobao.apk");
            Method download = screen.getClass().getDeclaredMethod("downloadApk");
            download.setAccessible(true);
            download.invoke(screen);
            // Ends once the connection thread has closed the socket.
            await(() -> !line.isAlive());
        }
        // The copy runs in a run method of a class nested in the screen's class, whose name starts
        // with that class's name and $; the wait ends when no thread has such a frame on its
        // stack.
        String copy = screen.getClass().getName() + "$";
        await(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> java.util.Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(copy) && frame.getMethodName().equals("run"))));
        // One more idle handles what the copy posted to the main looper as it ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Newer than the installed 1.0.0 shown below, so the check offers an update.
        server.store.latestVersion = "1.0.1";
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("进货宝V1.0.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());

        about.findViewById(R.id.txt_check_version).performClick();
        // The latest dialog is checked for txt_new_version so that any other dialog shown first is
        // not taken for the update dialog.
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_new_version) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("版本号：1.0.1", ((TextView) dialog.findViewById(R.id.txt_new_version)).getText().toString());

        // accepting downloads the package to a file and opens it through the app's FileProvider
        dialog.findViewById(R.id.btn_ok).performClick();
        await(() -> shadowOf(about).peekNextStartedActivity() != null);
        Intent install = shadowOf(about).getNextStartedActivity();
        File apk = new File(AppUtils.getApkDir(), "jinhuobao.apk");
        // The file holds exactly what the server sent for version 1.0.1.
        assertEquals("jinhuobao 1.0.1", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.beltara.jinhuobao.fileprovider", install.getData().getAuthority());
        // The installer can read the content URI only with this flag set.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the provider resolves the address to the downloaded file
        try (Cursor file = about.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            // The provider's DISPLAY_NAME and SIZE match the file on disk.
            assertEquals("jinhuobao.apk", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(apk.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void aDownloadCutOffPartWayIsNotInstalled() throws Exception {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The About screen keeps its download address in a field named downloadUrl.
        dropDownload(about, "downloadUrl");
        assertNull(shadowOf(about).getNextStartedActivity());
        assertFalse(new File(AppUtils.getApkDir(), "jinhuobao.apk").exists());
    }
}
