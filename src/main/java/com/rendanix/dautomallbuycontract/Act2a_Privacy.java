/*
 * Shows the terms-of-use page in a WebView, with a progress dialog that tracks the loading
 * percentage. Only after the agreement checkbox is ticked does the proceed button open the
 * data-entry screen. onCreate stores the launching intent's history flag, user name, phone number
 * and registration number in fields. The proceed button forwards them unchanged to Act3_InputData,
 * together with wondbuCode. Tapping the agreement text toggles the checkbox.
 */
package com.rendanix.dautomallbuycontract;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

public class Act2a_Privacy extends BaseActivity {
    // 상단 UI
    WebView privacy_web;

    private final String PRIVACY_URL = "https://api.contract.example/sub_contract_m/contract_m_use_agree.asp";

    boolean CarHistoryOpen = false;
    String sUserName = "";
    String sUserTelnum = "";
    String sUserRegNum = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act2a_privacy);

        privacy_web = findViewById(R.id.privacy_web);
        // 로딩중 메세지 설정
        final ProgressDialog dialogP = new ProgressDialog(this);
        dialogP.setMessage("불러오는 중입니다. 잠시만 기다려주세요. (0%)");
        // The back key can't close the dialog, so it stays until onPageFinished dismisses it;
        // meanwhile the chrome client rewrites its text, e.g. progress 40 shows "(40%)".
        dialogP.setCancelable(false);

        privacy_web.setWebChromeClient(new WebChromeClient() { // 로딩바 업데이트
            @Override public void onProgressChanged(WebView view, int newProgress) {
                dialogP.setMessage("불러오는 중입니다. 잠시만 기다려주세요. (" + newProgress + "%)");
            }
        });
        privacy_web.setWebViewClient(new WebViewClient() { // 로딩중 다이얼로그 띄우기
            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) { // 페이지 로드 시작
                super.onPageStarted(view, url, favicon);
                // Show and dismiss are paired per page load, so a redirect inside the WebView
                // shows the dialog again until that page finishes.
                dialogP.show();
            }
            @Override public void onPageFinished(WebView view, String url) { // 페이지 로드 완료
                dialogP.dismiss();
            }
        });

        // Clearing history and cache (including disk files) makes the terms page load fresh from
        // the server.
        privacy_web.clearHistory();
        privacy_web.clearCache(true);
        privacy_web.loadUrl(PRIVACY_URL);

        Intent intent = getIntent();
        // getExtras() is used directly, so the activity expects the launching intent to carry
        // extras; an absent boolean key reads as false.
        CarHistoryOpen = intent.getExtras().getBoolean("CarHistoryOpen");
        sUserName = intent.getExtras().getString("sUserName");
        sUserTelnum = intent.getExtras().getString("sUserTelnum");
        sUserRegNum = intent.getExtras().getString("sUserRegNum");


        // 체크박스
        final CheckBox privacy_check = findViewById(R.id.privacy_check);
        // 동의하겠습니다
        findViewById(R.id.privacy_checkmsg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets a tap on the label text act like a tap on the box itself.
                if (privacy_check.isChecked()) privacy_check.setChecked(false);
                else                           privacy_check.setChecked(true);
            }
        });

        // 동의하고 진행하기
        findViewById(R.id.privacy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!privacy_check.isChecked()) { // 동의안함
                    new AlertDialog.Builder(Act2a_Privacy.this)
                            .setMessage("이용약관에 동의해주세요.")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                // The empty handler only closes the alert, leaving the user here
                                // to tick the box.
                                @Override public void onClick(DialogInterface dialog, int which) { }
                            }).setCancelable(false).show();

                } else { // 동의함
                    Intent intent = new Intent(Act2a_Privacy.this, Act3_InputData.class);
                    intent.putExtra("CarHistoryOpen", CarHistoryOpen);
                    intent.putExtra("sUserName", sUserName);
                    intent.putExtra("sUserTelnum", sUserTelnum);
                    intent.putExtra("sUserRegNum", sUserRegNum);

                    // wondbuCode is not kept in a field; it is read from this activity's intent at
                    // click time and passed on as is.
                    intent.putExtra("wondbuCode", getIntent().getStringExtra("wondbuCode"));
                    // This activity is not finished, so going back from the next screen returns
                    // here.
                    startActivity(intent);
                }
            }
        });

    }

}
