/*
 * Base for the app's Robolectric tests. Each test is granted camera, storage and Wi-Fi
 * permissions, while a single StandInServer, started by the first test in the JVM, serves the
 * later ones through system properties that carry its HTTP and FTP addresses. Helpers drive the
 * screens the way a dealer would, from the QR scan through search, registry, terms, form and
 * contract. Each screen's started intent is passed on to launch the next, and every launched
 * controller is recorded so closeScreens can tear it down after the test. The waiting helpers step
 * the main looper until answers produced on the server's threads have reached the screens.
 */
package com.rendanix.dautomallbuycontract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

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

    // Like RealTabHost, it declares no shadow methods, so TabSpec calls run the framework's own
    // code.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // A JUnit test instance belongs to one test, so this list holds only the screens launched by
    // the current test.
    private final List<ActivityController<?>> screens = new ArrayList<>();

    // Permissions are granted before every test because Robolectric builds a fresh application for
    // each one; the server, by contrast, is started only once.
    @Before
    public void startStandIn() throws Exception {
        // the dealer allowed what Act0_QRLogin asks for on an earlier start
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE);
        // Locking on System.class keeps two test threads in one JVM from both starting a server.
        // The property check makes every later call return at once.
        synchronized (System.class) {
            if (System.getProperty("dautomall.server") != null) {
                return;
            }
            int ftpPort;
            // Binding port 0 makes the OS pick a free port. The socket is closed right away so the
            // FTP side of the server can bind that number.
            try (ServerSocket socket = new ServerSocket(0)) {
                ftpPort = socket.getLocalPort();
            }
            // HTTP port 0 lets the server choose its own port, which is read back through
            // httpPort() below.
            StandInServer server = StandInServer.start(0, ftpPort, Files.createTempDirectory("standin").toFile());
            System.setProperty("standin.ftp.home", server.ftpHome().getAbsolutePath());
            System.setProperty("standin.outbox", server.outbox().getAbsolutePath());
            System.setProperty("dautomall.ftp.host", "127.0.0.1");
            System.setProperty("dautomall.ftp.port", String.valueOf(ftpPort));
            // Set last, because it is the flag checked above: if any earlier step throws, the next
            // test tries the whole start again.
            System.setProperty("dautomall.server", "http://127.0.0.1:" + server.httpPort());
        }
    }

    @After
    public void closeScreens() {
        // Newer screens are torn down before the screens that started them.
        Collections.reverse(screens);
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished or paused by the test itself
            }
        }
    }

    // The folder where the server keeps a car's contract uploads, keyed by the car product code
    // the app gets back.
    static File ftpFolder(String carProductCode) {
        return new File(System.getProperty("standin.ftp.home"), "image_product_contract/" + carProductCode);
    }

    static AppClass app() {
        return (AppClass) RuntimeEnvironment.getApplication();
    }

    <T extends Activity> ActivityController<T> launch(Class<T> screen, Intent intent) {
        // setup() runs create, start, resume and makes the screen visible. Recording the
        // controller lets closeScreens destroy it after the test.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller;
    }

    /** Opens the screen that {@code from} started last, pausing {@code from} as Android would. */
    <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so the next call
        // sees the screen started after this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail(from.getClass().getSimpleName() + " started no screen");
        }
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Matching is by identity, so only the controller of the screen that did the starting is
        // paused.
        for (ActivityController<?> controller : screens) {
            if (controller.get() == from) {
                controller.pause();
            }
        }
        // The new screen is built from the very intent that was started, so it receives the extras
        // the previous screen put on it.
        return launch(screen, intent).get();
    }

    /** Hands a popup's result back to the screen that started it for result. */
    static void returnResult(Activity from, Activity popup) {
        // This takes the pending for-result request off the queue and delivers the popup's code
        // and intent to onActivityResult. idle() then runs whatever that work posted.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(request.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its clock) until the condition holds; the server answers on other threads. */
    static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is 20 seconds of wall-clock time. Each round advances the looper's clock by
        // 100 ms, so delayed posts fire, and sleeps 10 ms of real time so the server's threads can
        // answer.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure, not swallowed.
                throw new AssertionError(e);
            }
        }
    }

    static AlertDialog findDialog(String text) {
        List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        // Searching newest first returns the latest matching dialog when an earlier one with the
        // same text is still showing.
        Collections.reverse(shown);
        for (Dialog dialog : shown) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
                CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
                // A match is a substring of either the title or the message. Null is returned when
                // no showing AlertDialog matches.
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

    // idle() lets work posted by the button's click handler run before the test goes on.
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static String message(String text) {
        return shadowOf(dialog(text)).getMessage().toString();
    }

    /** Starts the app at its launcher and scans the QR code a dealer carries. */
    Act0_QRLogin scan(String plainQrText) throws Exception {
        // Launched with an empty intent, as the launcher does. The QR button is pressed only after
        // the version text appears, once the server has answered the version check.
        Act0_QRLogin login = launch(Act0_QRLogin.class, new Intent()).get();
        waitUntil("the version check", () -> login.appVersion.getText().length() > 0);
        login.findViewById(R.id.login_QRLogin).performClick();
        // The plain text is turned into scanned text by QrText.of before being handed back as the
        // scanner's result.
        return scanned(login, QrText.of(plainQrText));
    }

    /** The scanner (util.CustomZxing) hands the text it read back to the login screen. */
    static Act0_QRLogin scanned(Act0_QRLogin login, String qrText) {
        ShadowActivity.IntentForResult scan = shadowOf(login).getNextStartedActivityForResult();
        // The scanner's launch also sits in the plain started-activity queue. Removing it there
        // keeps next() from mistaking the scanner for the screen that follows login.
        shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, qrText));
        return login;
    }

    Act1_SearchCar login(String userCode) throws Exception {
        // A dealer's QR text is "U" followed by the user code.
        Act0_QRLogin login = scan("U" + userCode);
        // peek leaves the intent queued so that next() can take it.
        waitUntil("the search screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, Act1_SearchCar.class);
    }

    // ---------------------------------------------------------------- the dealer's way through the screens

    static void search(Act1_SearchCar search, String carNum) {
        type(search, R.id.input_carNum, carNum);
        search.findViewById(R.id.search_SearchButton).performClick();
    }

    Act2_WonbuWeb findCar(Act1_SearchCar search, String carNum) {
        search(search, carNum);
        waitUntil("the registry screen", () -> shadowOf(search).peekNextStartedActivity() != null);
        return next(search, Act2_WonbuWeb.class);
    }

    /** Logs in, finds the car and agrees to the terms, as a dealer would, up to the form. */
    Act3_InputData form(String carNum) throws Exception {
        // D1001 is the user these flows log in as.
        Act1_SearchCar search = login("D1001");
        search(search, carNum);
        // A car number may open the registry directly or first ask whether to go on with a
        // re-entry; either outcome ends the wait.
        waitUntil("the registry or the re-entry question",
                () -> shadowOf(search).peekNextStartedActivity() != null || findDialog("계속 진행하시겠습니까?") != null);
        if (findDialog("계속 진행하시겠습니까?") != null) {
            confirm("계속 진행하시겠습니까?");
            waitUntil("the registry screen", () -> shadowOf(search).peekNextStartedActivity() != null);
        }
        Act2_WonbuWeb registry = next(search, Act2_WonbuWeb.class);
        // The terms screen opens only after the registry's Next button, and the form only after
        // the consent box is checked and its button pressed.
        registry.findViewById(R.id.web_Next).performClick();
        waitUntil("the terms screen", () -> shadowOf(registry).peekNextStartedActivity() != null);
        Act2a_Privacy terms = next(registry, Act2a_Privacy.class);
        terms.findViewById(R.id.privacy_check).performClick();
        terms.findViewById(R.id.privacy_btn).performClick();
        Act3_InputData form = next(terms, Act3_InputData.class);
        // The form is returned only once the bank list has arrived from the server, so pickers
        // opened afterwards have items.
        waitUntil("the bank list", () -> !form.bankNameList.isEmpty());
        return form;
    }

    // setText notifies the field's TextWatchers, so totals that depend on the field are recomputed
    // just as they are when the user types.
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Fills what the record leaves open, picks the seller's bank and goes on to the contract. */
    Act4_MainContract fillAndGoOn(Act3_InputData form) {
        type(form, R.id.input_CarRunning, "45210");
        // The three instalments add up to 1,000,000 + 2,000,000 + 3,000,000 = 6,000,000, the total
        // the contract tests expect.
        type(form, R.id.input_GeyakMoney, "1000000");
        type(form, R.id.input_JoongdoMoney, "2000000");
        type(form, R.id.input_ZanMoney, "3000000");
        type(form, R.id.input_PaytoMoney, "500000");
        form.findViewById(R.id.input_BankName).performClick();
        // Item 0 is the first bank the server listed.
        shadowOf(dialog("거래 은행을 선택하세요.")).clickOnItem(0);
        type(form, R.id.input_BankNum, "12345678901234");
        form.findViewById(R.id.input_Nextbtn).performClick();
        return next(form, Act4_MainContract.class);
    }

    Act4_MainContract contract(String carNum) throws Exception {
        return fillAndGoOn(form(carNum));
    }

    /** Taps a signature place, draws in Pop_Sign and confirms; returns the PNG that Pop_Sign saved. */
    File sign(Activity screen, int signaturePlace) {
        screen.findViewById(signaturePlace).performClick();
        // Only peeked, so returnResult later takes this same request off the queue and pairs it
        // with the popup's result.
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        Pop_Sign popup = launch(Pop_Sign.class, request).get();
        View pad = popup.signView;
        // DOWN at (20,20), MOVE to (200,120) and UP at (260,60) leave a two-segment stroke, enough
        // to draw a visible mark.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 120, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 260, 60, 0));
        popup.findViewById(R.id.sign_ok).performClick();
        // The path is read before returnResult, while the popup's result intent is at hand.
        File png = new File(shadowOf(popup).getResultIntent().getStringExtra("sign"));
        returnResult(screen, popup);
        return png;
    }

    /** Checks the display box, signs for both parties and confirms the completion. */
    void complete(Act4_MainContract contract) {
        // The order meets the completion checks one by one: the display box first, then the
        // seller's signature, then the buyer's.
        contract.main_jesiChecker.setChecked(true);
        sign(contract, R.id.main_sellerSign);
        sign(contract, R.id.main_buyerSign);
        contract.main_Complete.performClick();
        confirm("작성을 완료하시겠습니까?");
    }

    static void pickDate(Activity screen, int dateField, int year, int month, int day) {
        screen.findViewById(dateField).performClick();
        // The tapped field's click shows a DatePickerDialog, which is the latest dialog at this
        // point.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here: passing (2027, 1, 3) shows as 2027년 2월 3일 in the field.
        picker.updateDate(year, month, day);
        press(picker, AlertDialog.BUTTON_POSITIVE);
    }
}
