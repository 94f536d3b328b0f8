/*
 * Shared base for the app's screens. onCreate caches the application object and system services,
 * warns when no network is active, stores the current Wi-Fi signal strength on the application
 * object, and builds a dated per-vehicle folder path. Between onResume and onPause the activity is
 * registered on the event bus and listens for signal-strength broadcasts, so subscriber methods in
 * subclasses receive events only while the screen is in the foreground. Subclasses get helpers for
 * comma formatting, text replacement and simple dialogs, and put their background subscriptions
 * into disposables.
 */
package com.rendanix.dautomallbuycontract;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.rendanix.dautomallbuycontract.util.AppClass;
import com.rendanix.dautomallbuycontract.util.BusProvider;

import io.reactivex.disposables.CompositeDisposable;

import java.text.DecimalFormat;
import java.util.Calendar;

public class BaseActivity  extends AppCompatActivity {

    AppClass appClass;
    InputMethodManager imm;
    ConnectivityManager manager;

    /**
     * The flag is a single field shared by every EditText passed to commaEdit, not one per field.
     */
    boolean commactrl =false;   // 콤마 포맷 적용 중 재진입을 막기 위한 변수
    /**
     * Stays empty until onCreate builds it from the date and the car number.
     */
    String sFilePath = "";
    /**
     * These are filled from the calendar in onCreate; mm keeps Calendar's zero-based month, so
     * January is 0.
     */
    int yyyy;
    int mm;
    int dd;
    public final static int SELLER_ADDRESS = 1001;  // 주소 인텐트 처리를 위한 코드값
    public final static int BUYER_ADDRESS = 1002;
    public final static int STORE_ADDRESS = 1003;
    public final static int SELLER_SIGN = 2001;     // 사인 받기를 구분하기 위한 코드값
    public final static int BUYER_SIGN = 2002;
    String tempPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/D_Temp";

    /**
     * Subclasses add their request subscriptions here, so they are all held in one place.
     */
    public CompositeDisposable disposables = new CompositeDisposable();


    public BaseActivity() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appClass = (AppClass)getApplication();
        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);


        //통신상태 확인
        manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // A null active network means there is no connection at all, and it triggers the dialog
        // below.
        NetworkInfo mobile = manager.getActiveNetworkInfo();

        WifiManager wman = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo info = wman.getConnectionInfo();
        // The reading is kept on the shared application object so WifiRssiCheck can report it
        // later without waiting for a broadcast.
        appClass._rssi = info.getRssi();


        if(mobile==null){
            //network연결이 되어있지 않습니다.
            new AlertDialog.Builder(this)
                    .setTitle("통신오류(CODE: 000)")
                    .setMessage("네트워크 연결이 되어있지 않습니다.")
                    .setPositiveButton("확인", (dialog,which)-> {
                        //와이파이 네트워크로 연결해 주는 화면 보이기
                        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
                    })
                    .setCancelable(true)
                    .show();
        }


        Calendar calendar = Calendar.getInstance();
        yyyy = calendar.get(Calendar.YEAR);
        mm = calendar.get(Calendar.MONTH);
        dd = calendar.get(Calendar.DAY_OF_MONTH);


        // The path is the storage root, then Dauto_Buy, then the year followed by zero-padded
        // month+1 and day, then the car number; for example mm 2 and dd 5 add 0305 after the year.
        // A missing sCarNum entry puts the text null into the path.
        sFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Dauto_Buy/"
                + yyyy + String.format("%02d%02d", mm + 1, dd) + "/"
                + appClass.contract_DataList.get("sCarNum");
    }


    /**
     * 입력된 숫자에 천 단위 콤마(#,###)를 적용한다.
     * @param ed
     */
    public void commaEdit(EditText ed) {
        // Each call adds another watcher to the field, so calling it twice on the same field
        // formats twice per change.
        final DecimalFormat decimalFormat = new DecimalFormat("#,###");

        ed.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(commactrl) return;
                commactrl = true;

                // Commas are stripped before parsing so text that is already formatted can be
                // formatted again: typing 7 after 123,456 gives 123,4567, then 1234567, then
                // 1,234,567. The #,### pattern drops the fraction and rounds it.
                if(!s.toString().equals("")) {
                    String result = decimalFormat.format(Double.parseDouble(s.toString().replaceAll(",", "")));
                    // setText fires this watcher again; commactrl makes that nested call return at
                    // once, and afterTextChanged clears the flag.
                    ed.setText(result);  // 에디트 텍스트에 콤마 적용된 텍스트 입력하고
                    ed.setSelection(result.length()); // 커서를 제일 끝으로 보낸다.
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                commactrl = false;
            }
        });
    }


    /**
     * 문자열에서 target을 replacement로 치환한다.
     */
    public String replaceText(String oldChar, CharSequence target, CharSequence replacement) {
        String sRtnMessage = "";

        try {
            // A null oldChar throws a NullPointerException here, which is caught, so the method
            // returns the empty string.
            sRtnMessage = oldChar.replace(target, replacement);
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        return sRtnMessage;
    }


    protected void onResume(){
        super.onResume();
        // These registrations are paired with the unregistrations in onPause, so each unregister
        // call always has a matching registration.
        BusProvider.getInstance().register(this);
        registerReceiver(rssiReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
    }

    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
        unregisterReceiver(rssiReceiver);
    }

    /**
     * 버튼을 클릭했을 때 메시지 정보를 넣어서 띄우기 위한 공통함수
     * @param context
     * @param sTitle
     * @param sMessage
     */
    public void messageBox(Context context, String sTitle, String sMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(sTitle)
                .setMessage(sMessage)
                .setPositiveButton("확인", null)
                .setCancelable(false)
                .show();
    }

    /**
     * 와이파이 신호 세기를 체크하여 -60 이하인 경우 알러팅으로 고객에게 안내를 한다.
     */

    public BroadcastReceiver rssiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The current connection info is read again here instead of taking the value from the
            // broadcast extras.
            WifiManager wman = (WifiManager)context.getSystemService(WIFI_SERVICE);
            WifiInfo info = wman.getConnectionInfo();

            int _rssi = info.getRssi();
            Log.i("tester: WIFI_RSSI", "WIFI 신호 세기 (" + _rssi + ")");

            // The value -60 itself counts as weak, and -59 does not. Every weak broadcast opens a
            // new dialog, so repeated changes can stack dialogs.
            if(-60 >= _rssi) {
                Log.i("tester: WIFI_RSSI 약함", "WIFI 신호 세기 (" + _rssi + ")");

                new AlertDialog.Builder(context)
                        .setTitle("WIFI RSSI")
                        .setMessage("WIFI 신호 세기가 약합니다. (" + _rssi + ")")
                        .setPositiveButton("확인", null)
                        .show();
            }
        }
    };


    /**
     * 저장된 와이파이 신호 세기가 -60 이하인 경우 안내한다.
     * @param context
     */
    public void WifiRssiCheck(Context context) {
        // This checks the value stored in onCreate, not a fresh reading.
        Log.i("tester: WIFI_RSSI", "WIFI 신호 세기 (" + appClass._rssi + ")");

        if(-60 >= appClass._rssi) {
            new AlertDialog.Builder(context)
                    .setTitle("WIFI RSSI")
                    .setMessage("WIFI 신호 세기가 약합니다. (" + appClass._rssi + ")")
                    .setPositiveButton("확인", null)
                    .show();
        }
    }
}
