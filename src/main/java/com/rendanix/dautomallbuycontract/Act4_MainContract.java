/*
 * Shows a vehicle purchase contract prefilled from the shared appClass maps and intent extras, and
 * collects seller and buyer signatures through Pop_Sign. Text watchers keep derived fields in
 * step: mirrored names, the summed sale price and the bank account holder. Confirming completion
 * starts a chain in which each server reply arrives in onBusEvent under a tag that selects the
 * next call: register the car (getProductCode), create the contract (getContractNumber), send
 * contract info, send product info, then capture printArea_All to a PNG and upload it (setFinish).
 * Every subscription goes into the shared disposables, so the cancel button can stop the chain
 * through uploadHandler and then request deletion of the car. sImgFileName, chosen at
 * confirmation, ties together the screenshot, the contract record, printing, sharing and the
 * back-button behaviour; pinch gestures zoom the scroll view between 1x and 2x.
 */
package com.rendanix.dautomallbuycontract;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.otto.Subscribe;
import com.rendanix.dautomallbuycontract.inf.Inf_ImageSendProgress;
import com.rendanix.dautomallbuycontract.inf.Inf_ScreenShot;
import com.rendanix.dautomallbuycontract.util.BusEvent;
import com.rendanix.dautomallbuycontract.util.ConnSoap;
import com.rendanix.dautomallbuycontract.util.SendImage;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.Nullable;
import io.reactivex.disposables.CompositeDisposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Implements Inf_ScreenShot to receive the capture result in OnScreenShotResult, and
 * Inf_ImageSendProgress to receive upload progress in SendImageSize.
 */
public class Act4_MainContract extends BaseActivity implements Inf_ScreenShot, Inf_ImageSendProgress {

    /**
     * Set to 1..4 by btn_MainDate and read inside datePick's callback to choose which date field
     * receives the picked date; 0 means no field, and the callback then writes nothing.
     */
    int dateButtonSelect = 0;
    /**
     * Both flags become true only in onActivityResult after Pop_Sign returns RESULT_OK, and the
     * Complete button refuses to proceed until both are true.
     */
    Boolean isSellerSign = false;           // 매도인 사인 여부 확인
    Boolean isBuyerSign = false;            // 매수인 사인 여부 확인
    /**
     * Stays empty until the user confirms completion. The generated name is then used as the
     * screenshot file name, sent with the contract data, and read by print, share and
     * onBackPressed, which treats a non-empty value as "contract started".
     */
    String sImgFileName = "";
    /**
     * Read from the "sUserRegNum" intent extra; shown as entered, but sent to the server with
     * dashes removed.
     */
    String sUserRegNum = "";                // 매수인 생년월일
    /**
     * Read from an intent extra; "Y" or "y" ticks the VAT box, and the raw value is also sent with
     * the contract.
     */
    String sCarFullPaymentVatYN;            // 부가세 포함 여부
    String sCarImportType;                  // 수입구분

    /**
     * Inverse zoom factor kept between 0.5 and 1: 1 shows the scroll view at normal size, 0.5 at
     * double size.
     */
    private float mScale = 1f;
    /**
     * Taken from the "CarHistoryOpen" extra; when true, setEnterCarFlowable reads car codes and
     * inspection dates from contract_NewDataList instead of the defaults.
     */
    boolean isCarHisOpen = false;
    /**
     * Store name without the part before a double space, computed in setCarDataFlowable just
     * before it is sent.
     */
    String stor_Name ="";

    /**
     * Cancelable wait dialog; the shown code only dismisses it, in the CarProductInfo_Send step
     * and in getCarExistDataPasing.
     */
    ProgressDialog contractDialog;
    GestureDetector gestureDetector;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so handleMessage may touch views. Message what 0 carries upload progress; what 1
     * cancels the running chain.
     */
    Handler uploadHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.i("test", "handleMessage iMax = ");
            // arg1 is the bytes sent so far and arg2 the total, as packed by SendImageSize; for
            // example 512000 and 1024000 show "512000/1024000".
            if (msg.what == 0) {
                Log.i("test", "SendImageSize iMax = " + " iCurrent22222222222 = " + msg.arg1);
                progressBar.setProgress(msg.arg1);
                txt_SNCheck_Progress.setText(String.valueOf(msg.arg1) + "/" + String.valueOf(msg.arg2));
            } else if (msg.what == 1) {
                // 전송 취소 처리
                disposables.dispose();
                // dispose() cancels every tracked subscription, including an upload in flight. A
                // disposed CompositeDisposable also disposes anything added to it later, which is
                // why the runnable below installs a fresh one before new work is added.
                disposables.clear();
                // After 500 ms the disposed container is replaced and the progress panel and
                // cancel button are hidden.
                new Handler().postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        if(disposables.isDisposed()){
                            disposables = new CompositeDisposable();
                        }
                        ll_progressBar.setVisibility(View.GONE);
                        main_SNCheck_Disconnect.setVisibility(View.GONE);
                }
                },500);

                messageBox(Act4_MainContract.this,"취소","취소되었습니다. 다시 시도해주세요.");
                // Re-enabling Complete lets the user confirm again; that picks a new sImgFileName
                // and restarts the chain from completeContract.
                main_Complete.setEnabled(true);
            }
        }
    };

    /// 변수 ///////////////////////////////////////////////////////////
    /// 1.위치 데이터///////////////////////////////////////////////////////////
    /// 2.매도인 data///////////////////////////////////////////////////////////
    /// 3.매수인 data///////////////////////////////////////////////////////////
    /// 4.차량정보/////////////////////////////////////////////////////////
    /// 5.매매금info////////////////////////////////////////////////////////
    /// 6.출고비용정보//////////////////////////////////////////////////////////
    /// 7.송금액//////////////////////////////////////////////////////////////
    /// 8.계좌정보/////////////////////////////////////////////////////////////
    /// 1.위치 데이터///////////////////////////////////////////////////////////
    TextView contractNum;
    /**
     * Progress panel made visible when the screenshot and upload step begins, and hidden by
     * setFinish or by a cancel.
     */
    LinearLayout ll_progressBar;
    ProgressBar progressBar;
    /**
     * Cancel button shown by a 5-second timer if the completion message is not yet visible;
     * tapping it sends what 1 to uploadHandler.
     */
    Button main_SNCheck_Disconnect;
    TextView txt_SNCheck_Progress;

    /// 2.매도인 data///////////////////////////////////////////////////////////
    ImageView main_protect;
    /**
     * Changes are copied into main_SellerName2 by a watcher, and the value is sent as the seller
     * name and passed to the check page.
     */
    EditText main_SellerName;
    TextView main_SellerName2;
    EditText main_SellerAddressDetail;
    EditText main_SellerTelnum;

    /// 3.매수인 data///////////////////////////////////////////////////////////
    EditText main_BuyerName;
    TextView main_BuyerName2;
    EditText main_BuyerAddressDetail;
    EditText main_BuyerTelnum;
    EditText main_StoreName;
    EditText main_StoreCEO;
    EditText main_StoreDealer;
    EditText main_StoreAddressDetail;
    EditText main_StoreTelnum;
    /**
     * Filled with the store seal image fetched by Glide in takeSetInputData.
     */
    ImageView main_StoreStamp;

    /// 4.차량정보/////////////////////////////////////////////////////////
    EditText main_CarNum;
    EditText main_CarName;
    EditText main_CarType;
    EditText main_Car17Num;
    EditText main_CarRunning;
    EditText main_regnum;

    /// 5.매매금info////////////////////////////////////////////////////////
    TextView main_ContractDate;
    TextView main_ContractDate2;
    /**
     * Shows a ticked or empty VAT box built from sCarFullPaymentVatYN; it is not parsed back.
     */
    TextView main_Vat;
    TextView main_GeyakDate;
    EditText main_GeyakMoney;
    TextView main_JoongdoDate;
    EditText main_JoongdoMoney;
    TextView main_ZanDate;
    EditText main_ZanMoney;

    /// 6.출고비용정보//////////////////////////////////////////////////////////
    EditText main_MemeMoney;
    EditText main_RegisterMoney;
    EditText main_AgencySusuMoney;
    EditText main_MemeSusuMoney;
    EditText main_ManageMoney;

    EditText main_Seizr;
    TextView main_CarSendDate;
    EditText main_Memo;

    /// 7.송금액//////////////////////////////////////////////////////////////
    EditText input_PaytoCar;
    EditText input_PaytoMoney;
    EditText input_PaytoCarNum;
    EditText input_PaytoCard;
    EditText input_PaytoRemit;


    /// 8.계좌정보/////////////////////////////////////////////////////////////
    TextView main_BankName;
    EditText main_BankNum;
    EditText main_BankUserName;

    /// 서명/////////////////////////////////////////////////////////////
    ImageView main_sellerSign;
    ImageView main_sellerSign2;
    ImageView main_buyerSign;
    ImageView main_buyerSign2;
    ImageView main_buyerSign3;

    ImageButton main_CheckPage;
    ImageButton main_Cancel;
    /**
     * Disabled while the submission chain runs, re-enabled on any error or cancel, and hidden once
     * setFinish arrives.
     */
    ImageButton main_Complete;
    TextView main_Complete_msg;

    ImageButton main_Share;
    ImageButton main_Print;

    ScrollView main_ScrollView;

    /**
     * printArea_All is the view captured by ScreenShot, so its contents become the uploaded,
     * printed and shared contract image.
     */
    LinearLayout printArea_part2;
    LinearLayout printArea_part1;
    LinearLayout printArea_All;

    /**
     * Must be checked before Complete continues; the prompt shown when it is unchecked ticks it
     * but still returns, so a second press is needed.
     */
    CheckBox main_jesiChecker;
    TextView main_LastRule;

    /**
     * Holds the offscreen print WebView from doWebViewPrint until its page finishes, so the view
     * is still referenced while it loads.
     */
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act4_main);

        // Cancelable so a user can close the wait dialog with back; that does not stop the running
        // subscriptions.
        contractDialog = new ProgressDialog(this);
        contractDialog.setMessage("잠시만 기다려주세요.");
        contractDialog.setCancelable(true);

        Intent intent = getIntent();
        // getExtras() is assumed non-null; the activity is expected to be started with the
        // CarHistoryOpen extra.
        isCarHisOpen = intent.getExtras().getBoolean("CarHistoryOpen");

        main_jesiChecker = findViewById(R.id.main_jesiChecker);
        main_ScrollView = findViewById(R.id.main_ScrollView);

        printArea_part1 = findViewById(R.id.printArea_part1);
        printArea_part2 = findViewById(R.id.printArea_part2);
        printArea_All = findViewById(R.id.printArea_All);

        /// initActivity //////////////////////////////////////////
        /// 1.위치 데이터///////////////////////////////////////////////////////////

        /// 2.매도인 data///////////////////////////////////////////////////////////
        /// 매도인 /////////////////////////////////////////////////////////////////////////
        main_protect = findViewById(R.id.main_protect);
        main_SellerName = findViewById(R.id.main_SellerName);
        main_SellerName2 = findViewById(R.id.main_SellerName2);
        main_SellerAddressDetail = findViewById(R.id.main_SellerAddressDetail);
        main_SellerTelnum = findViewById(R.id.main_SellerTelnum);

        /// 3.매수인 data///////////////////////////////////////////////////////////
        main_BuyerName = findViewById(R.id.main_BuyerName);
        main_BuyerName2 = findViewById(R.id.main_BuyerName2);
        main_BuyerAddressDetail = findViewById(R.id.main_BuyerAddressDetail);
        main_BuyerTelnum = findViewById(R.id.main_BuyerTelnum);
        contractNum = findViewById(R.id.contractNum);
        // disconnect
        progressBar = findViewById(R.id.progressBar_Act4);
        ll_progressBar = findViewById(R.id.ll_progressBar_Act4);
        main_SNCheck_Disconnect = findViewById(R.id.main_SNCheck_Disconnect);
        txt_SNCheck_Progress = findViewById(R.id.txt_SNCheck_Progress_Act4);

        main_StoreName = findViewById(R.id.main_StoreName);
        main_StoreCEO = findViewById(R.id.main_StoreCEO);
        main_StoreDealer = findViewById(R.id.main_StoreDealer);
        main_StoreAddressDetail = findViewById(R.id.main_StoreAddressDetail);
        main_StoreTelnum = findViewById(R.id.main_StoreTelnum);

        /// 4.차량정보/////////////////////////////////////////////////////////
        /// 매매계약서 /////////////////////////////////////////////////////////////////////////
        main_ContractDate = findViewById(R.id.main_ContractDate);
        main_ContractDate2 = findViewById(R.id.main_ContractDate2);
        /// 1.차량번호//////////////////////////////////////////////////////////////////////////
        main_CarNum = findViewById(R.id.main_CarNum);
        /// 2.차량이름//////////////////////////////////////////////////////////////////////////
        main_CarName = findViewById(R.id.main_CarName);
        /// 3.차종//////////////////////////////////////////////////////////////////////////////
        main_CarType = findViewById(R.id.main_CarType);
        /// 4.차대번호//////////////////////////////////////////////////////////////////////////
        main_Car17Num = findViewById(R.id.main_Car17Num);
        /// 5.주행거리//////////////////////////////////////////////////////////////////////////
        main_CarRunning = findViewById(R.id.main_CarRunning);
        /// 6.부가세포함/////////////////////////////////////////////////////////////////////////
        main_Vat = findViewById(R.id.main_Vat);
        main_regnum = findViewById(R.id.main_regnum);
        /// 5.매매금 info/////////////////////////////////////////////////////////////////////////
        /// 1.계약금//////////////////////////////////////////////////////////////////////////////
        main_GeyakDate = findViewById(R.id.main_GeyakDate);
        main_GeyakMoney = findViewById(R.id.main_GeyakMoney);
        /// 2.중도금//////////////////////////////////////////////////////////////////////////////
        main_JoongdoDate = findViewById(R.id.main_JoongdoDate);
        main_JoongdoMoney = findViewById(R.id.main_JoongdoMoney);
        /// 3.잔금////////////////////////////////////////////////////////////////////////////////
        main_ZanDate = findViewById(R.id.main_ZanDate);
        main_ZanMoney = findViewById(R.id.main_ZanMoney);

        /// 6.출고비용정보//////////////////////////////////////////////////////////
        // 매도인 지불금액 ///////////////////////////////////////////////////////////////////////
        /// 1.매매금//////////////////////////////////////////////////////////////////////////////
        main_MemeMoney = findViewById(R.id.main_MemeMoney);
        /// 2.등록 예상 금액//////////////////////////////////////////////////////////////////////
        main_RegisterMoney = findViewById(R.id.main_RegisterMoney);
        /// 3.대행수수료//////////////////////////////////////////////////////////////////////////
        main_AgencySusuMoney = findViewById(R.id.main_AgencySusuMoney);
        /// 4.매매수수료//////////////////////////////////////////////////////////////////////////
        main_MemeSusuMoney = findViewById(R.id.main_MemeSusuMoney);
        /// 5.제비용//////////////////////////////////////////////////////////////////////////////
        main_ManageMoney = findViewById(R.id.main_ManageMoney);

        /// 제시사항//////////////////////////////////////////////////////////////////////////////
        /// 1. 시트 1.압류/질권///////////////////////////////////////////////////////////////////
        main_Seizr = findViewById(R.id.main_Seizr);
        /// 2. 시트 2.출고예상일///////////////////////////////////////////////////////////////////
        main_CarSendDate = findViewById(R.id.main_CarSendDate);
        /// 3. 시트 3.기타 특약사항//////////////////////////////////////////////////////////////
        main_Memo = findViewById(R.id.main_Memo);
        /// 7.송금액//////////////////////////////////////////////////////////////
        input_PaytoMoney = findViewById(R.id.main_PaytoMoney);
        input_PaytoCar = findViewById(R.id.main_PaytoCar);
        input_PaytoCarNum = findViewById(R.id.main_PaytoCarNum);
        input_PaytoCard = findViewById(R.id.main_PaytoCard);
        input_PaytoRemit = findViewById(R.id.main_PaytoRemit);

        /// 8.계좌정보/////////////////////////////////////////////////////////////
        main_BankName = findViewById(R.id.main_BankName);
        main_BankNum = findViewById(R.id.main_BankNum);
        main_BankUserName = findViewById(R.id.main_BankUserName);

        /// 서명/////////////////////////////////////////////////////////////
        main_sellerSign = findViewById(R.id.main_sellerSign);
        main_sellerSign2 = findViewById(R.id.main_sellerSign2);
        main_buyerSign = findViewById(R.id.main_buyerSign);
        main_buyerSign2 = findViewById(R.id.main_buyerSign2);
        main_buyerSign3 = findViewById(R.id.main_buyerSign3);

        main_CheckPage = findViewById(R.id.main_CheckPage);
        main_Cancel = findViewById(R.id.main_Cancel);
        main_Complete = findViewById(R.id.main_Complete);
        main_Complete_msg = findViewById(R.id.main_Complete_msg);

        main_Share = findViewById(R.id.main_Share);
        main_Print = findViewById(R.id.main_Print);


        main_StoreStamp=findViewById(R.id.main_StoreStamp);
        main_LastRule = findViewById(R.id.main_LastRule);

        // main_protect is made visible by the setFinish step, and tapping it only shows the
        // "cannot edit" message.
        main_protect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageBox(Act4_MainContract.this, "수정불가", "계약서 작성 후, 수정 할 수 없습니다.");
            }
        });

        // Formats the phone number as typed; setCarDataFlowable strips the dashes again before
        // sending.
        main_SellerTelnum.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        // Copies each edit of the seller name into the read-only label; it also fires for the
        // setText calls in takeSetInputData.
        main_SellerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                main_SellerName2.setText(s);
            }
        });
        main_BuyerTelnum.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        // Each buyer-name edit is also written into the dealer field, replacing whatever was typed
        // there.
        main_BuyerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                main_StoreDealer.setText(s);
                main_BuyerName2.setText(s);
            }
        });

        main_StoreTelnum.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        /// 4.차량정보/////////////////////////////////////////////////////////
        commaEdit(main_CarRunning);
        /// 5.매매금 info////////////////////////////////////////////////////////
        commaEdit(main_GeyakMoney);
        commaEdit(main_JoongdoMoney);
        commaEdit(main_ZanMoney);

        commaEdit(main_MemeMoney);          // 매도인 지불금액 ///////////////////////////////////////////////////////
        commaEdit(main_RegisterMoney);
        commaEdit(main_AgencySusuMoney);
        commaEdit(main_MemeSusuMoney);
        commaEdit(main_ManageMoney);

        // The three payment parts each call moneyHap after every change, so main_MemeMoney always
        // follows their sum while the user edits.
        main_GeyakMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                moneyHap();
            }
        });
        main_JoongdoMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                moneyHap();
            }
        });
        main_ZanMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                moneyHap();
            }
        });

        // Any change to the account number refills the holder with the current seller name;
        // takeSetInputData relies on setting the holder after the number so the stored holder
        // survives.
        main_BankNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                main_BankUserName.setText(main_SellerName.getText()); // 계좌번호 입력하면 계좌주 자동입력
            }
        });

        // Both detectors are fed from dispatchTouchEvent rather than from a single view, so
        // gestures anywhere on the screen are seen.
        gestureDetector = new GestureDetector(Act4_MainContract.this, new GestureListener());
        mScaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            public boolean onScale(ScaleGestureDetector detector) {
                // scaleBegin is the negative of the gesture's relative change. Spreading fingers
                // (factor 1.25) gives -0.25, so mScale drops from 1 to 0.75 and the view grows;
                // pinching (0.8) gives +0.2.
                float scaleBegin = 1 - detector.getScaleFactor();
                float scaleEnd = mScale + scaleBegin;

                float preScale = mScale;
                mScale = scaleEnd;
                // Clamping to 0.5..1 bounds the displayed zoom to 1x..2x because the animation
                // uses the reciprocal; pinching in at mScale 1 gives 1.1, which is clamped back to
                // 1.
                if (mScale < 0.5f) {
                    mScale = 0.5f;
                }
                if (mScale > 1) {
                    mScale = 1;
                }

                // Animates from the previous reciprocal to the new one around the gesture focus;
                // in the example, 1/1 = 1 to 1/0.75 ≈ 1.33.
                ScaleAnimation scale = new ScaleAnimation(1 / preScale, 1 / mScale,   1 / preScale, 1 / mScale,  detector.getFocusX(), detector.getFocusY());
                // Zero duration plus fillAfter applies the end transform at once and keeps it, so
                // successive animations chain into a continuous zoom.
                scale.setDuration(0);
                scale.setFillAfter(true);
                main_ScrollView.startAnimation(scale);
                return true;
            }
        });

        // Sends what 1 to uploadHandler, which disposes the running chain, and then adds a delete
        // request for the car registered under appClass.sCarCode.
        main_SNCheck_Disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();// 메세지 생성
                message.what = 1;
                uploadHandler.sendMessage(message);
                // The delete reply is tagged getCarDelete, and onBusEvent has no branch for that
                // tag.
                disposables.add( RxObservable.ExecuteObservableCancel(sCarDeleteFlowable(appClass.sCarCode), null, "getCarDelete", null,Act4_MainContract.this));
            }
        });
        // Runs after all watchers are attached, so the setText calls inside it also trigger the
        // mirrors, moneyHap and the bank-holder fill.
        takeSetInputData();
    }


    /**
     * Copies contract_DataList entries and intent extras into the form, loads the store seal and
     * derives sCarImportType. Order matters: later setText calls overwrite values produced by the
     * watchers on earlier fields.
     */
    void takeSetInputData() {

        /// 2.매도인 data///////////////////////////////////////////////////////////
        main_SellerName.setText(appClass.contract_DataList.get("sSellerName"));
        main_SellerName2.setText(appClass.contract_DataList.get("sSellerName"));
        // Street address and detail are joined with one space; a missing key is written out as the
        // text "null".
        main_SellerAddressDetail.setText(appClass.contract_DataList.get("sSellerAddress") + " " + appClass.contract_DataList.get("sSellerAddressDetail"));
        main_SellerTelnum.setText(appClass.contract_DataList.get("sSellerTelnum"));

        /// 3.매수인 data///////////////////////////////////////////////////////////
        main_BuyerName.setText(appClass.contract_DataList.get("sUserName"));
        main_BuyerName2.setText(appClass.contract_DataList.get("sUserName"));
        main_BuyerAddressDetail.setText(appClass.contract_DataList.get("sUserAddress") + " " + appClass.contract_DataList.get("sUserAddressSub"));
        main_BuyerTelnum.setText(appClass.contract_DataList.get("sUserTelnum"));
        main_StoreName.setText(appClass.contract_DataList.get("sStoreName"));
        main_StoreCEO.setText(appClass.contract_DataList.get("sStoreUseName"));
        main_StoreDealer.setText(appClass.contract_DataList.get("sUserName"));
        main_StoreTelnum.setText(appClass.contract_DataList.get("sStoreTelnum"));
        main_StoreAddressDetail.setText(appClass.contract_DataList.get("sStoreAddress") + " " + appClass.contract_DataList.get("sStoreAddressSub"));

        Resources res = getResources();
        // sNowDate fills both contract-date labels and the closing rule. It must use the "Y년 M월
        // D일" shape, because dateFormating later parses main_ContractDate.
        String nowDate = appClass.contract_DataList.get("sNowDate");
        // The rule10 string resource takes the date as its format argument, padded with three
        // spaces on each side.
        String sLastRule = String.format(res.getString(R.string.rule10), "   " + nowDate + "   ");
        main_LastRule.setText(sLastRule);

        /// 4.차량정보/////////////////////////////////////////////////////////
        main_ContractDate.setText(nowDate);
        main_ContractDate2.setText(nowDate);
        main_CarNum.setText(appClass.contract_DataList.get("sCarNum"));
        main_CarName.setText(appClass.contract_DataList.get("sCarName"));
        main_CarType.setText(appClass.contract_DataList.get("sCarType"));
        main_Car17Num.setText(appClass.contract_DataList.get("sCar17Num"));
        main_CarRunning.setText(appClass.contract_DataList.get("sCarRunning"));


        sCarFullPaymentVatYN = getIntent().getStringExtra("sCarFullPaymentVatYN");

        // equals is called on the extra itself, so a missing sCarFullPaymentVatYN extra throws
        // NullPointerException here.
        if (sCarFullPaymentVatYN.equals("Y") || sCarFullPaymentVatYN.equals("y")) {
            main_Vat.setText("[ v ] 부가세 포함");
        } else {
            main_Vat.setText("[   ] 부가세 포함");
        }
        // The birth-date extra is stored in sUserRegNum for the check page and the contract record
        // as well as being shown.
        sUserRegNum = getIntent().getStringExtra("sUserRegNum");
        main_regnum.setText(sUserRegNum);   // 생년월일

        /// 5.매매금 info////////////////////////////////////////////////////////
        main_GeyakDate.setText(appClass.contract_DataList.get("sGeyakDate"));
        // Setting the three payment parts fires moneyHap three times; the stored sale price set
        // below then replaces the computed sum.
        main_GeyakMoney.setText(appClass.contract_DataList.get("sGeyakMoney"));
        main_JoongdoDate.setText(appClass.contract_DataList.get("sJoongdoDate"));
        main_JoongdoMoney.setText(appClass.contract_DataList.get("sJoongdoMoney"));
        main_ZanDate.setText(appClass.contract_DataList.get("sZanDate"));
        main_ZanMoney.setText(appClass.contract_DataList.get("sZanMoney"));

        /// 6.출고비용정보//////////////////////////////////////////////////////////
        main_MemeMoney.setText(appClass.contract_DataList.get("sMemeMoney"));
        main_RegisterMoney.setText(appClass.contract_DataList.get("sRegisterMoney"));
        main_AgencySusuMoney.setText(appClass.contract_DataList.get("sAgencySusuMoney"));
        main_MemeSusuMoney.setText(appClass.contract_DataList.get("sMemeSusuMoney"));
        main_ManageMoney.setText(appClass.contract_DataList.get("sManageMoney")); // 제비용

        /// 제시사항//////////////////////////////////////////////////////////////
        main_Seizr.setText(appClass.contract_DataList.get("sSeizr")); // SEIZE_CO
        main_CarSendDate.setText(appClass.contract_DataList.get("sSendCarDate")); // 차량 출고예정일
        main_Memo.setText(appClass.contract_DataList.get("sMemo"));

        /// 8.계좌정보/////////////////////////////////////////////////////////////

        main_BankName.setText(appClass.contract_DataList.get("sBankName"));  // 은행명
        // Setting the account number first lets its watcher copy the seller name, and the next
        // line then replaces that with the stored holder.
        main_BankNum.setText(appClass.contract_DataList.get("sBankNum"));   // 계좌번호
        main_BankUserName.setText(appClass.contract_DataList.get("sBankUserName"));
        input_PaytoMoney.setText(appClass.contract_DataList.get("sPaytoMoney"));
        input_PaytoCarNum.setText(appClass.contract_DataList.get("sPaytoCarNum"));
        input_PaytoCar.setText(appClass.contract_DataList.get("sPaytoCar"));
        input_PaytoCard.setText(appClass.contract_DataList.get("sPaytoCard"));
        input_PaytoRemit.setText(appClass.contract_DataList.get("sPaytoRemit"));


        // Clears the placeholder backgrounds of the mirrored signature images; the tappable
        // originals keep theirs until a signature returns.
        main_sellerSign2.setBackground(null);
        main_buyerSign2.setBackground(null);
        main_buyerSign3.setBackground(null);

        // Seal image location is the fixed image-store path plus the stored sStoreSealImageFile
        // name.
        String img_url = "https://image.contract-images.example/image_store/" + appClass.contract_DataList.get("sStoreSealImageFile");
        // Memory and disk caching are both skipped, so the seal is downloaded again each time this
        // screen fills.
        Glide.with(this).load(img_url)
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.centerCropTransform())
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(main_StoreStamp);

        // Frees Glide's memory cache right after queuing the load.
        Glide.get(this).clearMemory();
        // 수입구분
        String carType = main_CarType.getText().toString();
        if(carType.contains("승용") || carType.contains("승합")){
            sCarImportType = "12";
        }else{
            sCarImportType = "3";
        }
    }

    /**
     * Adds deposit, interim payment and balance as longs and writes the plain total into
     * main_MemeMoney. For example "1,000,000", an empty field and "9,000,000" give "10000000".
     */
    void moneyHap() {
        long i_Geyak = 0;
        long i_Jungdo = 0;
        long i_Zan = 0;

        // An empty field counts as 0; any other non-digit text left after removing commas makes
        // parseLong throw NumberFormatException.
        if (!"".equals(main_GeyakMoney.getText().toString()))
            i_Geyak = Long.parseLong(main_GeyakMoney.getText().toString().replace(",", ""));

        if (!"".equals(main_JoongdoMoney.getText().toString()))
            i_Jungdo = Long.parseLong(main_JoongdoMoney.getText().toString().replace(",", ""));

        if (!"".equals(main_ZanMoney.getText().toString()))
            i_Zan = Long.parseLong(main_ZanMoney.getText().toString().replace(",", ""));

        long hap = i_Geyak + i_Jungdo + i_Zan;
        main_MemeMoney.setText(String.valueOf(hap));
    }

    /**
     * Sends every touch through the normal view dispatch first, then to the scale and gesture
     * detectors, so zooming works over any child view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        mScaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        // Returns the gesture detector's result, which reflects GestureListener's handlers.
        return gestureDetector.onTouchEvent(ev);
    }

    /**
     * onDown and onDoubleTap both report the event as handled; the listener does not act on
     * either.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent ev) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent ev) {
            return true;
        }
    }
    /**
     * Built in onCreate and fed from dispatchTouchEvent; its onScale callback updates mScale and
     * the scroll view's animation.
     */
    private ScaleGestureDetector mScaleDetector;

    /**
     * Code 1 means the capture succeeded, so the file is uploaded with tag setFinish; code -1
     * shows the network error message, and any other code does nothing.
     */
    @Override
    public void OnScreenShotResult(int iResultCode, String sFileName) {
        if (iResultCode == 1) {
            disposables.add(RxObservable.ExecuteObservableImage(setImageDataFlowable(sFileName,appClass.sCarCode), "setFinish", this));
        } else if (iResultCode == -1) {
            messageBox(Act4_MainContract.this, "통신오류(CODE: 001)", "통신이 원활하지 않습니다.");
        }

    }





    /**
     * The upload runs inside defer, so SendData is called when RxObservable subscribes, not when
     * this method builds the Observable.
     */
    private Observable<String> setImageDataFlowable(String sFileName,String sCarProductCode) {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                // 계약서 이미지 전송
                SendImage sendImage1 = new SendImage(
                        Act4_MainContract.this::SendImageSize );
                List<Observable<String>> observableList = new ArrayList<>();
                // Observable.just receives the already-computed SendData result; progress arrives
                // meanwhile through SendImageSize.
                Observable<String> ObsendImage1 = Observable.just(sendImage1.SendData(sFilePath, sFileName, sCarProductCode));
                observableList.add(ObsendImage1);

                // Merging a one-element list emits that single result.
                return Observable.merge(observableList);
            }
        });

    }


    /**
     * Turns the tapped date view into a dateButtonSelect value through the fall-through; unknown
     * ids return before any picker opens.
     */
    public void btn_MainDate(View view) {
        dateButtonSelect = 0;
        // 의도적 fall-through: 계약금 4, 중도금 3, 잔금 2, 출고예상일 1
        switch (view.getId()) {
            case R.id.main_GeyakDate:
                ++dateButtonSelect;
            case R.id.main_JoongdoDate:
                ++dateButtonSelect;
            case R.id.main_ZanDate:
                ++dateButtonSelect;
            case R.id.main_CarSendDate:
                ++dateButtonSelect;
                break;
            default:
                return;
        }
        datePick();
    }

    /**
     * Non-cancelable picker that writes its result into the field chosen by dateButtonSelect.
     */
    void datePick() {
        DatePickerDialog dlg = new DatePickerDialog(Act4_MainContract.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, hence month + 1. The "Y년 M월 D일" shape matches
                // what dateFormating splits on.
                String datePicker = year + "년 " + (month + 1) + "월 " + (dayOfMonth) + "일";
                switch (dateButtonSelect) {
                    case 1: // 출고예상일
                        main_CarSendDate.setText(datePicker);
                        break;
                    case 2: // 잔금일자
                        main_ZanDate.setText(datePicker);
                        break;
                    case 3: // 중도금 일자
                        main_JoongdoDate.setText(datePicker);
                        break;
                    case 4: // 계약금 일자
                        main_GeyakDate.setText(datePicker);
                        break;
                }
            }
        }, yyyy, mm, dd);
        dlg.setCancelable(false);
        dlg.show();
    }

    public void btn_MainActivity(View view) {
        switch (view.getId()) {
            // main_BankName, the two signature views and each button below all route their clicks
            // through this one handler by view id.
            case R.id.main_BankName:
                bankDialog();
                break;

            // The request code tells onActivityResult which signature images and flag to update.
            case R.id.main_sellerSign:
                Intent sellerSign = new Intent(Act4_MainContract.this, Pop_Sign.class);
                startActivityForResult(sellerSign, SELLER_SIGN);
                break;

            case R.id.main_buyerSign:
                Intent buyerSign = new Intent(Act4_MainContract.this, Pop_Sign.class);
                startActivityForResult(buyerSign, BUYER_SIGN);
                break;

            // Opens the check page with car data from contract_DataList; the page_Buyer* extras
            // carry the seller's name, phone and address from this form.
            case R.id.main_CheckPage:
                Intent intent = new Intent(Act4_MainContract.this, Act5_CheckPage.class);
                intent.putExtra("page_CarNum", appClass.contract_DataList.get("sCarNum"));
                intent.putExtra("page_CarName", appClass.contract_DataList.get("sCarName"));
                intent.putExtra("page_CarRegNum", appClass.contract_DataList.get("sCar17Num"));
                intent.putExtra("page_CarKind", appClass.contract_DataList.get("sCarType"));
                intent.putExtra("page_BuyerName", main_SellerName.getText().toString());
                intent.putExtra("page_BuyerRegNum", sUserRegNum);
                intent.putExtra("page_BuyeTel", main_SellerTelnum.getText().toString());
                intent.putExtra("page_BuyerAddress", appClass.contract_DataList.get("sSellerAddress") + " " + main_SellerAddressDetail.getText().toString());
                intent.putExtra("page_Today", appClass.contract_DataList.get("sNowDate"));
                startActivity(intent);
                break;

            // 첫 화면으로 돌아가기
            case R.id.main_Cancel:
                // Confirming starts Act0_QRLogin and empties the shared codes, replay flag and
                // data maps; onBackPressed repeats the same reset.
                new AlertDialog.Builder(this)
                        .setTitle("완료")
                        .setMessage("첫 화면으로 돌아갑니다.")
                        .setCancelable(true)
                        .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        startActivity(new Intent(Act4_MainContract.this, Act0_QRLogin.class));
                        appClass.sUserCode = "";
                        appClass.sCarNum = "";
                        appClass.sCarCode = "";
                        appClass.replay = false;

                        appClass.contract_DataList.clear();
                        appClass.qrDealerInfoList.clear();
                        appClass.contract_NewDataList.clear();


                    }
                }).show();
                break;

            // 계약하기
            case R.id.main_Complete:
                // Gate order is: presentation checkbox, then seller signature, then buyer
                // signature; each failing gate returns before the confirmation dialog.
                if (!main_jesiChecker.isChecked()) {
                    new AlertDialog.Builder(this)
                            .setTitle("새봄모터스 주차위치 안내")
                            .setMessage("제시를 하셔야 주차위치 배정이 가능합니다.\n동의하십니까?")
                            .setCancelable(false)
                            .setNegativeButton("취소", null)
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Ticks the box but does not continue; the user presses
                                    // Complete again to pass this gate.
                                    main_jesiChecker.setChecked(true);
                                }
                            }).show();
                    return;
                }
                //계약
                if (!isSellerSign) {
                    messageBox(this, "서명 요구", "양도인의 서명이 필요합니다.");
                    return;
                }
                if (!isBuyerSign) {
                    messageBox(this, "서명 요구", "양수인의 서명이 필요합니다.");
                    return;
                }

                // Only the positive button starts the submission; cancel leaves sImgFileName
                // unchanged.
                new AlertDialog.Builder(this)
                        .setTitle("[자동차 매입 계약서]")
                        .setMessage("작성을 완료하시겠습니까?")
                        .setCancelable(true)
                        .setNegativeButton("취소", null)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Disabling Complete blocks a second chain from starting; error
                                // paths in onBusEvent and the cancel handler enable it again.
                                main_Complete.setEnabled(false);
                                TimeZone tz; // 타임즈 변수
                                tz = TimeZone.getTimeZone("Asia/Seoul"); // 타임즈 설정(TimeZone tz; 보다 뒤에있어야함)
                                Locale currentLocale = new Locale("KOREAN", "KOREA"); //한국시간
                                Date m_strTime = new Date();
                                SimpleDateFormat dFormat = new SimpleDateFormat("yyyyMMdd", currentLocale); // 시간 포맷으로 만들어줌
                                SimpleDateFormat dFormat1 = new SimpleDateFormat("HHmmss", currentLocale); // 시간 포맷으로 만들어줌
                                dFormat.setTimeZone(tz); // 현재시간에 한국 시간대 적용
                                String m_Date = dFormat.format(m_strTime); // 보여질 시간 문자열에 담기
                                String m_Time = dFormat1.format(m_strTime);

                                Random Rand = new Random(); // Random 함수 선언
                                // nextInt(89999999) returns 0..89999998, so adding 10000000 always
                                // gives an eight-digit number from 10000000 to 99999998.
                                int iRegRandom1 = Rand.nextInt(89999999) + 10000000;

                                // Name is time HHmmss, then date yyyyMMdd, an underscore, the
                                // eight-digit number and ".png". Setting it here also switches
                                // onBackPressed to the reset dialog.
                                sImgFileName = m_Time + m_Date + "_" + String.valueOf(iRegRandom1) + ".png";
                                completeContract();
                            }
                        }).show();
                break;

            // 계약서 인쇄
            case R.id.main_Print:
                // Prints the saved screenshot, so it depends on the file sFilePath/sImgFileName
                // already existing.
                doWebViewPrint();
                break;

            // 계약서 공유
            case R.id.main_Share:
                // Pop_Share receives the seller phone, the image file name and the contract number
                // stored by ContractNumberPasing.
                Intent intentSend = new Intent(Act4_MainContract.this, Pop_Share.class);
                intentSend.putExtra("sellerPhone", main_SellerTelnum.getText().toString());
                intentSend.putExtra("sImgFileName", sImgFileName);
                intentSend.putExtra("sContractNumber", appClass.contract_DataList.get("sContractNumber"));
                startActivity(intentSend);
                break;
        }
    }

    /**
     * Deferred procedure call keyed by the chassis number, escaped with sqlText so a quote inside
     * cannot end the literal.
     */
    public Observable<String> setReWrite() {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();
                return Observable.just(cs.Procedure_Input01("ps_setReWrite " + "'" + sqlText(main_Car17Num.getText().toString()) + "'"));
            }
        });
    }

    /**
     * Deferred lookup by car number; its reply layout matches what getCarExistDataPasing reads.
     */
    public Observable<String> getCarExistDataFlowable() {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();
                return Observable.just(cs.Procedure_Input01("ps_GetCarExist " + "'" + sqlText(main_CarNum.getText().toString()) + "'"));
            }
        });
    }

    /**
     * Requesting focus on one field and then clearing it takes focus away from whichever field
     * held it before submission.
     */
    void focusAllclear(){
        main_StoreAddressDetail.requestFocus();
        main_StoreAddressDetail.clearFocus();
    }
    /**
     * First step of the submission chain: registers the car and tags the reply getProductCode,
     * which onBusEvent passes to CarDataPasing.
     */
    void completeContract() {
        focusAllclear();
        HashMap<String, String> hmArray = new HashMap<>();
        hmArray.put("sCarProductCode", "");
        // The replay flag selects the re-registration procedure, otherwise the new-car procedure;
        // both take the same argument list from setEnterCarFlowable.
        if (appClass.replay) {                                                                  // 차량 중복 등록 시 코드 재사용
            disposables.add(RxObservable.ExecuteObservable(setEnterCarFlowable("ps_setReWrite2"), hmArray, "getProductCode", null,Act4_MainContract.this));
        } else {
            disposables.add(RxObservable.ExecuteObservable(setEnterCarFlowable("ps_SetEnterCar2"), hmArray, "getProductCode", null,Act4_MainContract.this));
        }
        // After 5 seconds the cancel button appears unless the completion message is already
        // visible, giving the user a way out of a stalled step.
        new Handler().postDelayed( new Runnable() {
            @Override
            public void run() {
                if (main_Complete_msg.getVisibility() != View.VISIBLE)
                    main_SNCheck_Disconnect.setVisibility(View.VISIBLE);
            }
        },5000);
    }

    /**
     * Builds one procedure call string from the car data and runs it when subscribed. Inspection
     * dates default to contract_DataList, and codes default to empty strings unless isCarHisOpen
     * supplies them.
     */
    public Observable<String> setEnterCarFlowable(String sQuery) {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();

                String sCarCode1 = "", sCarCode2 = "", sCarCode3 = "", sCarCode4 = "", sCarCode5 = "", sCarCode6 = "";
                String sCarFormCode1 = "", sCarFormCode2 = "", sCarFormCode3 = "";
                String sCarColorCode = "", sCarFuelCode = "", sCarTransmissionCode = "", sCarCC = "";
                String sCarProductCheckStartDate = appClass.contract_DataList.get("INSPT_VALID_PD_BGNDE");
                String sCarProductCheckEndDate = appClass.contract_DataList.get("INSPT_VALID_PD_ENDDE");
                if (isCarHisOpen) {

                    sCarColorCode = appClass.contract_NewDataList.get("sCarColorCode");
                    sCarFuelCode = appClass.contract_NewDataList.get("sCarFuelCode");
                    sCarTransmissionCode = appClass.contract_NewDataList.get("sCarTransmissionCode");
                    // A missing transmission code becomes "" instead of null, so the argument is
                    // not written as the text "null".
                    if (appClass.contract_NewDataList.get("sCarTransmissionCode") == null)
                        sCarTransmissionCode = "";

                    sCarCC = appClass.contract_NewDataList.get("sCarCC");
                    sCarProductCheckStartDate = appClass.contract_NewDataList.get("sCarProductCheckStartDate");
                    sCarProductCheckEndDate = appClass.contract_NewDataList.get("sCarProductCheckEndDate");

                    // For import type "3", entries sCarCode4..6 go into the form-code slots and
                    // sCarCode4..6 stay empty; otherwise they fill sCarCode4..6 and the form codes
                    // stay empty.
                    if (sCarImportType.equals("3")) {
                        //수입상품인 경우
                        sCarCode1 = appClass.contract_NewDataList.get("sCarCode1");
                        sCarCode2 = appClass.contract_NewDataList.get("sCarCode2");
                        sCarCode3 = appClass.contract_NewDataList.get("sCarCode3");
                        sCarFormCode1 = appClass.contract_NewDataList.get("sCarCode4");
                        sCarFormCode2 = appClass.contract_NewDataList.get("sCarCode5");
                        sCarFormCode3 = appClass.contract_NewDataList.get("sCarCode6");

                    } else {
                        //수입상품가 아닌경우
                        sCarCode1 = appClass.contract_NewDataList.get("sCarCode1");
                        sCarCode2 = appClass.contract_NewDataList.get("sCarCode2");
                        sCarCode3 = appClass.contract_NewDataList.get("sCarCode3");
                        sCarCode4 = appClass.contract_NewDataList.get("sCarCode4");
                        sCarCode5 = appClass.contract_NewDataList.get("sCarCode5");
                        sCarCode6 = appClass.contract_NewDataList.get("sCarCode6");

                    }
                }
                String sProductCode = sqlText(appClass.sCarCode);
                String sProductUserCode = sqlText(appClass.sUserCode);
                // Spaces are removed from the car number before sending; setCarDataFlowable does
                // the same, so both records match.
                String sCarNum = sqlText(main_CarNum.getText().toString().replace(" ", ""));
                String sCarName = sqlText(appClass.contract_DataList.get("PRYE"));
                // Arguments are positional: the procedure name, then each value single-quoted and
                // comma-separated. Adding or removing one shifts every later argument, and the
                // fixed literals here are sent as-is.
                String sQueryLast = sQuery + " '" + sProductCode + "', '" +
                        sqlText(sCarCode1) + "', '" +
                        sqlText(sCarCode2) + "', '" +
                        sqlText(sCarCode3) + "', '" + // 제조사 , 브랜드 , 모델 첫자리 코드
                        sqlText(sCarCode4) + "', '" +
                        sqlText(sCarCode5) + "', '" +
                        sqlText(sCarCode6) + "', '" + //  등급, 옵션1, 옵션2 마지막글자 코드
                        sqlText(sCarFormCode1) + "', '" +
                        sqlText(sCarFormCode2) + "', '" +
                        sqlText(sCarFormCode3) + "', '" + //  구동계, 인테리어 계, 외장계 코드
                        sqlText(sCarColorCode) + "', '" +
                        sqlText(sCarFuelCode) + "', '" +
                        sqlText(sCarTransmissionCode) + "', '" + // 색상, 연료, 변속기
                        "" + "', '" +
                        sProductUserCode + "', '" +
                        sCarNum + "', '" +
                        sCarName + "', '" +
                        "0" + "', '" +
                        "" + "', '" +
                        "" + "', '" +
                        numFormating(main_CarRunning.getText().toString()) + "', '" + // sProductPrice  , 주행거리
                        "27" + "', '" +
                        sqlText(sCarImportType) + "', '" +
                        "1" + "', '" +
                        sqlText(main_Car17Num.getText().toString()) + "', '" + // 차대번호
                        "" + "', '" +
                        sqlText(sCarCC) + "', '" + // 배기량
                        sqlText(sCarProductCheckStartDate) + "', '" +
                        sqlText(sCarProductCheckEndDate) + "', '" +
                        "1" + "', '" +
                        sqlText(appClass.contract_DataList.get("FRST_REGIST_DE")) + "'";



                return Observable.just(cs.Procedure_Input01(sQueryLast));
            }
        });
    }

    ///Flowable/////////////////////////////////////////////////////////////////////////////
    private void doWebViewPrint() {
        // Loads an HTML page showing the saved contract image at full width in an offscreen
        // WebView, and starts the print job once the page has finished loading.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        WebView webView = new WebView(this);
        webView.setLayoutParams(layoutParams);

        // Returning false from shouldOverrideUrlLoading keeps any navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override                                // 해당 URL을 로드할 WebView를 사용자의 앱(당신의 앱)으로 할 것인지 제공하지 않을 것인지를 결정한다.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override                         // 해당 WebView가 구성되었을 때 호출된다.
            public void onPageFinished(WebView view, String url) {
                // The print job is created only after the page is loaded, otherwise the adapter
                // would print an empty page; the reference in mWebView can then be dropped.
                createWebPrintJob(view);
                mWebView = null;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(getApplicationContext())
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(Act4_MainContract.this)
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }
            // Popup window requests get a new child WebView handed back through the
            // WebViewTransport message.
            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                WebView newWebView = new WebView(Act4_MainContract.this);
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });

        try {
            String Images = sFilePath + "/" + sImgFileName;
            // The bitmap is decoded only to log its width. If the file is missing, decodeFile
            // returns null, getWidth throws, the catch below swallows it, and the page is never
            // loaded, so nothing prints.
            Bitmap bitmap = BitmapFactory.decodeFile(Images);
            Log.v("Image data-->", "" + bitmap);

            int imageWidth = bitmap.getWidth();
            Log.e("Width", "" + imageWidth);
            String filePath = "file://" + Images;
            String html = "<html>"
                    + "<head>"
                    + "<title></title>"
                    +"</head>"
                    + "<body>"
                    +"<img src="+filePath+" width=\"100%\">"
                    + "</body>"
                    + "</html>";
            Log.v("MIS", "" + html);
            webView.getSettings().setSupportZoom(true);
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);

        } catch (Exception e) {
            e.printStackTrace();
        }




        // Keeps the WebView referenced until onPageFinished clears the field.
        mWebView = webView;

    }


    /**
     * Asks the system print service to print the loaded WebView through its own
     * PrintDocumentAdapter with default attributes; the job is named after the app plus "
     * Document".
     */
    private void createWebPrintJob(WebView webView) {
        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

        // Get a print adapter instance
        String jobName = getString(R.string.app_name) + " Document";

        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);

        // Create a print job with name and adapter instance
        printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());

    }







    /**
     * nameList and codeList are read at the same index, so they must stay parallel. The picked
     * code is stored as sBankCode and later sent by setCarDataFlowable.
     */
    void bankDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(Act4_MainContract.this);
        dialog.setTitle("거래 은행을 선택하세요.");
        dialog.setItems(appClass.nameList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                main_BankName.setText(appClass.nameList[item].toString());
                appClass.contract_DataList.put("sBankCode", appClass.codeList[item].toString());
            }
        }).show();
    }

    ///Flowable Pasing/////////////////////////////////////////////////////////////////////////////
    private void CarDataPasing(ArrayList<HashMap<String, String>> DataList) {
        // Each row overwrites appClass.sCarCode, so the last row's sCarProductCode wins; an empty
        // list keeps the previous code.
        for (int i = 0; i < DataList.size(); i++) {
            HashMap<String, String> hmReUse = DataList.get(i);
            appClass.sCarCode = hmReUse.get("sCarProductCode");
        }

        HashMap<String, String> hmArray = new HashMap<>();
        hmArray.put("sContractNumber", "");

        // Replay chooses the re-registration contract procedure, otherwise the new one; both
        // replies come back tagged getContractNumber.
        if (appClass.replay) {  //재등록의 경우
            Log.d("zzzzRE", "replay");
            disposables.add(RxObservable.ExecuteObservable(setCarDataFlowable("ps_SetContractNoCode5Re"), hmArray, "getContractNumber", null,Act4_MainContract.this));
        } else {  // 신규 차량 등록의 경우
            Log.d("zzzzRE", "basic");
            disposables.add(RxObservable.ExecuteObservable(setCarDataFlowable("ps_SetContractNoCode5"), hmArray, "getContractNumber", null,Act4_MainContract.this));
        }
    }

    /**
     * Converts "Y년 M월 D일" to YYYYMMDD by splitting on "년 " and "월 ", removing "일" and left-padding
     * month and day: a month of 3 and day 5 become 03 and 05. Text without those markers,
     * including an empty field, throws ArrayIndexOutOfBoundsException.
     */
    private String dateFormating(String strdate) {
        String[] yy = strdate.split("년 ");
        String[] mm = yy[1].split("월 ");
        String dd = mm[1].replace("일", "");

        if (mm[0].length() < 2)
            mm[0] = "0" + mm[0];

        if (dd.length() < 2)
            dd = "0" + dd;

        String strAllDate = yy[0] + mm[0] + dd;
        return sqlText(strAllDate);
    }

    /**
     * Removes thousands separators so "1,500,000" becomes "1500000", then escapes quotes.
     */
    private String numFormating(String strnum) {
        String clearnum = strnum.replace(",", "");
        return sqlText(clearnum);
    }

    // 쿼리 문자열 리터럴에 넣을 값의 작은따옴표를 이스케이프한다
    private String sqlText(String value) {
        // Doubles each single quote, so a'b becomes a''b. A null input returns null, which string
        // concatenation writes as the text "null".
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Removes every character outside Hangul syllables U+AC00–U+D7A3, ASCII letters, digits and
     * whitespace.
     */
    public static String StringReplace(String str) {
        String match = "[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]";
        str = str.replaceAll(match, "");

        return str;
    }

    /**
     * Builds the contract-creation call from the form, the shared maps and intent extras, and runs
     * it when subscribed; the reply is tagged getContractNumber by CarDataPasing.
     */
    public Observable<String> setCarDataFlowable(String sQuery) {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();
                // A missing bank code is stored as "" so its argument is empty rather than the
                // text "null".
                if(appClass.contract_DataList.get("sBankCode") == null){
                    appClass.contract_DataList.put("sBankCode","");
                }
                String sBankUseName = appClass.contract_DataList.get("sBankUserName");
                String sContractSelleeType = sqlText(getIntent().getStringExtra("sContractSelleeType"));
                String sContractSelleePost = sqlText(getIntent().getStringExtra("sContractSelleePost"));
                String sContractPayType = sqlText(getIntent().getStringExtra("sContractPayType"));

                // Keeps the text after the first double space: "A  B" yields "B", and with more
                // double-space segments only the second is kept. Text ending in a double space
                // splits to one element, and index 1 then throws.
                if(main_StoreName.getText().toString().contains("  ")){     // 사업자 번호를 제외한 상호만 사용
                    String[]storeNum_Name = main_StoreName.getText().toString().split("  ");
                    stor_Name = storeNum_Name[1];
                }else{
                    stor_Name = main_StoreName.getText().toString();
                }
                // Arguments are positional in the order the procedure expects. Dates go through
                // dateFormating, amounts through numFormating, and phone and account numbers lose
                // their dashes.
                String sQueryLast = sQuery + " '', '" + // 계약번호
                        yyyy + "', '" +                 //계약연도
                        "" + "', '" +
                        sqlText(appClass.sUserCode) + "', '" + // 유저코드
                        sqlText(appClass.sCarCode) + "', '" + //차량코드
                        sContractSelleeType + "', '" +
                        sqlText(main_BuyerName.getText().toString()) + "', '" + // 매수인 이름
                        sqlText(main_BuyerTelnum.getText().toString().replace("-", "")) + "', '" +// 매수인 전화번호

                        sqlText(appClass.contract_DataList.get("sUserAddress")) + "', ' " +  //주소
                        sqlText(appClass.contract_DataList.get("sUserAddressSub")) + "', '" +  //주소 부가설명
                        sContractSelleePost + "', '" +
                        sqlText(main_SellerName.getText().toString()) + "', '" + // 매도인 이름
                        sqlText(main_SellerTelnum.getText().toString().replace("-", "")) + "', '" +// 매도인 전화번호
                        sqlText(appClass.contract_DataList.get("sSellerAddress")) + "', '" +  //주소
                        sqlText(appClass.contract_DataList.get("sSellerAddressDetail")) + "', '" +
                        "" + "', '" +
                        "" + "', '" +
                        "" + "', '" +

                        sqlText(stor_Name) + "', '" + // 자동차 상사 이름
                        sqlText(main_StoreCEO.getText().toString()) + "', '" + // 대표 이름
                        sqlText(main_StoreDealer.getText().toString()) + "', '" + // 딜러 이름
                        dateFormating(main_ContractDate.getText().toString()) + "', '" + // 계약일자
                        numFormating(main_GeyakMoney.getText().toString()) + "', '" + // 계약금
                        numFormating(main_JoongdoMoney.getText().toString()) + "', '" + // 중도금
                        numFormating(main_ZanMoney.getText().toString()) + "', '" + // 잔금

                        dateFormating(main_GeyakDate.getText().toString()) + "', '" + // 계약금일
                        dateFormating(main_JoongdoDate.getText().toString()) + "', '" + // 중도금일
                        dateFormating(main_ZanDate.getText().toString()) + "', '" + // 잔금일
                        numFormating(main_RegisterMoney.getText().toString()) + "', '" + // 등록비
                        numFormating(main_AgencySusuMoney.getText().toString()) + "', '" + // 대행수수료
                        numFormating(main_MemeSusuMoney.getText().toString()) + "', '" + // 매매수수료
                        numFormating(main_ManageMoney.getText().toString()) + "', '" + // 제비용

                        dateFormating(main_CarSendDate.getText().toString()) + "', '" + // 차량 출고 예상일 20180101

                        sqlText(appClass.contract_DataList.get("SEIZR_CO")) + "', '" + // 압류
                        sqlText(appClass.contract_DataList.get("MRTG_CO")) + "', '" + // 근저당
                        sqlText(sImgFileName) + "', '" + // 계약서 이미지 파일명
                        sContractPayType + "', '" + // 매수인 인증단위
                        sqlText(appClass.contract_DataList.get("sBankCode")) + "', '" + // 은행 코드

                        sqlText(main_BankName.getText().toString()) + "', '" + // 은행이름
                        sqlText(main_BankNum.getText().toString().replace("-", "")) + "', '" + // 계좌번호

                        "2" + "', '" +
                        numFormating(main_MemeMoney.getText().toString()) + "', '" + // 매매금
                        sqlText(main_Memo.getText().toString()) + "', '" + // 기타 참고 사항
                        sqlText(main_Car17Num.getText().toString()) + "', '" + //차대번호
                        sqlText(main_CarNum.getText().toString().replace(" ", "")) + "', '" + // 차량번호
                        sqlText(sBankUseName) + "', '" +
                        sqlText(sUserRegNum.replace("-", "")) + "', '" + // 매수인 주민번호
                        sqlText(sCarFullPaymentVatYN) + "', '" + // 부가세포함여부
                        numFormating(input_PaytoMoney.getText().toString()) + "', '" +
                        numFormating(input_PaytoCard.getText().toString()) + "', '" +
                        numFormating(input_PaytoRemit.getText().toString()) + "', '" +
                        numFormating(input_PaytoCar.getText().toString()) + "', '" +
                        sqlText(input_PaytoCarNum.getText().toString()) + "'";


                return Observable.just(cs.Procedure_Input01(sQueryLast));
            }
        });
    }


    ///Flowable string/////////////////////////////////////////////////////////////////////////////
    private void ContractNumberPasing(ArrayList<HashMap<String, String>> _DataList) {
        // Stores the last row's contract number in contract_DataList, shows it on the form, then
        // starts two calls: the presentation-date update and the contract-info send that continues
        // the chain.
        for (int i = 0; i < _DataList.size(); i++) {
            HashMap<String, String> hmReUse = _DataList.get(i);
            appClass.contract_DataList.put("sContractNumber", hmReUse.get("sContractNumber"));  //  계약서 번호
            Log.d("zzzzRE-1", hmReUse.get("sContractNumber"));
        }
        Log.d("zzzzRE-2", appClass.contract_DataList.get("sContractNumber"));
        String carNumberStr = "계약서 번호 : " + appClass.contract_DataList.get("sContractNumber");
        contractNum.setText(carNumberStr);

        // Tagged "-", which matches no branch in onBusEvent, so this reply does not affect the
        // chain.
        disposables.add(RxObservable.ExecuteObservable(setJesiDateChecker(), null, "-", null, this));
        disposables.add(RxObservable.JSONExecuteObservable(ContractInfo_Ecal_Send(appClass.contract_DataList.get("sContractNumber")), "ContractInfo_Ecal_Send", null,this));
    }

    /**
     * Deferred procedure call for the current car code; the reply is not acted on.
     */
    public Observable<String> setJesiDateChecker() {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();
                return Observable.just(cs.Procedure_Input01("ps_SetJesiChecker " + "'" + sqlText(appClass.sCarCode) + "'"));
            }
        });
    }

    /**
     * Sends the product information for the current car with the given import type; its reply,
     * tagged CarProductInfo_Send, triggers the screenshot.
     */
    public Observable<String> CarProductInfo_Send(String sCarInputType) {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();
                return Observable.just(cs.CarProductInfo_Send(appClass.sCarCode, sCarInputType, appClass.sUserCode, getPackageName()));
            }
        });
    }

    /**
     * Sends the contract number with the car and user codes and the fixed arguments "2" and
     * "POST"; the reply advances the chain to CarProductInfo_Send.
     */
    public Observable<String> ContractInfo_Ecal_Send(String sContractNumber) {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();
                return Observable.just(cs.ContractInfo_Ecal_Send(sContractNumber, appClass.sCarCode, "2", "POST", appClass.sUserCode, getPackageName()));
            }
        });
    }

    /**
     * Deferred send of the car code with the wondbuCode extra, run when subscribed.
     */
    public Observable<String> sendYeonhapFlowable() {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();
                return Observable.just(cs.CarWonbuDetail_Ku_Send(appClass.sCarCode, getIntent().getStringExtra("wondbuCode"), appClass.sUserCode, getPackageName()));
            }
        });
    }


    /**
     * Receives every reply posted on the bus. The tag picks the next step, and any exception shows
     * the network error and re-enables Complete.
     */
    @Subscribe
    public void onBusEvent(BusEvent data) {
        HashMap<String, ArrayList> hValue = data.object;
        String nextParsing = "";
        // The tag is the last key the key-set iterator yields; with a single key that key is the
        // tag.
        Set<String> keySet = hValue.keySet();
        Iterator<String> iter = keySet.iterator();
        while (iter.hasNext()) {
            nextParsing = iter.next();
        }
        ArrayList<HashMap<String, String>> sRtnValue = hValue.get(nextParsing);
        try {
            // get(0) throws for an empty or null reply list, which lands in the catch. A first row
            // whose "-1" entry is "-1" is ignored.
            if ("-1".equals(sRtnValue.get(0).get("-1"))) {

            } else if ("ERROR".equals(sRtnValue.get(0).get("STRING"))) {
                // An ERROR reply stops the chain here; re-enabling Complete lets the user confirm
                // again.
                messageBox(Act4_MainContract.this, "통신오류(CODE: 001)", "통신이 원활하지 않습니다.");
                main_Complete.setEnabled(true);
            } else if (sRtnValue.get(0).get("STRING") != null) {
                // Replies with a non-null STRING route by tag. getProductCode has no branch here;
                // it is handled only in the else branch below, where STRING is absent.
                if ("setReWrite".equals(nextParsing)) {
                } else if ("getContractNumber".equals(nextParsing)) {
                    Log.d("zzzz","testRe222");
                    ContractNumberPasing(sRtnValue);
                } else if ("ContractInfo_Ecal_Send".equals(nextParsing)) {
                    // Contract info was accepted, so product info is sent next, using the import
                    // type derived in takeSetInputData.
                    disposables.add(RxObservable.ExecuteObservable(CarProductInfo_Send(sCarImportType), "CarProductInfo_Send", this));
                } else if ("CarProductInfo_Send".equals(nextParsing)) {
                    if (contractDialog.isShowing()) {
                        contractDialog.dismiss();
                    }
                    Log.d("zzzzRE", "Shot!");
                    // The progress panel appears before the capture so upload progress from
                    // SendImageSize has somewhere to show.
                    ll_progressBar.setVisibility(View.VISIBLE);
                    txt_SNCheck_Progress.setText("잠시만 기다리십시오. 처리중입니다.");
                    // Captures printArea_All into sFilePath under sImgFileName with result code 1;
                    // OnScreenShotResult then starts the upload.
                    ScreenShot screenShot = new ScreenShot(Act4_MainContract.this, this, 1, sFilePath, sImgFileName);  // 전체화면 캡쳐
                    screenShot.takeScreenShot(printArea_All);
                    // Same 5-second fallback as completeContract: shows the cancel button if
                    // completion has not been reached.
                    new Handler().postDelayed( new Runnable() {
                        @Override
                        public void run() {
                            if (main_Complete_msg.getVisibility() != View.VISIBLE)
                                main_SNCheck_Disconnect.setVisibility(View.VISIBLE);
                        }
                    },5000);
                } else if ("setFinish".equals(nextParsing)) {
                    // Final step: hides the progress and cancel controls, replaces Complete with
                    // the completion message and reveals print, share, home, protect and
                    // check-page controls.
                    ll_progressBar.setVisibility(View.GONE);
                    main_SNCheck_Disconnect.setVisibility(View.GONE);
                    main_Complete.setVisibility(View.INVISIBLE);
                    main_Complete_msg.setVisibility(View.VISIBLE);
                    main_Print.setVisibility(View.VISIBLE);
                    main_Share.setVisibility(View.VISIBLE);
                    main_Cancel.setVisibility(View.VISIBLE);
                    main_protect.setVisibility(View.VISIBLE);
                    main_CheckPage.setVisibility(View.VISIBLE);
                    messageBox(Act4_MainContract.this,"성공","계약서 전송에 성공하였습니다.");

                }
            }  else{
                // Replies without a STRING field carry row data: contract numbers go to
                // ContractNumberPasing and product codes to CarDataPasing.
                if ("getContractNumber".equals(nextParsing)) {
                    Log.d("zzzz","testRe");
                    ContractNumberPasing(sRtnValue);
                } else if ("getProductCode".equals(nextParsing)) {
                    CarDataPasing(sRtnValue);
                }
            }

        }catch (Exception e) {
            // Any parsing error is reported like a network failure and re-enables Complete.
            e.printStackTrace();
            messageBox(Act4_MainContract.this, "통신오류(CODE: 001)", "통신이 원활하지 않습니다.");
            main_Complete.setEnabled(true);
        }

    }

    /**
     * Shows who already holds the car, using the last row's store, user and phone. The phone gets
     * a dash after 3 digits and another before the last 4, so 11 digits become 3-4-4 groups and 10
     * digits 3-3-4.
     */
    private void getCarExistDataPasing(ArrayList<HashMap<String, String>> dataList) {
        String[] gotUserCar = new String[3];
        for (int i = 0; i < dataList.size(); i++) {
            HashMap<String, String> hmReUse = dataList.get(i);
            gotUserCar[0] = hmReUse.get("sStoreName");
            gotUserCar[1] = hmReUse.get("sUserName");
            gotUserCar[2] = hmReUse.get("sUserTelnum");
        }

        if (contractDialog.isShowing()) {
            contractDialog.dismiss();
        }
        StringBuffer sb = new StringBuffer(gotUserCar[2]);
        sb.insert(3, '-');
        // The second index uses the original length; the first insert shifted the text by one, so
        // the dash lands before the final four digits.
        sb.insert(gotUserCar[2].length() - 3, '-');
        messageBox(Act4_MainContract.this, "이미 입고된 차량입니다.", "[" + gotUserCar[0] + "] " + gotUserCar[1] + "\n" + "tel. " + sb);
    }

    /**
     * Handles only RESULT_OK results; signature codes update their images and flags, and address
     * codes read their extra without further use.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        if (resultCode == RESULT_OK) {
            // The "sign" path is decoded for every OK result before the switch; only the signature
            // cases use the bitmap.
            Bitmap bitmap = BitmapFactory.decodeFile(data.getStringExtra("sign"));

            switch (requestCode) {
                case SELLER_ADDRESS:
                    String sPosNum = data.getStringExtra("ADDRESS");
                    break;

                case BUYER_ADDRESS:
                    String sPosNum2 = data.getStringExtra("ADDRESS");
                    break;

                case STORE_ADDRESS:
                    String sPosNum3 = data.getStringExtra("ADDRESS");
                    break;

                // Fills both seller images and sets isSellerSign, satisfying the first signature
                // gate of the Complete button.
                case SELLER_SIGN: // 매도인 사인
                    main_sellerSign.setImageBitmap(bitmap);
                    main_sellerSign.setBackground(null);
                    main_sellerSign2.setImageBitmap(bitmap);
                    isSellerSign = true;
                    break;

                // Fills all three buyer images and sets isBuyerSign, satisfying the second
                // signature gate.
                case BUYER_SIGN:
                    main_buyerSign.setImageBitmap(bitmap);
                    main_buyerSign.setBackground(null);
                    main_buyerSign2.setImageBitmap(bitmap);
                    main_buyerSign3.setImageBitmap(bitmap);
                    isBuyerSign = true; // 매수인 사인
                    break;
            }
        }
    }

    /**
     * Called by SendImage during the upload. It moves the counts to the UI thread as a what 0
     * message for uploadHandler.
     */
    @Override
    public void SendImageSize(final long iMax, final long iCurrent) {
        Log.i("test", "SendImageSize iMax = " + iMax + " iCurrent = " + iCurrent);
        new Thread(new Runnable() {
            public void run() {
                // The max is set from the worker thread, while the progress value and text go
                // through the UI thread.
                progressBar.setMax((int) iMax);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 0;
                        // Counts are cast from long to int, so values above Integer.MAX_VALUE
                        // wrap.
                        msg.arg1 = (int) iCurrent;
                        msg.arg2 = (int) iMax;
                        uploadHandler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    /**
     * Deferred deletion of the given product code through Procedure_Execute01; used by the cancel
     * button with the current car code.
     */
    public Observable<String> sCarDeleteFlowable(String sProductCode) {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();
                return Observable.just(cs.Procedure_Execute01("ps_SetCarDelete" + " '" + sqlText(sProductCode) + "'"));
            }
        });
    }
    /**
     * Before completion is confirmed, back behaves normally. After confirmation, back asks before
     * returning to Act0_QRLogin.
     */
    @Override
    public void onBackPressed() {
        if( sImgFileName.equals("")){
            super.onBackPressed();
        }else{
            new AlertDialog.Builder(this)
                    .setTitle("완료")
                    .setMessage("첫 화면으로 돌아갑니다.")
                    .setCancelable(true)
                    .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Same reset as main_Cancel: clears the shared codes, replay flag and all
                    // three data maps after starting the login screen.
                    startActivity(new Intent(Act4_MainContract.this, Act0_QRLogin.class));
                    appClass.sUserCode = "";
                    appClass.sCarNum = "";
                    appClass.replay = false;
                    appClass.sCarCode = "";

                    appClass.contract_DataList.clear();
                    appClass.qrDealerInfoList.clear();
                    appClass.contract_NewDataList.clear();                }
                }).show();
        }
    }
}
