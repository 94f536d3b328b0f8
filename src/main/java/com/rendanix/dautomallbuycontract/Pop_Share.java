/*
 * Popup that sends a contract image to a phone number or an e-mail address. onCreate builds two
 * styled tabs, fills the phone field from the launching intent, and wires up the send buttons.
 * Each send disables its button and passes a deferred server call to RxObservable together with a
 * request name. onBusEvent, subscribed on the bus, dispatches incoming results by those same names
 * to a parser. The parser shows success or failure and re-enables the button, and confirming a
 * success dialog closes the popup.
 */
package com.rendanix.dautomallbuycontract;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.rendanix.dautomallbuycontract.util.BusEvent;
import com.rendanix.dautomallbuycontract.util.ConnSoap;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class Pop_Share extends BaseActivity {

    Button share_btnSMS, share_btnEmail;
    EditText share_telNum, share_email, share_email2;

    /**
     * These values come from the launching intent; sImgFileName becomes the last segment of the
     * image URL.
     */
    String sSellerNumber, sContractNumber, sImgFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pop_share);

        // setup must run before any tab is added, because this TabHost is found by id rather than
        // supplied by a TabActivity.
        final TabHost tabHost = findViewById(R.id.tabhost);
        tabHost.setup();

        TabHost.TabSpec tabSpec = tabHost.newTabSpec("Tab1");
        // The labels are only display text; the change listener below keys on the spec ids Tab1
        // and Tab2.
        tabSpec.setIndicator("메세지 전송").setContent(R.id.tab1);
        TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("Tab2");
        tabSpec2.setIndicator("이메일 전송").setContent(R.id.tab2);

        tabHost.addTab(tabSpec);
        tabHost.addTab(tabSpec2);
        tabHost.setCurrentTab(0);

        // Both title views are kept so the listener can swap their colours; tab 0 starts selected,
        // with a white background and dark text.
        final TextView tv = tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
        tv.setTextColor(Color.parseColor("#484749"));
        tv.setTextSize(18);
        final TextView tv2 = tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
        tv2.setTextColor(Color.parseColor("#FFC5C5C5"));
        tv2.setTextSize(18);
        tabHost.getTabWidget().getChildTabViewAt(0).setBackgroundColor(getResources().getColor(android.R.color.white));
        tabHost.getTabWidget().getChildTabViewAt(1).setBackgroundColor(Color.parseColor("#EBEBEB"));

        share_btnSMS = findViewById(R.id.share_btnSMS);
        share_btnEmail = findViewById(R.id.share_btnEmail);
        share_telNum = findViewById(R.id.share_telNum);
        share_email = findViewById(R.id.share_email);
        share_email2 = findViewById(R.id.share_email2);

        sSellerNumber = getIntent().getStringExtra("sellerPhone");
        sContractNumber = getIntent().getStringExtra("sContractNumber");
        sImgFileName = getIntent().getStringExtra("sImgFileName");

        // The formatter inserts dashes as the user types, and the senders strip them again before
        // the request.
        share_telNum.setText(sSellerNumber);
        share_telNum.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        share_telNum.setSelection(share_telNum.length());

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Any id other than Tab1 is treated as the e-mail tab and gets the reverse
                // colouring.
                if(tabId.equals("Tab1")) {
                    tabHost.getTabWidget().getChildTabViewAt(0).setBackgroundColor(getResources().getColor(android.R.color.white));
                    tabHost.getTabWidget().getChildTabViewAt(1).setBackgroundColor(Color.parseColor("#EBEBEB"));
                    tv.setTextColor(Color.parseColor("#484749"));
                    tv2.setTextColor(Color.parseColor("#FFC5C5C5"));
                } else {
                    tabHost.getTabWidget().getChildTabViewAt(0).setBackgroundColor(Color.parseColor("#EBEBEB"));
                    tabHost.getTabWidget().getChildTabViewAt(1).setBackgroundColor((getResources().getColor(android.R.color.white)));
                    tv.setTextColor(Color.parseColor("#FFC5C5C5"));
                    tv2.setTextColor(Color.parseColor("#484749"));
                }
            }
        });

        share_btnSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length includes the formatter's dashes, so four digits plus one dash already
                // reach 5 and pass the check.
                if (share_telNum.getText().toString().length() < 5) {
                    messageBox(Pop_Share.this, "연락처를 입력해주세요.", "");
                } else {
                    // The button stays disabled until a parser or the ERROR branch in onBusEvent
                    // enables it again. The name string passed here is the one onBusEvent compares
                    // against.
                    disposables.add(RxObservable.JSONExecuteObservable(Image_Message_Sending(), "Image_Message_Sending", null, Pop_Share.this));
                    v.setEnabled(false);
                }
            }
        });
        share_btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness of the local part and the domain is checked; the address format
                // itself is not validated.
                if (!share_email.getText().toString().equals("") && !share_email2.getText().toString().equals("")) {
                    // This follows the same flow as the SMS button, but under the e-mail request
                    // name.
                    disposables.add(RxObservable.JSONExecuteObservable(Image_EMail_Sending(), "Image_EMail_Sending", null, Pop_Share.this));
                    v.setEnabled(false);
                } else {
                    messageBox(Pop_Share.this, "이메일 주소를 정확하게 입력해주세요.", "");
                }

            }
        });

        /**
         * 이메일 주소를 선택할 수 있는 기능을 부여한다.
         */
        ImageButton btn_addressKind = findViewById(R.id.btn_addressKind);
        btn_addressKind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence maillList[] = new CharSequence[] {
                        "네이버(naver.com)",
                        "구글(gmail.com)",
                        "다음(hanmail.net)",
                        "핫메일(hotmail.com)",
                        "네이트(nate.com)",
                        "(직접입력)"
                };

                new AlertDialog.Builder(Pop_Share.this)
                        .setTitle("이메일 선택")
                        .setItems(maillList, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Index 5, the manual-entry item, falls through to default and
                                // clears the domain field so the user can type a domain.
                                switch(i) {
                                    case 0: {
                                        share_email2.setText("naver.com");
                                        break;
                                    }

                                    case 1: {
                                        share_email2.setText("gmail.com");
                                        break;
                                    }

                                    case 2: {
                                        share_email2.setText("hanmail.net");
                                        break;
                                    }

                                    case 3: {
                                        share_email2.setText("hotmail.com");
                                        break;
                                    }

                                    case 4: {
                                        share_email2.setText("nate.com");
                                        break;
                                    }

                                    default: {
                                        share_email2.setText("");
                                    }

                                }
                            }
                        })
                        .setCancelable(true)
                        .create()
                        .show();

            }
        });

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 이미지 파일 전송 관련 코딩 - 메시지 발송, 메일 발송.
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public Observable<String> Image_Message_Sending() {
        // defer postpones the server call until subscription, so the field text is read at that
        // moment, not when this method returns.
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();
                String imgUrl = "https://image.carsales.example/image_product_contract/" + appClass.sCarCode + "/" + sImgFileName;
                // Dashes are removed from the phone number; any other characters the user typed
                // are sent as they are.
                return Observable.just(cs.Image_Message_Send("3", appClass.sCarNum, imgUrl, share_telNum.getText().toString().replace("-", ""), appClass.sUserCode, getPackageName()));
            }
        });
    }



    public Observable<String> Image_EMail_Sending() {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();
                String imgUrl = "https://image.carsales.example/image_product_contract/" + appClass.sCarCode + "/" + sImgFileName;
                // The address is joined from the two fields with @, the same way the success
                // message shows it.
                return Observable.just(cs.Image_EMail_Send("3", appClass.sCarNum, imgUrl, share_email.getText().toString() + "@" + share_email2.getText().toString(), appClass.sUserCode, getPackageName()));
            }
        });
    }



    /**
     * 메시지 전송 결과를 파싱하여 결과를 안내한다.
     * @param sJsonData
     */
    private void ContractInfo_Message_Parsing(String sJsonData) {
        // Success needs result "true" and message "Success" exactly; any other reply, or one that
        // can't be read, shows the failure dialog.
        String sResult = "", sMessage = "";

        try {
            JSONObject jsonBody = new JSONObject(sJsonData);
            sResult = jsonBody.get("result").toString();
            sMessage = jsonBody.get("message").toString();

            if("true".equals(sResult) && "Success".equals(sMessage)) {
                messageBoxSend(this, "전송 성공", share_telNum.getText().toString() + "에 전송되었습니다.");
            } else {
                messageBox(this, "전송 실패", "다시 시도해주세요.");
            }

            // This line runs for both a success reply and a failure reply, so the button can be
            // used again either way.
            share_btnSMS.setEnabled(true);

        } catch (Exception ex) {
            ex.printStackTrace();
            messageBox(this, "전송 실패", "다시 시도해주세요.");
            share_btnSMS.setEnabled(true);
        }
    }


    public Observable<String> emailFlowable() {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();
                // Sends the contract number from the shared contract data, and only the local part
                // typed in share_email, without the domain field.
                return Observable.just(cs.ContractInfo_Email_Send(appClass.contract_DataList.get("sContractNumber"), share_email.getText().toString(), appClass.sUserCode, getPackageName()));
            }
        });
    }


    private void ContractInfo_Email_Parsing(String sJsonData) {
        String sResult = "", sMessage = "";

        try {
            JSONObject jsonBody = new JSONObject(sJsonData);
            sResult = jsonBody.get("result").toString();
            sMessage = jsonBody.get("message").toString();

            // The success rule matches the message parser; the success text shows the joined local
            // part and domain.
            if("true".equals(sResult) && "Success".equals(sMessage)) {
                messageBoxSend(this, "전송 성공", share_email.getText().toString() + "@" + share_email2.getText().toString() + "에 전송되었습니다.");
            } else {
                messageBox(this, "전송 실패", "다시 시도해주세요.");
            }

            // Both outcomes re-enable the e-mail button, and the catch below does the same for
            // unreadable replies.
            share_btnEmail.setEnabled(true);

        } catch (Exception ex) {
            ex.printStackTrace();
            messageBox(this, "전송 실패", "다시 시도해주세요.");
            share_btnEmail.setEnabled(true);
        }
    }


    /**
     * Unlike messageBox, confirming this dialog closes the popup. The dialog stays cancelable, so
     * dismissing it without the button leaves the popup open.
     */
    public void messageBoxSend(Context context, String sTitle, String sMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(sTitle)
                .setMessage(sMessage)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }





    @Subscribe
    public void onBusEvent(BusEvent event) {
        // Each event carries a map from a request name to its result rows.
        HashMap<String, ArrayList> hValue = event.object;
        String nextParsing = "";

        Set<String> keySet = hValue.keySet();
        Iterator<String> iter = keySet.iterator();
        // The loop keeps the last key it sees; with a single-entry map that key is the request
        // name.
        while (iter.hasNext()) {
            nextParsing = iter.next();
        }

        // A key that is absent from the map gives null here, and the get(0) below then throws into
        // the catch, which only logs the error.
        ArrayList<HashMap<String, String>> sRtnValue = hValue.get(nextParsing);

        try {
            Log.i("test", "sRtnValue.get(0).get(\"STRING\") = " + sRtnValue.get(0).get("STRING"));
            // A "-1" marker or a missing STRING is silently ignored; an "ERROR" string shows the
            // failure dialog. Only the two known request names are dispatched to a parser.
            if("-1".equals(sRtnValue.get(0).get("-1"))) {

            } else {
                // Both buttons are re-enabled because the ERROR reply does not say which request
                // failed.
                if ("ERROR".equals(sRtnValue.get(0).get("STRING"))) {
                    messageBox(this, "전송 실패", "다시 시도해주세요.");
                    share_btnSMS.setEnabled(true);
                    share_btnEmail.setEnabled(true);
                } else if (sRtnValue.get(0).get("STRING") == null) {
                } else {
                    // Request names not matched here are ignored, so a new request type needs its
                    // own branch.
                    if ("Image_Message_Sending".equals(nextParsing)) {
                        ContractInfo_Message_Parsing(sRtnValue.get(0).get("STRING"));
                    } else if ("Image_EMail_Sending".equals(nextParsing)) {
                        ContractInfo_Email_Parsing(sRtnValue.get(0).get("STRING"));
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
