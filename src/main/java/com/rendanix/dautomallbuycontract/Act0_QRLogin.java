/*
 * Shows the QR login screen: it scans a QR code with the chosen camera, decrypts its contents and
 * sends the user code to the server, then opens the car search screen if the returned dealer
 * record matches. onCreate sets up the scanner and the camera checkboxes, asks for permissions,
 * starts the version query and empties the temp folder. The version and login requests pass the
 * labels "getVersion" and "getLoginData" to RxObservable.ExecuteObservable, and onBusEvent
 * branches on those same labels to pick a parser. The scanned code is kept in appClass.sUserCode
 * before the login request, because the login parser checks the returned row against it.
 */
package com.rendanix.dautomallbuycontract;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.squareup.otto.Subscribe;
import com.rendanix.dautomallbuycontract.util.AES256Chiper;
import com.rendanix.dautomallbuycontract.util.BusEvent;
import com.rendanix.dautomallbuycontract.util.ConnSoap;
import com.rendanix.dautomallbuycontract.util.CustomZxing;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

//qr로그인 등록
public class Act0_QRLogin extends BaseActivity implements View.OnClickListener{

    /** Permrssion 관련 변수*/
    private final int PERMISSON_CODE = 1000;    //==퍼미션 허용 코드

    /**QR 로그인 관련 변수*/
    IntentIntegrator integratorQR;

    /**
     * Time of the last back press in milliseconds. It starts at 0, so the first press always shows
     * the toast instead of exiting.
     */
    private long time = 0;

    /** 화면 관련 변수*/
    TextView appVersion;
    /**
     * The checkboxes act like radio buttons: checking one unchecks the other. Unchecking one by
     * hand leaves cameraID unchanged, so the last checked camera stays in effect.
     */
    CheckBox login_camera1, login_camera2;

    int cameraID = 1;   //후면 카메라 = 0, 전면 카메라 = 1

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act0_qrlogin);

        // The scanner is built once here. Its camera id is set again on each click, so checkbox
        // changes made after onCreate still apply.
        integratorQR = new IntentIntegrator(this);
        integratorQR.setCaptureActivity(CustomZxing.class);  // 여기서 QR코드 스캔 시 가로, 세로 결정
        integratorQR.setOrientationLocked(false);
        integratorQR.setCameraId(cameraID);  //카메라 셋팅
        integratorQR.setPrompt("Scanning...");   // 스캔 중입니다
        // The scan gives up after 10000 ms (10 s). onActivityResult reports this case through its
        // NullPointerException branch.
        integratorQR.setTimeout(10000);

        appVersion = findViewById(R.id.appVersion);  // 버전정보

        login_camera1 = findViewById(R.id.login_camera1);    //전면 카메라 선택
        login_camera2 = findViewById(R.id.login_camera2);    //후면 카메라 선택

        findViewById(R.id.login_QRLogin).setOnClickListener(this);  // 로그인 버튼

        // Only a check event changes cameraID. An uncheck event is ignored, including the one that
        // fires when the other box unchecks this one.
        login_camera1.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    login_camera2.setChecked(false);
                    cameraID=1;
                }
            }
        });

        login_camera2.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    login_camera1.setChecked(false);
                    cameraID=0;
                }
            }
        });

        //앱 실행에 있어 필요한 권한이 있는지 체크한다.
        onPermisson();

        // The version request runs asynchronously, so the temp folder cleanup below does not wait
        // for the server reply.
        getVersion();
        removeFiles();
    }

    //임시 폴더 파일 삭제
    private void removeFiles(){
        // If tempPath is not an existing directory, it is created instead of cleaned.
        File folder = new File(tempPath);
        if(folder.isDirectory()){
            try{
                // Each pass deletes every entry that File.delete can remove. For example, with 5
                // entries of which 2 cannot be deleted (such as non-empty subfolders), the first
                // pass leaves 2 (2 ≠ 5, so it loops again) and the second pass leaves 2 (2 = 2, so
                // it stops).
                while(folder.exists()){
                    File[] folder_list = folder.listFiles();    //파일리스트 얻어오기
                    for(int j = 0; j < folder_list.length; j++){
                        folder_list[j].delete();    //파일 삭제
                    }
                    if(folder_list.length == 0 || folder.listFiles().length == folder_list.length) break;    //지울 수 없는 것만 남으면 멈춤
                }
            }catch (Exception e){
                e.getStackTrace();
            }
        }else{
            folder.mkdirs();
        }
    }

    //버전 체크
    public void  getVersion(){
        // Each key is a column to read from the procedure result, with an empty value.
        // getVersionPasing later reads sPackageVersion.
        HashMap<String, String> hmArray = new HashMap<>();
        hmArray.put("sPackageName","");
        hmArray.put("sPackageVersion","");
        disposables.add(RxObservable.ExecuteObservable(getVersionFlowable(), hmArray, "getVersion", null, this));
    }

    public Observable<String> getVersionFlowable(){
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            public ObservableSource<? extends String> call() {
                ConnSoap cs = new ConnSoap();
                // The application package name is quoted as the single argument of the version
                // procedure.
                return Observable.just(cs.Procedure_Input01("ps_GetVersion '"+ getApplication().getPackageName() + "'"));
            }
        });
    }

    /**
     * Only the first row is used. An empty list leaves the version label unset and shows no
     * dialog.
     */
    private void getVersionPasing( ArrayList<HashMap<String, String>> DataList){
        HashMap<String, String> configVersionPack = new HashMap<>();

        if(DataList.size() > 0 ){
            String sServerPackageVersion = DataList.get(0).get("sPackageVersion");

            PackageInfo pi = null;
            try {
                pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String iVersionName = pi.versionName;
            String versionSetText = "버젼 : " + pi.versionName;
            appVersion.setText(versionSetText);   // 버젼 설정

            final TextView message = new TextView(this);
            // Web addresses in the update message are made tappable. The TextView is used as the
            // dialog's custom view, and LinkMovementMethod lets taps open them.
            final SpannableString s =  new SpannableString(getText(R.string.updatemessage1));
            message.setPadding(30,0,0,0);

            Linkify.addLinks(s, Linkify.WEB_URLS);
            message.setText(s);
            message.setMovementMethod(LinkMovementMethod.getInstance());

            // This is an exact string match, so "1.0" against "1.0.0" counts as different and
            // shows the dialog. A null server version also shows it.
            if (!iVersionName.equals(sServerPackageVersion)) {
                try {
                    // The dialog has only a cancel button, which just closes it. Login stays
                    // available whether or not the app is updated.
                    new AlertDialog.Builder(this)
                            .setTitle("업데이트")
                            .setMessage("새 업데이트 파일이 있습니다.")
                            .setView(message)
                            .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } catch (Exception ex){
                    ex.printStackTrace();
                }

            }

        }

    }

    @Override
    public void onClick(View v) {
        // Takes the current checkbox choice for this scan.
        integratorQR.setCameraId(cameraID);
        integratorQR.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QR코드 Scan

        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // data is null when the scan activity returns no intent, and then nothing happens.
        if (data != null) {
            try {
                //복호화 진행
                String sCyperSendBody  = AES256Chiper.AES_Decode(result.getContents());

                // replace removes every "U", not only a leading one. For example, "U123" becomes
                // "123", and "AU1U2" becomes "A12".
                if (sCyperSendBody.contains("U")) {  //사용자 코드 이면
                    getLoginData(sCyperSendBody.replace("U", ""));
                } else {
                    messageBox(this, "로그인 오류", "잘못된 접근입니다.");
                }

            }catch (NullPointerException e){
                messageBox(this, "로그인 오류", "스캔 시간 초과, 다시 시도해주세요.");

            }catch (IllegalBlockSizeException e){
                messageBox(this, "로그인 오류", "잘못된 접근입니다.");

            }catch (UnsupportedEncodingException | BadPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | NoSuchPaddingException | NoSuchAlgorithmException e){
                e.getStackTrace();
                messageBox(this, "로그인 오류", "잘못된 접근입니다.");
            }
        }
    }

    /**
     *  QR코드로 로그인 - 딜러정보 가져오기
     */
    private synchronized void getLoginData(String sSendData) {
        // 02. QR로그 데이터 긁어오기 - 딜러정보
        appClass.sUserCode = sSendData;

        // Keys name the dealer columns expected back. getLoginDataPasing reads sUserCode from the
        // returned row.
        HashMap<String,String> hmArray = new HashMap<>();
        hmArray.put("sUserCode","");
        hmArray.put("sUserId","");
        hmArray.put("sStoreCode","");
        hmArray.put("sStoreName","");
        hmArray.put("sUserName","");
        hmArray.put("sUserTelnum","");
        hmArray.put("sUserEmail","");
        hmArray.put("iUserLevel","");
        hmArray.put("sUserRegIp","");
        hmArray.put("sUserRegDate","");
        hmArray.put("sUserUpDate","");
        hmArray.put("sUserLastDate","");
        hmArray.put("sUserPicturePath","");
        hmArray.put("sUserMemo","");
        hmArray.put("sUserPw","");
        hmArray.put("sStoreAddress","");
        hmArray.put("sStoreBusinessNum","");
        hmArray.put("sStoreUseName","");
        hmArray.put("sStoreBusinessImageFile","");


        disposables.add(RxObservable.ExecuteObservable(getLoginDataFlowable(sSendData), hmArray, "getLoginData", null, this));
    }

    public Observable<String> getLoginDataFlowable(String sQRString){
         return Observable.defer(new Callable<ObservableSource<? extends String>>() {
             public ObservableSource<? extends String> call() {
                 ConnSoap cs = new ConnSoap();
                 // 작은따옴표 이스케이프 (쿼리 문자열 삽입 방지)
                 String sEscaped = sQRString == null ? null : sQRString.replace("'", "''");
                // Besides the escaped code, the call passes two fixed arguments. A null code is
                // joined into the string as the text null.
                return Observable.just(cs.Procedure_Input01("ps_LoginQR1 '" + sEscaped + "', 'MOBILE_DEALER', '3, 12'"));
             }
         });
    }

    private void getLoginDataPasing( ArrayList<HashMap<String, String>> DataList){
        // 03. 딜러정보 파싱
       for(int i=0; i<DataList.size(); i++){
           appClass.qrDealerInfoList = DataList.get(i);
       }

       //QR code 유효성 검사
        if(appClass.qrDealerInfoList.get("sUserCode").equals(appClass.sUserCode)) {
            // The login screen is not finished here, so pressing back on the next screen returns
            // to it.
            startActivity(new Intent(this, Act1_SearchCar.class)); //성공
        } else {
            messageBox(this, "로그인 오류", "잘못된 접근입니다.");
        }
    }

    /**
     * permission check
     */
    void onPermisson(){
        //앱 실행에 있어 필요한 권한이 있는지 체크한다.
        int permissonCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);

        // The request is made only if at least one of the five permissions is missing, and then
        // all five are requested together.
        int permissonCheck2 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int permissonCheck4 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        //와이파이 권한
        int permissonCheck5 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_WIFI_STATE);

        //와이파이 권한
        int permissonCheck6 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CHANGE_WIFI_STATE);

        if(permissonCheck != PackageManager.PERMISSION_GRANTED
                || permissonCheck2 != PackageManager.PERMISSION_GRANTED
                || permissonCheck4 != PackageManager.PERMISSION_GRANTED
                || permissonCheck5 != PackageManager.PERMISSION_GRANTED
                || permissonCheck6 != PackageManager.PERMISSION_GRANTED){

            //퍼미션을 허용하지 않았다면 퍼미션 허용을 요청한다.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA,
                                 Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                 Manifest.permission.READ_EXTERNAL_STORAGE,
                                 Manifest.permission.ACCESS_WIFI_STATE,
                                 Manifest.permission.CHANGE_WIFI_STATE,
                    },
                    PERMISSON_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        /**
         * permission 체크함 : 카메라권한 - 0 / 쓰기 - 1 / 읽기 - 2
         */
        if(requestCode == PERMISSON_CODE) {
            // Indexes 0 to 2 are camera, write and read, in the order of the requested array. A
            // denied Wi-Fi permission does not close the screen. An empty result, as when the
            // request is interrupted, does close it.
            if(grantResults.length == 0 || grantResults[0]!=PackageManager.PERMISSION_GRANTED || grantResults[1]!=PackageManager.PERMISSION_GRANTED || grantResults[2]!=PackageManager.PERMISSION_GRANTED){
                finish();
            }
        }
    }

    /**
     * onBusEvent
     */
    @Subscribe
    public void onBusEvent(BusEvent event) {
        // The loop leaves nextParsing set to the last key. With a single key, that key is the
        // label passed to ExecuteObservable.
        Log.i("test", "=========================processData===============================");
        HashMap<String, ArrayList> hValue = event.object;
        String nextParsing = "";
        Set<String> keySet = hValue.keySet();
        for (Iterator<String> iter = keySet.iterator(); iter.hasNext(); ) {
            nextParsing = iter.next();
        }

        ArrayList<HashMap<String, String>> sRtnValue = hValue.get(nextParsing);

        try {
            // Rows whose "-1" field equals "-1" are dropped without any message.
            if (!"-1".equals(sRtnValue.get(0).get("-1"))) {
                // A non-null STRING field means the reply was a raw string rather than rows. Only
                // the exact "<rtn>NO</rtn>" reply to a login request shows a message, and other
                // strings are only logged.
                if ("ERROR".equals(sRtnValue.get(0).get("STRING"))) {
                    messageBox(this, "통신오류(CODE: 001)", "통신이 원활하지 않습니다.");
                } else if (sRtnValue.get(0).get("STRING") != null) {
                    if ("getLoginData".equals(nextParsing)) {
                        Log.d("zzzLogin", "Login Fail!");
                        if ("<rtn>NO</rtn>".equals(sRtnValue.get(0).get("STRING"))) {
                            //권한이 없습니다.
                            messageBox(this, "로그인 오류", "접근 권한이 없습니다.");
                        }
                    }
                } else {
                    // Rows without a STRING field are parsed results and go to the parser for
                    // their label.
                    if ("getVersion".equals(nextParsing)) {
                        getVersionPasing(sRtnValue);
                    }else if ("getLoginData".equals(nextParsing)){
                        Log.d("zzzLogin", "Login Success!");
                        if(sRtnValue.size() > 0) getLoginDataPasing(sRtnValue);
                    }

                }
            }
        }catch (NullPointerException e){
            // This message also appears if the list for the label is null or the version parser
            // hits a null field, not only when a login is denied.
            messageBox(this, "로그인 오류", "접근 권한이 없습니다.");
        }
    }

    @Override
    public void onBackPressed() {
        // For example, a press at t stores t and shows the toast. A second press at t+1500 gives
        // 1500 < 2000 and exits. A second press at t+2500 shows the toast again and resets time.
        if (System.currentTimeMillis() - time >= 2000) {
            time = System.currentTimeMillis();
            Toast.makeText(getApplicationContext(), "한번 더 누르면 종료합니다.", Toast.LENGTH_SHORT).show();

        } else if (System.currentTimeMillis() - time < 2000) {
            // finishAffinity closes this task's activities, and then the process is ended
            // outright.
            finishAffinity();
            System.runFinalization();
            System.exit(0);
        }
    }
}
