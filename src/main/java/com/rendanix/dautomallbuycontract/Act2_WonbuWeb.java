/*
 * Shows a vehicle's register record, its history report and a seizure/mortgage check page in three
 * WebView tabs, then moves the buyer on to the next contract step. Server calls are built as
 * deferred RxJava observables and handed to RxObservable with a string tag. Replies come back
 * through onBusEvent, which picks a parser by that tag. The parsers load URLs into the second and
 * third WebViews, switch tabs and set the moneyCheck and isCarHistoryOpen flags. Those flags later
 * decide what the Next button does and which activity getUserNumberPasing opens. The activity
 * reads and writes the shared appClass maps and clears them on back.
 */
package com.rendanix.dautomallbuycontract;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TabHost;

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

public class Act2_WonbuWeb extends BaseActivity {

    /**
     * There is one WebView per tab: the register record in tab 0, the history report in tab 1 and
     * the seizure/mortgage confirmation page in tab 2.
     */
    WebView mWebView;
    WebView mWebView2;
    WebView mWebView3;

    /**
     * web_carHistoryButton and web_wonbuButton work as a pair that switches between tabs 0 and 1.
     * Each hides itself and shows the other when clicked.
     */
    Button web_carHistoryButton;
    Button web_wonbuButton;
    Button web_WonbuCehck;
    Button web_carHistory;

    TabHost tabHost;

    /**
     * Holds the register code from the SEARCH_WONBUCODE extra. It is used in the tab 0 URL, in the
     * confirmation request and in the tab 2 URL, and it is forwarded to the next activity.
     */
    String wondbuCode = "";
    String historyCode; //이력정보 코드


    /**
     * Set true only after the confirmation page loads in tab 2, and reset on back. While true,
     * getUserNumberPasing opens Act3_InputData instead of Act2a_Privacy.
     */
    boolean moneyCheck = false;
    /**
     * Becomes true once the history report has loaded. The Next button then fetches car details
     * first, and the flag is forwarded as the CarHistoryOpen extra.
     */
    boolean isCarHistoryOpen = false;

    /**
     * These three fields take their values from the last row of the user lookup and are forwarded
     * as extras.
     */
    String sUserName = "";
    String sUserTelnum = "";
    String sUserRegNum = "";


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting one afterwards makes
        // Android throw.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        setContentView(R.layout.act2_web);

        // One non-cancelable dialog is shared by all three WebViews. Each page start shows it,
        // each page finish dismisses it, and the chrome clients rewrite the percentage in its
        // text.
        final ProgressDialog dialogP = new ProgressDialog(Act2_WonbuWeb.this);
        dialogP.setMessage("불러오는 중입니다. 잠시만 기다려주세요. (0%)");
        dialogP.setCancelable(false);


        mWebView 	= findViewById(R.id.webView1);
        mWebView2 	= findViewById(R.id.webView2);
        mWebView3 	= findViewById(R.id.webView3);

        web_carHistoryButton = findViewById(R.id.web_carHistoryButton);
        web_wonbuButton = findViewById(R.id.web_wonbuButton);
        web_WonbuCehck = findViewById(R.id.web_WonbuCehck);
        web_carHistory = findViewById(R.id.web_carHistory);

        tabHost = findViewById(R.id.tabhost);

        // setup() must run before tabs are added when the TabHost is found by id rather than
        // supplied by a TabActivity.
        tabHost.setup();

        TabHost.TabSpec tabSpec = tabHost.newTabSpec( "Tab1" ) ;
        tabSpec.setIndicator("원부조회").setContent( R.id.tab1 );

        TabHost.TabSpec tabSpec2 = tabHost.newTabSpec( "Tab2" ) ;
        tabSpec2.setIndicator("이력정보 보고서").setContent( R.id.tab2 );

        TabHost.TabSpec tabSpec3 = tabHost.newTabSpec( "Tab3" ) ;
        tabSpec3.setIndicator("압류저당 확인요청").setContent( R.id.tab3 );

        tabHost.addTab(tabSpec);
        tabHost.addTab(tabSpec2);
        tabHost.addTab(tabSpec3);

        tabHost.setCurrentTab(0);

        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView2.getSettings().setJavaScriptEnabled(true);

        mWebView3.getSettings().setJavaScriptEnabled(true);

        // History and cache are cleared before the first load, so the register page is fetched
        // fresh.
        mWebView.clearHistory();
        mWebView.clearCache(true);

        // If the extra is absent, getStringExtra returns null and the string concatenation makes
        // the URL end in null.
        wondbuCode = getIntent().getStringExtra("SEARCH_WONBUCODE");
        mWebView.loadUrl("https://api.vehicle-portal.example/sub_ku_m/ku_m_car_wonbu_detail_view.aspx?sCarWonbuDetailCode="+wondbuCode);
        // The progress value goes straight into the message, so a progress of 45 shows (45%) in
        // the dialog text.
        mWebView.setWebChromeClient(new WebChromeClient(){
            public void onProgressChanged(WebView view, int progress){
                dialogP.setMessage("불러오는 중입니다. 잠시만 기다려주세요. ("+progress+"%)");
            }
        });

        // The confirmation button is enlarged and enabled only when the seizure count or the
        // mortgage count in the contract data is not "0". For example, SEIZR_CO "2" with MRTG_CO
        // "0" enables it, while both "0" leaves the button at its layout size and state.
        if ((!appClass.contract_DataList.get("SEIZR_CO").equals("0")) || (!appClass.contract_DataList.get("MRTG_CO").equals("0")))
        {
            ViewGroup.LayoutParams params = web_WonbuCehck.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            web_WonbuCehck.setLayoutParams(params);
            web_WonbuCehck.setEnabled(true);
        }

        // Showing on start and dismissing on finish keeps the shared dialog visible for exactly
        // the duration of each page load.
        mWebView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                dialogP.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dialogP.dismiss();
            }
        });

        mWebView2.setWebChromeClient(new WebChromeClient(){
            public void onProgressChanged(WebView view, int progress){
                dialogP.setMessage("불러오는 중입니다. 잠시만 기다려주세요. ("+progress+"%)");
            }
        });

        mWebView2.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                dialogP.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dialogP.dismiss();
            }
        });

        mWebView3.setWebChromeClient(new WebChromeClient(){
            public void onProgressChanged(WebView view, int progress){
                dialogP.setMessage("불러오는 중입니다. 잠시만 기다려주세요. ("+progress+"%)");
            }
        });

        mWebView3.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                dialogP.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dialogP.dismiss();
            }
        });

        // Returns to tab 0, then hides this button and shows its partner so the pair acts as one
        // toggle.
        web_carHistoryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tabHost.setCurrentTab(0);
                v.setVisibility(View.INVISIBLE);
                web_wonbuButton.setVisibility(View.VISIBLE);
            }
        });

        web_wonbuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tabHost.setCurrentTab(1);
                v.setVisibility(View.INVISIBLE);
                web_carHistoryButton.setVisibility(View.VISIBLE);
            }
        });

        // With the history report open, car details are fetched first, and HISTORYInfoDataPasing
        // calls getUserNumber after storing them. Otherwise the user lookup starts directly.
        // Either way, navigation happens in getUserNumberPasing.
        findViewById(R.id.web_Next).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((isCarHistoryOpen)) {
                    disposables.add(RxObservable.JSONExecuteObservable(getHistoryInfoFlowable(), "getHistoryInfoData",null, Act2_WonbuWeb.this));
                } else {
                    getUserNumber();
                }

            }
        });

        web_WonbuCehck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Asks for confirmation first. Only the positive button sends the request, and its
                // reply reaches RequestPasing under the setWonbuConfirmRequest tag.
                new AlertDialog.Builder(Act2_WonbuWeb.this)
                        .setTitle("압류/저당금액 확인요청")
                        .setMessage("요청 하시겠습니까?")
                        .setPositiveButton("확인",  new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which){
                                disposables.add(RxObservable.JSONExecuteObservable(setWonbuConfirmRequest(), "setWonbuConfirmRequest",null, Act2_WonbuWeb.this));
                            }
                        })
                        .setNegativeButton("취소",  null)
                        .setCancelable(true)
                        .show();
            }
        });

        web_carHistory.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The reply is routed to HISTORYDataPasing under the getHistoryData tag.
                disposables.add(RxObservable.JSONExecuteObservable(setHistoryFlowable(appClass.sCarNum), "getHistoryData",null, Act2_WonbuWeb.this));
            }
        });


    }

    /**
     * Starts the user lookup for the current car number. The rows come back to onBusEvent under
     * the getUserNumber tag without a STRING value and are read by getUserNumberPasing.
     */
    void getUserNumber(){

        HashMap<String,String> hmArray = new HashMap<>();

        // The keys match the three columns that getUserNumberPasing reads from each returned row.
        hmArray.put("sUserName","");
        hmArray.put("sUserTelnum","");
        hmArray.put("sUserRegNum","");

        // escape quotes so the car number cannot break out of the SQL literal
        String carNum = appClass.sCarNum == null ? null : appClass.sCarNum.replace("'", "''");

        // For example, sCarNum 12A'34 gives the call text ps_GetKusUser '12A''34'. A null sCarNum
        // gives ps_GetKusUser 'null'.
        disposables.add(RxObservable.ExecuteObservable(getUserNumber("ps_GetKusUser '"+carNum+"'"), hmArray,"getUserNumber",null, Act2_WonbuWeb.this));

    }

    /**
     * defer postpones the SOAP call until subscription. Each subscription therefore builds its own
     * ConnSoap and sends the query again, and an exception thrown in call is delivered as an error
     * to the subscriber.
     */
    public Observable<String> getUserNumber(final String query) {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs;
                cs = new ConnSoap();
                return Observable.just(cs.Procedure_Input01(query));
            }
        });
    }

    /**
     * Each row overwrites the three user fields, so the last row wins, and an empty list leaves
     * the earlier values in place. The target activity depends on moneyCheck, and the user fields,
     * history flag and register code travel with it as extras.
     */
    private void getUserNumberPasing(ArrayList<HashMap<String, String>> dataList)
    {
        HashMap<String,String> hmUse;

        for(int i=0;i<dataList.size();i++){
            hmUse = dataList.get(i);

            sUserName = hmUse.get("sUserName");
            sUserTelnum = hmUse.get("sUserTelnum");
            sUserRegNum = hmUse.get("sUserRegNum");

        }

        Intent intent = null;

        if  (moneyCheck)
        {
            intent = new Intent(this,Act3_InputData.class);
        }
        else
        {
            intent = new Intent(this,Act2a_Privacy.class);
        }

        intent.putExtra("CarHistoryOpen",isCarHistoryOpen);

        intent.putExtra("sUserName",sUserName);
        intent.putExtra("sUserTelnum",sUserTelnum);
        intent.putExtra("sUserRegNum",sUserRegNum);

        intent.putExtra("wondbuCode",wondbuCode);

        startActivity(intent);
    }

    //이력정보가 있는지, 이력정보 보고서 발급 요청 API
    public Observable<String> setHistoryFlowable(final String sCarNumber) {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs;
                cs = new ConnSoap();
                // Sends the Search action with the user code, the given car number and the package
                // name. The web_carHistory click passes appClass.sCarNum as the car number.
                return Observable.just(cs.CarHistory_Search("Search", appClass.sUserCode, sCarNumber,getPackageName()));
            }
        });
    }

    /**
     * When result is true, loads the report for the returned code into tab 1, hides the request
     * button, shows the tab toggle and marks the report as open. Otherwise it shows the server
     * message. optString yields an empty code when the key is absent, but a missing result or
     * message key throws, and the exception is only printed.
     */
    private void HISTORYDataPasing(String sJsonData)
    {
        try {
            JSONObject jsonBody = new JSONObject(sJsonData);

            String sResult = jsonBody.get("result").toString();
            historyCode = jsonBody.optString("sCarHistoryCode");
            String sMessage = jsonBody.get("message").toString();

            if ("true".equals(sResult)) {
                mWebView2.loadUrl("https://api.vehicle-portal.example/sub_car_history_m/car_history_m_view.aspx?sCarHistoryCode="+historyCode);
                // Replaces the percentage-updating chrome client with a plain one, so the shared
                // dialog text stops changing during this view's later loads.
                mWebView2.setWebChromeClient(new WebChromeClient());
                tabHost.setCurrentTab(1);
                web_carHistory.setVisibility(View.GONE);
                web_carHistoryButton.setVisibility(View.VISIBLE);
                isCarHistoryOpen = true;
            }
            else {
                new AlertDialog.Builder(Act2_WonbuWeb.this)
                        .setTitle("요청 결과")
                        .setMessage(sMessage)
                        .setPositiveButton("확인",  new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which){}
                        })
                        .setCancelable(true)
                        .show();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public Observable<String> getHistoryInfoFlowable() {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs;

                String carType = appClass.contract_DataList.get("VHCTY_ASORT_NM");
                // Category names containing 승용 or 승합 map to "12", and any other name maps to "3".
                // For example, a name containing 승합 gives "12", while one containing neither gives
                // "3". A null category throws inside call and reaches the subscriber as an error.
                String carType1 = ((carType.contains("승용")) || (carType.contains("승합"))) ? "12" : "3";

                cs = new ConnSoap();
                return Observable.just(cs.CarInfo_Search("Select", carType1, appClass.sCarNum, appClass.sUserCode,getPackageName()));
            }
        });
    }

    /**
     * Copies each listed field of the nested body object into contract_NewDataList as a string,
     * then starts the user lookup, so navigation follows only a complete copy. A missing key
     * throws partway through, leaves the map partly filled and skips navigation.
     */
    private void HISTORYInfoDataPasing(String sJsonData) {
        try {

            JSONObject jsonBody = new JSONObject(sJsonData);

            String sResult = jsonBody.get("result").toString();
            JSONObject jsonBody2 = new JSONObject(jsonBody.get("body").toString());

            appClass.contract_NewDataList.put("sCarCode1",jsonBody2.get("sCarCode1").toString());
            appClass.contract_NewDataList.put("sCarUpCode1",jsonBody2.get("sCarUpCode1").toString());
            appClass.contract_NewDataList.put("sCarName1",jsonBody2.get("sCarName1").toString());
            appClass.contract_NewDataList.put("sCarGroup1",jsonBody2.get("sCarGroup1").toString());
            appClass.contract_NewDataList.put("iCarLevel1",jsonBody2.get("iCarLevel1").toString());
            appClass.contract_NewDataList.put("sCarCode2",jsonBody2.get("sCarCode2").toString());
            appClass.contract_NewDataList.put("sCarUpCode2",jsonBody2.get("sCarUpCode2").toString());
            appClass.contract_NewDataList.put("sCarName2",jsonBody2.get("sCarName2").toString());
            appClass.contract_NewDataList.put("sCarGroup2",jsonBody2.get("sCarGroup2").toString());
            appClass.contract_NewDataList.put("iCarLevel2",jsonBody2.get("iCarLevel2").toString());
            appClass.contract_NewDataList.put("sCarCode3",jsonBody2.get("sCarCode3").toString());
            appClass.contract_NewDataList.put("sCarCode4",jsonBody2.get("sCarCode4").toString());
            appClass.contract_NewDataList.put("sCarCode5",jsonBody2.get("sCarCode5").toString());
            appClass.contract_NewDataList.put("sCarCode6",jsonBody2.get("sCarCode6").toString());
            appClass.contract_NewDataList.put("sCarColorCode",jsonBody2.get("sCarColorCode").toString());
            appClass.contract_NewDataList.put("sCarColorName",jsonBody2.get("sCarColorName").toString());
            appClass.contract_NewDataList.put("sCarFuelCode",jsonBody2.get("sCarFuelCode").toString());
            appClass.contract_NewDataList.put("sCarFuelName",jsonBody2.get("sCarFuelName").toString());
            appClass.contract_NewDataList.put("sCarTransmissionCode",jsonBody2.get("sCarTransmissionCode").toString());
            appClass.contract_NewDataList.put("sCarTransmissionName",jsonBody2.get("sCarTransmissionName").toString());
            appClass.contract_NewDataList.put("sCarProductYearMonth",jsonBody2.get("sCarProductYearMonth").toString());
            appClass.contract_NewDataList.put("sCarProductFirstRegDate",jsonBody2.get("sCarProductFirstRegDate").toString());
            appClass.contract_NewDataList.put("sCarIdNum",jsonBody2.get("sCarIdNum").toString());
            appClass.contract_NewDataList.put("sCarCC",jsonBody2.get("sCarCC").toString());
            appClass.contract_NewDataList.put("sCarProductCheckStartDate",jsonBody2.get("sCarProductCheckStartDate").toString());
            appClass.contract_NewDataList.put("sCarProductCheckEndDate",jsonBody2.get("sCarProductCheckEndDate").toString());
            appClass.contract_NewDataList.put("sCarWonbuDetailCode",jsonBody2.get("sCarWonbuDetailCode").toString());
            appClass.contract_NewDataList.put("sCarWonbuDetailRegDate",jsonBody2.get("sCarWonbuDetailRegDate").toString());
            appClass.contract_NewDataList.put("sCarHistoryCode",jsonBody2.get("sCarHistoryCode").toString());
            appClass.contract_NewDataList.put("sCarHistoryRegDate",jsonBody2.get("sCarHistoryRegDate").toString());

            // The user lookup begins only after all fields have been stored.
            getUserNumber();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Requests confirmation for the current register code and user. The reply arrives under the
     * setWonbuConfirmRequest tag.
     */
    public Observable<String> setWonbuConfirmRequest() {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs;
                cs = new ConnSoap();
                return Observable.just(cs.CarWonbuDetail_Request(wondbuCode, appClass.sUserCode, getPackageName()));
            }
        });
    }

    /**
     * Parses a reply delivered under the sendWonbuCode tag. When result is true, it loads the
     * confirmation page for the register code and user into tab 2, switches to that tab and sets
     * moneyCheck. Otherwise it shows the server message with a request to retry.
     */
    private void WebWonduPasing(String sJsonData) {
        String sResult;
        String sMessage;

        try {
            JSONObject jsonBody = new JSONObject(sJsonData);

            sResult = jsonBody.get("result").toString();
            sMessage = jsonBody.get("message").toString();

            if ("true".equals(sResult)) {
                mWebView3.loadUrl("https://ecal.vehicle-portal.example/service/carSearchRequestApp?sCarWonbuDetailCode="+wondbuCode+"&sUserCode="+appClass.sUserCode);
                // As in tab 1, the plain chrome client stops the percentage updates for this view
                // from here on.
                mWebView3.setWebChromeClient(new WebChromeClient());
                tabHost.setCurrentTab(2);
                moneyCheck = true;

            }
            else
            {
                new AlertDialog.Builder(Act2_WonbuWeb.this)
                        .setTitle("요청 결과")
                        .setMessage(sMessage+"\n잠시 후, 다시 시도해주세요.")
                        .setPositiveButton("확인",  new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which){}
                        })
                        .setCancelable(true)
                        .show();
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only reports the outcome of the confirmation request in a dialog and changes no state.
     */
    private void RequestPasing(String sJsonData) {

        try {
            JSONObject jsonBody = new JSONObject(sJsonData);

            String sResult = jsonBody.get("result").toString();
            String sMessage = jsonBody.get("message").toString();

            if ("true".equals(sResult)) {
                new AlertDialog.Builder(Act2_WonbuWeb.this)
                        .setTitle("압류/저당금액 확인요청")
                        .setMessage("정상 처리되었습니다.")
                        .setPositiveButton("확인",  null)
                        .setCancelable(true)
                        .show();
            }
            else
            {
                new AlertDialog.Builder(Act2_WonbuWeb.this)
                        .setTitle("요청 결과")
                        .setMessage(sMessage+"\n잠시 후, 다시 시도해주세요.")
                        .setPositiveButton("확인",  null)
                        .setCancelable(true)
                        .show();
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Handles replies from the bus. The tag is the key the iteration ends on, which with a single
     * entry is that entry's key. Only the first row is inspected: a -1 marker drops the reply,
     * STRING ERROR shows a communication error, a non-null STRING goes to the JSON parser for the
     * tag, and a null STRING under getUserNumber passes the whole row list on. An empty or missing
     * list throws inside the try and is only printed.
     */
    @Subscribe
    public void onBusEvent(BusEvent event) {
        HashMap<String,ArrayList> hValue = event.object;

        String nextParsing ="";

        Set<String> keySet=hValue.keySet();
        Iterator<String> iter=keySet.iterator();

        while(iter.hasNext()){
            nextParsing =  iter.next();
        }

        ArrayList<HashMap<String,String>> sRtnValue = hValue.get(nextParsing);

        try {
            if (!"-1".equals(sRtnValue.get(0).get("-1"))) {
                if ("ERROR".equals(sRtnValue.get(0).get("STRING"))) {
                    messageBox(Act2_WonbuWeb.this,"통신오류(CODE: 001)","통신이 원활하지 않습니다.");
                } else {
                    if (sRtnValue.get(0).get("STRING") != null)
                    {

                        if ("sendWonbuCode".equals(nextParsing))
                            WebWonduPasing(sRtnValue.get(0).get("STRING"));
                        else if ("getHistoryData".equals(nextParsing))
                            HISTORYDataPasing(sRtnValue.get(0).get("STRING"));
                        else if ("getHistoryInfoData".equals(nextParsing))
                            HISTORYInfoDataPasing(sRtnValue.get(0).get("STRING"));
                        else if ("setWonbuConfirmRequest".equals(nextParsing))
                            RequestPasing(sRtnValue.get(0).get("STRING"));

                    } else
                    {
                        if  ("getUserNumber".equals(nextParsing))
                            getUserNumberPasing(sRtnValue);
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * super.onBackPressed finishes the activity first. The flags and the shared car data in
     * appClass are then reset so the next search starts empty.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        moneyCheck = false;
        isCarHistoryOpen = false;

        appClass.sCarNum = "";
        appClass.sCarCode = "";

        appClass.contract_DataList.clear();
        appClass.contract_NewDataList.clear();

    }

}
