/*
 * Looks up a typed car number and, depending on the server's answers, opens the contract web
 * screen. A click runs a stored procedure, and each reply reaches onBusEvent under the tag passed
 * with its request, which picks the next step. A car with no record goes straight to a K&U Search
 * request. A car already registered under the signed-in user code asks for confirmation and then
 * sends a Select request. A car registered under another user shows that dealer's contact instead.
 * A successful K&U reply stores wonbuCode, loads a contract row into appClass and starts
 * Act2_WonbuWeb with that code.
 */
package com.rendanix.dautomallbuycontract;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class Act1_SearchCar extends BaseActivity {

    EditText input_carNum;
    Button search_SearchButton;
    /**
     * inputCarNumber holds the last searched number with spaces removed, and the deferred requests
     * and dialogs read it later. wonbuCode is set only by getKuDataParsing and must be set before
     * the contract-info query runs.
     */
    String inputCarNumber, wonbuCode;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act1_search);

        input_carNum = findViewById(R.id.input_carNum);
        search_SearchButton = findViewById(R.id.search_SearchButton);

        //[이벤트] - 검색 버튼 클릭
        search_SearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are stripped before the length check and before the number goes into any
                // query, so "12 3" becomes "123", which at three characters is still rejected.
                inputCarNumber = input_carNum.getText().toString().replaceAll(" ", "");

                if(inputCarNumber.length() <=3){
                    new AlertDialog.Builder(Act1_SearchCar.this)
                            .setTitle("입력 오류")
                            .setMessage("차량번호를 정확하게 입력해주세요.")
                            .setPositiveButton("확인", null)
                            .setCancelable(true)
                            .show();
                }else{
                    //서버에서 차량 정보(사용자정보, 판매점정보) 받기
                    HashMap<String,String> hmArray = new HashMap<String,String>();

                    // The keys name the fields of each result row that getCarExistDataPasing reads
                    // back; the values start empty.
                    hmArray.put("sCarProductCode","");
                    hmArray.put("sCarProductNum", "");
                    hmArray.put("sCarProductRegDate", "");
                    hmArray.put("sUserCode", "");
                    hmArray.put("sUserName", "");
                    hmArray.put("sUserTelnum", "");
                    hmArray.put("sStoreName", "");

                    // The tag "getCarExistData" is the key onBusEvent finds on the reply and uses
                    // to choose the parser.
                    disposables.add(RxObservable.ExecuteObservable(getCarExistDataFlowable(), hmArray, "getCarExistData", null, Act1_SearchCar.this));
                }
            }
        });
    }

    //서버에서 데이터 받기
    public Observable<String> getCarExistDataFlowable(){
        // defer postpones building the query until subscription, so it reads inputCarNumber as it
        // stands when the request actually runs.
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();
                //입력값의 작은따옴표는 SQL 문자열 안에서 이스케이프
                return Observable.just(cs.Procedure_Input01("ps_GetCarExist '"+inputCarNumber.replace("'", "''")+"'"));
            }
        });
    }

    //차량 정보(사용자정보, 판매점정보) 파싱
    private void getCarExistDataPasing(ArrayList<HashMap<String,String>> dataList) {
        HashMap<String,String> hmUse;
        String[] gotUserCar = new String[5];

        // Each row overwrites the array, so with several rows only the last row's values are used;
        // an empty list leaves every slot null.
        for (int i=0; dataList.size()>i; i++){
            hmUse = dataList.get(i);

            gotUserCar[0] = hmUse.get("sStoreName");
            gotUserCar[1] = hmUse.get("sUserCode");
            gotUserCar[2] = hmUse.get("sUserName");
            gotUserCar[3] = hmUse.get("sUserTelnum");
            gotUserCar[4] = hmUse.get("sCarProductRegDate");

        }

        // The first eight characters are read as YYYYMMDD. Dashes go in at index 4 and then index
        // 7, which already counts the first dash, giving YYYY-MM-DD.
        StringBuilder regDate = new StringBuilder(gotUserCar[4].substring(0, 8)); // substring 을 이용해서 0~8 자리 자르기
        regDate.insert(4, '-'); // 연도와 월 사이에 -
        regDate.insert(7, '-'); // 월과 일 사이에 -

        Log.d("zzzz",gotUserCar[1]+"?");
        //통과
        if(appClass.sUserCode.equals(gotUserCar[1])){
            // The car is under the signed-in user code. Confirming disables the button, sets
            // appClass.replay and sends a Select request tagged getKUData.
            AlertDialog.Builder builder2 = new AlertDialog.Builder(Act1_SearchCar.this);
            builder2.setMessage("이미 입고된 차량입니다.(" + regDate + ")" + "\n\n계속 진행하시겠습니까?")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            search_SearchButton.setEnabled(false);
                            //앱에 차량번호 전역변수로 저장
                            appClass.sCarNum = inputCarNumber;
                            appClass.replay = true;
                            disposables.add(RxObservable.JSONExecuteObservable(getKUDataFlowable_Select(inputCarNumber), "getKUData", null, Act1_SearchCar.this));
                        }
                    })
                    .setNegativeButton("취소", null)
                    .setCancelable(false)
                    .show();

        //재입고 에러
        }else{
            // For an 11-digit value 01012345678, inserting at 3 gives 010-12345678. Inserting next
            // at the original length minus 3, index 8, gives 010-1234-5678; a 10-digit value ends
            // as 010-123-4567.
            StringBuilder userTel = new StringBuilder(gotUserCar[3]);
            userTel.insert(3, '-'); // 국번 뒤에 -
            userTel.insert(gotUserCar[3].length()-3, '-'); // 마지막 4자리 앞에 -

            messageBox(Act1_SearchCar.this, "["+gotUserCar[0]+"] "+gotUserCar[2]+", Tel."+userTel , "이미 입고된 차량입니다.("+regDate+")");

        }
    }


    //////////////// *** 신차구매계약서 조회 기능 *** /////////////////
    //서버에서 K&U 정보 가져오기
    public Observable<String> getKUDataFlowable_Search(final String sCarNumber){
        // Asks for the K&U detail in "Search" mode, used when the car has no existing record; it
        // differs from getKUDataFlowable_Select only in that first argument.
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() {
                try{
                    ConnSoap cs = new ConnSoap();
                    return Observable.just(cs.CarWonbuDetail_Search("Search", appClass.sUserCode, sCarNumber, getPackageName()));
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                // A null returned from the defer callable makes RxJava signal a
                // NullPointerException error instead of emitting a value.
                return null;
            }
        });
    }

    //////////////// *** 신차구매계약서 조회 기능 *** /////////////////
    //서버에서 K&U 정보 가져오기
    public Observable<String> getKUDataFlowable_Select(final String sCarNumber){
        // The same request in "Select" mode, sent after the user confirms an already registered
        // car of their own.
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() {
                try{
                    ConnSoap cs = new ConnSoap();
                    return Observable.just(cs.CarWonbuDetail_Search("Select", appClass.sUserCode, sCarNumber, getPackageName()));
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                return null;
            }
        });
    }

    //K&U 정보 파싱
    private void getKuDataParsing(String sJsonData) {

        try {
            // All four fields must be present; a missing key makes get throw, the catch below
            // absorbs it, and onBusEvent then re-enables the button.
            JSONObject jsonBody = new JSONObject(sJsonData);
            String sResult = jsonBody.get("result").toString();
            String sMessage = jsonBody.get("message").toString();
            // wonbuCode is stored before the result check, so it is set even when result is not
            // "true". getKUDBDataFlowable and the intent extra both read it later.
            wonbuCode = jsonBody.get("sCarWonbuDetailCode").toString();
            String sKuCarWonbuDetailRegDate = jsonBody.get("sCarWonbuDetailRegDate").toString();


            // Only the exact string "true" continues to the contract query; any other value shows
            // the server's message.
            if("true".equals(sResult))
            {

                //계약서 정보 조회(APP DB)
                getKUDBDataExecute(sKuCarWonbuDetailRegDate);


            }else{
                search_SearchButton.setEnabled(true);

                //!!! 조회 실패 메시지 번호와 사유
                new AlertDialog.Builder(Act1_SearchCar.this)
                        .setTitle("검색 결과")
                        .setMessage(sMessage)
                        .setPositiveButton("확인", null)
                        .setCancelable(true) //다이얼로그 밖을 클릭하면 다이얼로그가 닫히게 할 지를 설정
                        .show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    //////////////// *** APP DB에서 계약서정보  VIEW 함수 정의 *** /////////////////

    private void getKUDBDataExecute(String sKuCarWonbuDetailRegDate){
        HashMap<String,String> hashMap = new HashMap<String,String>();

        // The keys name the contract fields expected in each reply row; the returned row map is
        // later assigned to appClass.contract_DataList for the next screen.
        hashMap.put("PRYE","");
        hashMap.put("VHRNO","");
        hashMap.put("VHCTY_ASORT_NM","");
        hashMap.put("CNM","");
        hashMap.put("VIN","");
        hashMap.put("TRVL_DSTNC","");
        hashMap.put("SEIZR_CO","");
        hashMap.put("MRTG_CO","");
        hashMap.put("sUserName","");
        hashMap.put("sStoreKuBusinessNum","");
        hashMap.put("sUserTelnum","");
        hashMap.put("sUserAddress","");
        hashMap.put("sUserAddressSub","");
        hashMap.put("sStoreName","");
        hashMap.put("sStoreUseName","");
        hashMap.put("sStoreUseTelnum","");
        hashMap.put("sStoreTelnum","");
        hashMap.put("sStoreAddress","");
        hashMap.put("sStoreAddressSub","");
        hashMap.put("sStoreSealImageFile","");
        hashMap.put("INSPT_VALID_PD_BGNDE","");
        hashMap.put("INSPT_VALID_PD_ENDDE","");
        hashMap.put("FRST_REGIST_DE","");
        hashMap.put("LAST_REGIST_DE","");


        // Tagged getKUDBData so that onBusEvent routes the row reply to getKUDBDataPasing.
        disposables.add(RxObservable.ExecuteObservable(getKUDBDataFlowable(), hashMap, "getKUDBData", null, this));

    }

    //서버에서 K&U DB 정보 가져오기
    public Observable<String> getKUDBDataFlowable(){
        // Runs at subscription, after getKuDataParsing has set wonbuCode. String.valueOf turns a
        // null field into the text null rather than throwing.
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();
                //값의 작은따옴표는 SQL 문자열 안에서 이스케이프
                return Observable.just(cs.Procedure_Input01("ps_GetKUContractInfo '"+String.valueOf(appClass.sUserCode).replace("'", "''")+"', '"+String.valueOf(wonbuCode).replace("'", "''")+"'"));
            }
        });
    }

    //K&U DB 정보 파싱
    private void getKUDBDataPasing(ArrayList<HashMap<String,String>> dataList) {

        // Each row replaces the previous one, so contract_DataList ends as the last row; with no
        // rows it keeps whatever it held before.
        for (int i=0; dataList.size()>i; i++){
            appClass.contract_DataList = dataList.get(i);
        }

        // The next screen receives the detail code as the SEARCH_WONBUCODE extra.
        Intent intent = new Intent(Act1_SearchCar.this, Act2_WonbuWeb.class);
        intent.putExtra("SEARCH_WONBUCODE",wonbuCode);
        startActivity(intent);
    }



    //콜백 이벤트 구현 부분 - BUS
    @Subscribe
    public void onBusEvent(BusEvent event) {
        // Each event carries a map from request tag to result rows. The loop leaves nextParsing at
        // the last key iterated, which for a one-entry map is its only tag.
        HashMap<String, ArrayList> hValue = event.object;
        ArrayList<HashMap<String,String>> sRtnValue;
        String nextParsing ="";
        Set<String> keySet = hValue.keySet();
            Iterator<String> iter = keySet.iterator();
            while(iter.hasNext()){
                nextParsing  = iter.next();
        }

        sRtnValue = hValue.get(nextParsing);

        try {
            // A first row whose "-1" entry equals "-1" is skipped entirely. An empty row list
            // makes get(0) throw into the catch, and in both cases only the button is re-enabled.
            if(!"-1".equals(sRtnValue.get(0).get("-1")))
            {
                if("ERROR".equals(sRtnValue.get(0).get("STRING")))
                {
                    messageBox(Act1_SearchCar.this, "통신오류(CODE: 001)", "통신이 원활하지 않습니다."); //메시지 출력

                }else{
                    // A non-null STRING means a raw text reply: JSON for getKUData, or a marker
                    // for getCarExistData. Otherwise the rows are parsed as column maps by tag.
                    if(sRtnValue.get(0).get("STRING")!= null){
                        if("getKUData".equals(nextParsing)) {
                            getKuDataParsing(sRtnValue.get(0).get("STRING"));
                        }
                        else if("getCarExistData".equals(nextParsing)){

                            //로컬 DB 유무 확인 [<rtn>NO</rtn>]
                            if("<rtn>NO</rtn>".equals(sRtnValue.get(0).get("STRING"))){
                                // The text reply <rtn>NO</rtn> means no existing record, so the
                                // chain moves straight on to a Search request.
                                search_SearchButton.setEnabled(false);
                                //앱에 차량번호 전역변수로 저장
                                appClass.sCarNum = inputCarNumber;
                                disposables.add(RxObservable.JSONExecuteObservable(getKUDataFlowable_Search(inputCarNumber), "getKUData", null, Act1_SearchCar.this));
                                return;    //조회가 끝날 때까지 버튼은 꺼둔다
                            }
                            else{
                                getCarExistDataPasing(sRtnValue);
                            }

                        }
                    }
                    else {
                        //파싱함수 연결 부분
                        if("getCarExistData".equals(nextParsing)){
                            getCarExistDataPasing(sRtnValue);
                        }
                        else if("getKUDBData".equals(nextParsing)) {
                            getKUDBDataPasing(sRtnValue);
                        }

                    }

                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // Reached after every handled reply except the NO branch, including after a caught
        // exception, so a throwing step does not leave the button disabled.
        search_SearchButton.setEnabled(true);



    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the button whenever the screen returns to the front, whatever state a request
        // chain left it in.
        search_SearchButton.setEnabled(true);

    }

    //뒤로가기 버튼 클릭시 인증 정보 초기화
    @Override
    public void onBackPressed() {
        // Leaving the screen clears the user code, car number, car code, replay flag and the three
        // shared lists in appClass, so the next entry starts without the previous user's data.
        super.onBackPressed();
        appClass.sUserCode = "";
        appClass.sCarNum = "";
        appClass.sCarCode = "";
        appClass.replay = false;
        appClass.contract_DataList.clear();
        appClass.qrDealerInfoList.clear();
        appClass.contract_NewDataList.clear();
    }
}
