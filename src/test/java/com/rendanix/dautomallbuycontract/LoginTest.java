/*
 * Runs the QR login screen, Act0_QRLogin, under Robolectric, using helpers inherited from
 * AppTestBase to start it, feed it a scanned text and find or answer the dialogs it shows. The
 * tests cover the start (version label, update check, temp-folder clean-up, missing network, Wi-Fi
 * signal) and the scan (a dealer with access, a dealer without it, texts that are refused, the
 * camera choice). They also cover the back key. Login results are read from app(), where the
 * screen leaves the dealer's code and details.
 */
package com.rendanix.dautomallbuycontract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class LoginTest extends AppTestBase {

    @Test
    public void launcherStartsTheLoginScreenWithTheAppVersion() throws Exception {
        // The intent the package manager resolves as the package's launcher must name the login
        // activity, so this screen is the app's entry point.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(Act0_QRLogin.class.getName(), launcher.getComponent().getClassName());

        Act0_QRLogin login = launch(Act0_QRLogin.class, launcher).get();
        // The test does not assume the label is filled by the time launch returns, so it waits for
        // any text before comparing.
        waitUntil("the version label", () -> login.appVersion.getText().length() > 0);
        // 1.0 is the versionName the test environment reports for the package, and
        // aServerVersionThatDiffersOffersTheUpdate lowers it to 0.9 to get the update dialog.
        assertEquals("버젼 : 1.0", login.appVersion.getText().toString());
        assertNull("the server's version is the app's", findDialog("새 업데이트 파일이 있습니다."));
    }

    @Test
    public void aTempFolderThatCanNotBeEmptiedDoesNotHoldUpTheStart() throws Exception {
        // The file sits one folder below D_Temp on external storage, so the start-up clean-up
        // meets a nested folder that is not empty.
        File kept = new File(Environment.getExternalStorageDirectory(), "D_Temp/kept/sign.png");
        kept.getParentFile().mkdirs();
        kept.createNewFile();
        Timer release = new Timer();   // empties the folder if the start is still clearing it
        release.schedule(new TimerTask() {
            @Override
            public void run() {
                kept.delete();
            }
        }, 5000);
        launch(Act0_QRLogin.class, new Intent());
        // The timer is cancelled once launch has returned. If the start were still busy after 5000
        // ms, the timer would delete the file and the isFile check below would fail, so passing
        // shows the start returned in time.
        release.cancel();
        assertTrue(kept.isFile());
    }

    @Test
    public void aServerVersionThatDiffersOffersTheUpdate() throws Exception {
        // With the installed versionName changed to 0.9, the version compared at start no longer
        // matches, and the update dialog must appear.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "0.9";
        launch(Act0_QRLogin.class, new Intent());
        assertNotNull(dialog("새 업데이트 파일이 있습니다."));
    }

    @Test
    public void aDealerWithAccessLogsInToTheCarSearch() throws Exception {
        Act1_SearchCar search = login("D1001");
        assertEquals("D1001", app().sUserCode);
        assertEquals("김딜러", app().qrDealerInfoList.get("sUserName"));
        assertEquals("새봄모터스", app().qrDealerInfoList.get("sStoreName"));
        assertNotNull(search.findViewById(R.id.input_carNum));
    }

    @Test
    public void aDealerWithoutAccessIsRefused() throws Exception {
        Act0_QRLogin login = scan("UD1003");
        assertEquals("접근 권한이 없습니다.", message("접근 권한이 없습니다."));
        // Refusal means no next screen is started at all.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aQrTextThatIsNoDealerCodeIsRefused() throws Exception {
        scan("S0001");
        assertNotNull(dialog("잘못된 접근입니다."));
    }

    @Test
    public void aQrCodeNotMadeWithTheAppsKeyIsRefused() throws Exception {
        Act0_QRLogin login = launch(Act0_QRLogin.class, new Intent()).get();
        // The QR button starts the scan, and scanned hands back a text that is not Base64
        // ciphertext under the app's key. AES256ChiperTest shows that such a text makes AES_Decode
        // throw, and here it must end in the refusal dialog.
        login.findViewById(R.id.login_QRLogin).performClick();
        scanned(login, "NOTACODE");
        assertNotNull(dialog("잘못된 접근입니다."));
    }

    @Test
    public void theBackCameraBoxMakesTheScanUseCameraZero() {
        Act0_QRLogin login = launch(Act0_QRLogin.class, new Intent()).get();
        CheckBox front = login.findViewById(R.id.login_camera1);
        CheckBox back = login.findViewById(R.id.login_camera2);
        // Ticking the back box unchecks the front one, so the two boxes act as a pair.
        back.performClick();
        assertTrue(back.isChecked());
        assertTrue(!front.isChecked());
        login.findViewById(R.id.login_QRLogin).performClick();
        Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;
        // -1 as the default tells a missing extra apart from camera 0.
        assertEquals(0, scan.getIntExtra("SCAN_CAMERA_ID", -1));

        // Clicking front switches the choice back, and the next scan asks for camera 1.
        front.performClick();
        login.findViewById(R.id.login_QRLogin).performClick();
        assertEquals(1, shadowOf(login).getNextStartedActivityForResult().intent.getIntExtra("SCAN_CAMERA_ID", -1));
    }

    @Test
    public void theFirstBackPressOnlyWarns() {
        Act0_QRLogin login = launch(Act0_QRLogin.class, new Intent()).get();
        // A single press only shows the toast and keeps the activity; a second press is not made
        // here.
        login.onBackPressed();
        assertEquals("한번 더 누르면 종료합니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void withoutANetworkTheWifiSettingsAreOffered() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the start see no connection, and confirming that dialog must
        // open the Wi-Fi settings for a result.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Act0_QRLogin login = launch(Act0_QRLogin.class, new Intent()).get();
        confirm("네트워크 연결이 되어있지 않습니다.");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(login).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aWeakWifiSignalIsReportedFromMinus60() {
        launch(Act0_QRLogin.class, new Intent());
        // No warning at start and none at -59 dBm, but one at -60 whose text ends with the value
        // in parentheses, so -60 is the first level reported.
        assertNull(findDialog("WIFI 신호 세기가 약합니다."));
        rssi(-59);
        assertNull(findDialog("WIFI 신호 세기가 약합니다."));
        rssi(-60);
        assertNotNull(dialog("WIFI 신호 세기가 약합니다. (-60)"));
    }

    /**
     * Sets the RSSI that WifiManager reports, then sends RSSI_CHANGED_ACTION so a registered
     * receiver can read the new value. idle is called before returning, so work queued by the
     * broadcast has run when the caller looks for the dialog.
     */
    private static void rssi(int dbm) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(dbm);
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        app().sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        idle();
    }
}
