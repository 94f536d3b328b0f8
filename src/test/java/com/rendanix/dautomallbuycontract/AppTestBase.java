package com.rendanix.dautomallbuycontract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.google.zxing.client.android.Intents;
import com.rendanix.dautomallbuycontract.util.AppClass;
import com.rendanix.dautomallbuycontract.util.QrText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Runs the app's screens under Robolectric against the company's server stand-in (stubs/server),
 * started once for the whole run and pointed at by the app's settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestBase.RealTabHost.class, AppTestBase.RealTabSpec.class})
public abstract class AppTestBase {

    /** Robolectric's own TabHost shadows keep tabs in a list and add no tab views; these run the real TabHost. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startStandIn() throws Exception {
        // the dealer allowed what Act0_QRLogin asks for on an earlier start
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE);
        synchronized (System.class) {
            if (System.getProperty("dautomall.server") != null) {
                return;
            }
            int ftpPort;
            try (ServerSocket socket = new ServerSocket(0)) {
                ftpPort = socket.getLocalPort();
            }
            StandInServer server = StandInServer.start(0, ftpPort, Files.createTempDirectory("standin").toFile());
            System.setProperty("standin.ftp.home", server.ftpHome().getAbsolutePath());
            System.setProperty("standin.outbox", server.outbox().getAbsolutePath());
            System.setProperty("dautomall.ftp.host", "127.0.0.1");
            System.setProperty("dautomall.ftp.port", String.valueOf(ftpPort));
            System.setProperty("dautomall.server", "http://127.0.0.1:" + server.httpPort());
        }
    }

    @After
    public void closeScreens() {
        Collections.reverse(screens);
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished or paused by the test itself
            }
        }
    }

    static File ftpFolder(String carProductCode) {
        return new File(System.getProperty("standin.ftp.home"), "image_product_contract/" + carProductCode);
    }

    static AppClass app() {
        return (AppClass) RuntimeEnvironment.getApplication();
    }

    <T extends Activity> ActivityController<T> launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller;
    }

    /** Opens the screen that {@code from} started last, pausing {@code from} as Android would. */
    <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail(from.getClass().getSimpleName() + " started no screen");
        }
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        for (ActivityController<?> controller : screens) {
            if (controller.get() == from) {
                controller.pause();
            }
        }
        return launch(screen, intent).get();
    }

    /** Hands a popup's result back to the screen that started it for result. */
    static void returnResult(Activity from, Activity popup) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(request.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its clock) until the condition holds; the server answers on other threads. */
    static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static AlertDialog findDialog(String text) {
        List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        Collections.reverse(shown);
        for (Dialog dialog : shown) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
                CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
                if ((message != null && message.toString().contains(text)) || (title != null && title.toString().contains(text))) {
                    return (AlertDialog) dialog;
                }
            }
        }
        return null;
    }

    /** Waits for a shown dialog whose title or message holds {@code text}. */
    static AlertDialog dialog(String text) {
        waitUntil("a dialog with \"" + text + "\"", () -> findDialog(text) != null);
        return findDialog(text);
    }

    static void confirm(String text) {
        press(dialog(text), AlertDialog.BUTTON_POSITIVE);
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static String message(String text) {
        return shadowOf(dialog(text)).getMessage().toString();
    }

    /** Starts the app at its launcher and scans the QR code a dealer carries. */
    Act0_QRLogin scan(String plainQrText) throws Exception {
        Act0_QRLogin login = launch(Act0_QRLogin.class, new Intent()).get();
        waitUntil("the version check", () -> login.appVersion.getText().length() > 0);
        login.findViewById(R.id.login_QRLogin).performClick();
        return scanned(login, QrText.of(plainQrText));
    }

    /** The scanner (util.CustomZxing) hands the text it read back to the login screen. */
    static Act0_QRLogin scanned(Act0_QRLogin login, String qrText) {
        ShadowActivity.IntentForResult scan = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, qrText));
        return login;
    }

    Act1_SearchCar login(String userCode) throws Exception {
        Act0_QRLogin login = scan("U" + userCode);
        waitUntil("the search screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, Act1_SearchCar.class);
    }
}
