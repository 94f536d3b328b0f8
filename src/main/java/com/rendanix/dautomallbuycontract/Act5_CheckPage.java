/*
 * Shows a confirmation form filled from the launching intent's extras and collects the buyer's
 * signature. It then captures the form area as a PNG, uploads it, and records it through a
 * stored-procedure query, after which the saved image can be printed. The upload runs through
 * completeCheckPage, screenShotStart, the OnScreenShotResult callback, the image Observable and
 * onBusEvent. onBusEvent handles the "setImageData" result first and then chains the
 * "setCheckImageData" query, whose success swaps the upload button for the print button. Progress
 * updates and cancellation both reach uploadHandler as messages with what 0 and 1, and the
 * disposables composite holds both running requests so one cancel stops whichever is active.
 */
package com.rendanix.dautomallbuycontract;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.rendanix.dautomallbuycontract.inf.Inf_ImageSendProgress;
import com.rendanix.dautomallbuycontract.inf.Inf_ScreenShot;
import com.rendanix.dautomallbuycontract.util.AppClass;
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
 * Besides implementing the callback interfaces, SendImageSize is also handed to SendImage as a
 * method reference so upload byte counts come back here.
 */
public class Act5_CheckPage extends BaseActivity implements Inf_ScreenShot, Inf_ImageSendProgress {
    AppClass appClass;

    // 화면에서 지우면 안되는 글로벌 변수
    ImageButton check_upload, check_Print;
    /**
     * The layout that screenShotStart captures into the PNG that is uploaded and later printed.
     */
    RelativeLayout printArea_check;
    ProgressDialog dialog;
    EditText check_BuyerRegNum, check_StoreTel, check_StoreAddress, check_BuyerAddress;
    EditText check_tax1, check_tax2, check_tax3, check_tax4;
    LinearLayout ll_progressBar;
    ProgressBar progressBar;

    /**
     * Cancel button for a running upload; it is only made visible 5 seconds after an upload or
     * capture starts, and hidden again on a result or cancel.
     */
    Button check_SNCheck_Disconnect2;
    TextView txt_SNCheck_Progress;

    // 계약서 html이미지 생성시 필요한 변수
    Boolean isCheck_BuyerSign = false;
    /**
     * Set from every capture result, including failed ones; read by doWebViewPrint to find the
     * image and by the contract update query as the file-name argument.
     */
    String sImageFileName = "";

    //--- 서명창 requestCode ---
    public static final int Ch_BUYER_SIGN = 8002;   // 매수자 서명
    //--- 서명창 서명이미지 ImageView ---
    ImageView check_BuyerSign;

    /**
     * Holds the print WebView from the end of doWebViewPrint until its page finishes loading, when
     * it is set back to null.
     */
    private WebView mWebView;

    /**
     * Only the date and the buyer fields come from the intent; the tax, store address and store
     * phone fields are left for the user to fill in before upload.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act5_checkpage);
        appClass = (AppClass) getApplication();

        // 객체선언
        check_BuyerSign = findViewById(R.id.check_BuyerSign);
        printArea_check = findViewById(R.id.printArea_check);
        check_upload = findViewById(R.id.check_upload);
        check_Print = findViewById(R.id.check_Print);

        progressBar = findViewById(R.id.progressBar_Act5);
        ll_progressBar = findViewById(R.id.ll_progressBar_Act5);

        check_SNCheck_Disconnect2 = findViewById(R.id.check_SNCheck_Disconnect2);

        txt_SNCheck_Progress = findViewById(R.id.txt_SNCheck_Progress_Act5);

        EditText check_CarNum = findViewById(R.id.check_CarNum);
        EditText check_CarRegNum = findViewById(R.id.check_CarRegNum);
        EditText check_BuyerName = findViewById(R.id.check_BuyerName);
        EditText check_BuyerName2 = findViewById(R.id.check_BuyerName2);
        check_StoreTel = findViewById(R.id.check_StoreTel);
        EditText check_CarName = findViewById(R.id.check_CarName);
        EditText check_CarKind = findViewById(R.id.check_CarKind);
        check_BuyerRegNum = findViewById(R.id.check_BuyerRegNum);
        EditText check_BuyerTel = findViewById(R.id.check_BuyerTel);
        check_BuyerAddress = findViewById(R.id.check_BuyerAddress);
        check_StoreAddress = findViewById(R.id.check_StoreAddress);
        check_tax1 = findViewById(R.id.check_tax1);
        check_tax2 = findViewById(R.id.check_tax2);
        check_tax3 = findViewById(R.id.check_tax3);
        check_tax4 = findViewById(R.id.check_tax4);

        TextView check_date = findViewById(R.id.check_date);

        // 입력값 보기
        check_CarNum.setText(getIntent().getStringExtra("page_CarNum"));
        check_CarRegNum.setText(getIntent().getStringExtra("page_CarRegNum"));
        check_BuyerName.setText(getIntent().getStringExtra("page_BuyerName"));
        // The same page_BuyerName extra feeds both name fields, so the two always start identical.
        check_BuyerName2.setText(getIntent().getStringExtra("page_BuyerName"));
        check_CarName.setText(getIntent().getStringExtra("page_CarName"));
        check_CarKind.setText(getIntent().getStringExtra("page_CarKind"));
        check_BuyerRegNum.setText(getIntent().getStringExtra("page_BuyerRegNum"));
        check_BuyerTel.setText(getIntent().getStringExtra("page_BuyeTel"));
        check_BuyerAddress.setText(getIntent().getStringExtra("page_BuyerAddress"));

        String page_date = getIntent().getStringExtra("page_Today");
        String page_date2 = replaceText(page_date, " ", "    ");
        // The converted date is padded with ten spaces on each side before display.
        check_date.setText("          " + page_date2 +"          ");


        // This is the only place a what=1 message is sent, so the cancel path in uploadHandler
        // runs only from this button.
        check_SNCheck_Disconnect2.setOnClickListener ( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 1;
                uploadHandler.sendMessage(msg);
            }
        });
    }


    /**
     * Created as a field during activity construction, so it is bound to the main thread's looper
     * and its handleMessage may touch views directly.
     */
    Handler uploadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Log.i("test","handleMessage iMax = " );
            if(msg.what == 0) {
                Log.i("test", "SendImageSize iMax = " + " iCurrent22222222222 = " + msg.arg1);
                // arg1 is the bytes sent so far and arg2 the total, so 2048 of 10240 shows
                // "2048/10240"; the bar's maximum was already set in SendImageSize.
                progressBar.setProgress(msg.arg1);
                txt_SNCheck_Progress.setText(String.valueOf(msg.arg1) + "/" + String.valueOf(msg.arg2));
            }else if(msg.what == 1) {
                // Disposing stops whichever of the image upload or the contract update is
                // subscribed at the moment, so its result never reaches onBusEvent.
                disposables.dispose();
                disposables.clear();

                new Handler().postDelayed(new Runnable() {

                    @Override

                    public void run() {
                        // Once disposed, a CompositeDisposable disposes anything added to it
                        // later, so it is replaced here. Without this, the next upload's
                        // subscription in OnScreenShotResult would be cancelled as soon as it was
                        // added.
                        if(disposables.isDisposed()){
                            disposables = new CompositeDisposable();
                        }
                        Log.i("test", "handler  what 11111=========================");
                        ll_progressBar.setVisibility(View.GONE);
                        check_SNCheck_Disconnect2.setVisibility(View.GONE);
                    }
                }, 500);
                // The message and re-enabling the upload button happen at once, while hiding the
                // progress area waits for the delayed runnable 500 ms later.
                messageBox(Act5_CheckPage.this, "취소", "취소되었습니다. 다시 시도해주세요.");
                check_upload.setEnabled(true);
            }
        }
    };

    /**
     * Only a RESULT_OK return is handled, and data is used without a null check; any other result
     * leaves the signature unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // The "sign" extra is read as a file path and decoded into the signature bitmap.
        if(resultCode == RESULT_OK) {
            Bitmap bitmap2 = BitmapFactory.decodeFile(data.getStringExtra("sign"));
            if(requestCode == Ch_BUYER_SIGN) {
                check_BuyerSign.setImageBitmap(bitmap2);
                check_BuyerSign.setBackground(null);
                // This flag is the only signature check made before upload, and nothing in this
                // class ever sets it back to false.
                isCheck_BuyerSign = true;
            }

        }
    }

    /**
     * Dispatches every button on the page by view id; ids not listed fall through and do nothing.
     */
    public void btn_CheckPage(View v) {
        switch (v.getId()) {
            case R.id.check_next :
                String msg = "확인서를 작성하지 않고 종료합니다.";
                // The upload button is set to GONE only after a successful "setCheckImageData"
                // result, so the message tells the user whether the form was already sent.
                if(check_upload.getVisibility() == View.GONE) {
                    msg = "첫 화면으로 돌아갑니다.";
                }

                new AlertDialog.Builder(Act5_CheckPage.this)
                        .setTitle("완료")
                        .setMessage(msg)
                        .setCancelable(true)
                        .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 취소시 호출
                            }
                        })
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The login screen is started first and then the shared session
                                // values and lists in appClass are emptied, so the next customer
                                // starts with no car, user or contract data.
                                startActivity(new Intent(Act5_CheckPage.this, Act0_QRLogin.class));

                                appClass.sUserCode = "";
                                appClass.sCarNum = "";
                                appClass.sCarCode = "";
                                appClass.contract_DataList.clear();
                                appClass.qrDealerInfoList.clear();
                                appClass.contract_NewDataList.clear();
                            }
                        })
                        .show();
                break;





            case R.id.check_BuyerSign : // 매수자서명
                // PopUp - Act5_CheckPage -> 서명 안드로이드
                Intent intent = new Intent(this, Pop_Sign.class);
                // The signature popup reports back through onActivityResult with this request
                // code.
                startActivityForResult(intent, Ch_BUYER_SIGN);
                break;

            case R.id.check_Print :
                doWebViewPrint();

                break;

            case R.id.check_upload :
                // The error shows only when all four tax fields have fewer than three characters;
                // for example "123" in check_tax1 with the other three empty passes this check.
                if(check_tax1.getText().toString().length() < 3 &&  check_tax2.getText().toString().length() < 3&&  check_tax3.getText().toString().length() < 3&&  check_tax4.getText().toString().length() < 3) {
                    new AlertDialog.Builder(Act5_CheckPage.this)
                            .setTitle("입력 오류")
                            .setMessage("해당 사업자 등록번호를 기재해주세요.")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                // 확인 버튼
                                }
                            })
                            .setCancelable(false)
                            .show();

                }else if(isCheck_BuyerSign) {
                    // Reached only when at least one tax field is long enough and a signature was
                    // returned.
                    completeCheckPage();

                }else {
                    new AlertDialog.Builder(Act5_CheckPage.this)
                            .setTitle("서명 요구")
                            .setMessage("서명해주세요.")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // 확인 버튼
                                }
                            })
                            .setCancelable(false)
                            .show();
                }

                break;
        }
    }

    /**
     * Prepares the screen and then starts the capture on a delay; the upload button stays disabled
     * until a failure or cancel re-enables it, and after success it is hidden instead.
     */
    void completeCheckPage() {
        ll_progressBar.setVisibility(View.VISIBLE);
        txt_SNCheck_Progress.setText("잠시만 기다리십시오. 이미지 저장중입니다.");

        // Focus is cleared from the editable fields so they are not drawn in a focused state when
        // the form is captured.
        check_tax1.clearFocus();
        check_tax2.clearFocus();
        check_tax3.clearFocus();
        check_tax4.clearFocus();
        check_StoreAddress.clearFocus();
        check_StoreTel.clearFocus();
        check_upload.setEnabled(false);

        // The 500 ms delay lets the progress area and focus changes be laid out before
        // printArea_check is captured.
        new Handler().postDelayed(new Runnable() {

            @Override

            public void run() {
                // 이미지 캡쳐 시작
                screenShotStart();
            }
        }, 500);

        // The cancel button appears only after 5 seconds, so a short upload finishes without it
        // being offered.
        new Handler().postDelayed(new Runnable() {

            @Override

            public void run() {
                check_SNCheck_Disconnect2.setVisibility(View.VISIBLE);
            }
        }, 5000);
    }

    /**
     * Prints the last captured form image by wrapping it in a one-image HTML page and handing the
     * loaded WebView to the print framework.
     */
    private void doWebViewPrint() {
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        WebView webView = new WebView(this);
        webView.setLayoutParams(layoutParams2);

        // Keep a reference to WebView object
        // until you pass the PrintDocumentAdapter
        // to the PrintManager
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load any navigated URL itself instead of
                // passing it to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("test", "page finished loading " + url);
                // Printing starts only once the page, including the image, has loaded; the held
                // reference is dropped right after the job is created.
                createWebPrintJob(view);
                mWebView = null;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true marks the alert as handled, so the page waits until OK confirms
                // the JsResult.
                new AlertDialog.Builder(getApplicationContext())
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                }).setCancelable(false).create().show();

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Both buttons finish the JsResult, and the dialog cannot be dismissed any other
                // way, so the page always gets an answer.
                new AlertDialog.Builder(Act5_CheckPage.this)
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }

            // The new child WebView is added inside the current one and returned to the caller
            // through the WebViewTransport in resultMsg; sendToTarget completes the window
            // request.
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, android.os.Message resultMsg) {
                WebView newWebView = new WebView(Act5_CheckPage.this);
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });

        try {
            // The path is sFilePath plus the file name stored by the last OnScreenShotResult call.
            String filePath = sFilePath + "/" + sImageFileName;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            Log.v("Image data-->",""+bitmap);

            // The bitmap is decoded only to log its width; the page itself refers to the image
            // through a file URL.
            int imageWidth = bitmap.getWidth();
            Log.e("Width", "" + imageWidth);

            String filePath1 = "file://"+ filePath;

            // Generate an HTML document on the fly:
            String htmlDocument = "<html>"
                    +"<head><title></title></head>"
                    +"<body>" +
                    "<img src="+filePath1+" width=\"100%\">"
                    +"</body></html>";
            Log.v("MIS", "" + htmlDocument);

            webView.getSettings().setSupportZoom(true);
            // The img tag's 100% width scales the image to the page width, and a null base URL is
            // used for the generated HTML.
            webView.loadDataWithBaseURL(null, htmlDocument, "text/html", "utf-8", null);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Assigned after loading has started; onPageFinished later clears it.
        mWebView = webView;
    }

    /**
     * Builds a print job from the WebView's own print adapter with default print attributes.
     */
    private void createWebPrintJob(WebView webView) {

        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) this
                .getSystemService(Context.PRINT_SERVICE);

        // The job is named after the app, for example "<app name> Document".
        String jobName = getString(R.string.app_name) + " Document";

        // Get a print adapter instance
        PrintDocumentAdapter printAdapter =
                webView.createPrintDocumentAdapter(jobName);

        // Create a print job with name and adapter instance
        printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());

    }

    //캡처시작
    void screenShotStart() {

        // Builds a unique PNG name and hands printArea_check to ScreenShot; the outcome comes back
        // through OnScreenShotResult.
        TimeZone tz;

        tz = TimeZone.getTimeZone("Asia/Seoul");
        Locale currentLocale = new Locale("KOREAN", "KOREA");
        Date m_strTime = new Date();
        SimpleDateFormat dFormat = new SimpleDateFormat("yyyyMMdd", currentLocale);
        SimpleDateFormat dFormat1 = new SimpleDateFormat("HHmmss", currentLocale);
        dFormat.setTimeZone(tz);
        // Only the date format is given the Asia/Seoul zone.
        String m_Date = dFormat.format(m_strTime); //날짜만 표시
        String m_Time = dFormat1.format(m_strTime); //시간을 표시

        Random generator = new Random();
        // nextInt(89999999) returns 0 to 89999998, so adding 10000000 gives 10000000 to 99999998,
        // which is always eight digits.
        int iRegRandom1 = generator.nextInt(89999999) + 10000000;
        // The name is six time digits, eight date digits, an underscore and the random number, for
        // example time 143005 and random 12345678 give "143005" + date + "_12345678.png".
        String sImgFileName = m_Time+m_Date + "_" + String.valueOf(iRegRandom1) + ".png";

        ScreenShot screenShot = new ScreenShot(Act5_CheckPage.this, this, 1, sFilePath, sImgFileName);
        screenShot.takeScreenShot(printArea_check);
    }
    /**
     * iResult 1 starts the upload and -1 reports failure; any other value only stores the file
     * name.
     */
    public void OnScreenShotResult(int iResult, String sFileName) {
        Log.i("test", "iResult = " + String.valueOf(iResult) + "  sFileName = " + sFileName);
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Stored before the result is checked, so even a failed capture replaces the previous
        // name.
        sImageFileName = sFileName;

        if(iResult == 1) {
            ll_progressBar.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {

                @Override

                public void run() {
                    check_SNCheck_Disconnect2.setVisibility(View.VISIBLE);

                }
            }, 5000);

            // The subscription is kept in disposables so the cancel button can stop it, and its
            // result arrives in onBusEvent under the "setImageData" key.
            disposables.add(RxObservable.ExecuteObservableImage(setImageDataFlowable(sFileName, appClass.sCarCode), "setImageData", Act5_CheckPage.this));

        }else if(iResult == -1) {
            messageBox(Act5_CheckPage.this, "실패", "실패하였습니다.\n다시 시도해주세요.");
            check_upload.setEnabled(true);
        }
    }

    /**
     * defer postpones SendData until subscription, so the upload runs when RxObservable subscribes
     * rather than when this method is called.
     */
    private Observable<String> setImageDataFlowable(String sFileName, String sCarProductCode){

        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            public ObservableSource<? extends String> call() throws Exception {

                SendImage sendImage = new SendImage(Act5_CheckPage.this::SendImageSize);

                List<Observable<String>> observableList = new ArrayList<>();
                // SendData is called inside call(), so just() wraps its finished return value
                // rather than running the upload lazily.
                Observable<String> ObsendImage1 = Observable.just(sendImage.SendData(sFilePath, sFileName, sCarProductCode));

                observableList.add(ObsendImage1);

                // Merging a one-element list emits the same single value as ObsendImage1 alone.
                return Observable.merge(observableList);
            }
        });

    }

    /**
     * Receives the total and sent byte counts from SendImage and forwards them to uploadHandler as
     * a what=0 message on the UI thread.
     */
    public void SendImageSize(long iMax, long iCurrent) {
        Log.i("test", "SendImageSize iMax = " + iMax + " iCurrent = " +  iCurrent);
        new Thread(new Runnable(){
            @Override
            public void run(){
                progressBar.setMax( (int)iMax);
                runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        Message msg = new Message();
                        msg.what = 0;
                        // Both longs are cast to int, which keeps only their low 32 bits, so
                        // counts above Integer.MAX_VALUE would wrap.
                        msg.arg1 = (int)iCurrent;
                        msg.arg2 = (int)iMax;
                        uploadHandler.sendMessage(msg);
                    }
                });

            }
        }).start();

    }

    /*-----------------------------bitmap 생성---------------------------*/
    public static Bitmap screenshot2(View v) {
        // Measuring with UNSPECIFIED on both axes lets the view take its full natural size, even
        // if that is larger than the screen.
        v.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        // The bitmap size is the measured size, so the whole view is captured at one bitmap pixel
        // per view pixel in ARGB_8888.
        Bitmap image = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        Paint paint = new Paint();
        int iHeight = image.getHeight();
        canvas.drawBitmap(image, 0, iHeight, paint);
        // The view draws itself onto the canvas backed by image, which is what fills the returned
        // bitmap.
        v.draw(canvas);
        return image;
    }

    // 문자열 리터럴 안의 작은따옴표를 이스케이프
    private static String escapeSql(String value) {
        // Doubles each single quote so a value cannot end its quoted literal early, for example
        // O'Neil becomes O''Neil; null is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds the contract update query from the form fields and the stored image name and runs it
     * through ConnSoap when subscribed.
     */
    public Observable<String> setCheckImageDataFlowable(){

        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            public ObservableSource<? extends String> call() throws Exception {

                ConnSoap cs = new ConnSoap();
                String SellerRegNum = check_BuyerRegNum.getText().toString();
                // Hyphens are removed from the registration number, so "123-45-67890" is sent as
                // "1234567890".
                if(SellerRegNum.contains("-")) {
                    SellerRegNum = check_BuyerRegNum.getText().toString().replace("-", "");
                }
                // Eleven quoted arguments are sent in this order: contract number, yyyy, image
                // file name, the four tax fields, registration number, buyer address, store phone
                // and store address.
                String sQuery = "ps_SetContract_Update1 '" + escapeSql(String.valueOf(appClass.contract_DataList.get("sContractNumber")))+ "','" + escapeSql(String.valueOf(yyyy))
                        + "','" + escapeSql(sImageFileName) + "','" + escapeSql(check_tax1.getText().toString()) + "','" + escapeSql(check_tax2.getText().toString())
                        + "','"+ escapeSql(check_tax3.getText().toString()) + "','" + escapeSql(check_tax4.getText().toString()) + "','"
                        + escapeSql(SellerRegNum) + "','"
                        + escapeSql(check_BuyerAddress.getText().toString()) + "','" + escapeSql(check_StoreTel.getText().toString())
                        + "','" + escapeSql(check_StoreAddress.getText().toString()) + "'" ;

                // The procedure result is returned as a single emitted string, which arrives in
                // onBusEvent under the "setCheckImageData" key.
                return Observable.just(cs.Procedure_Execute01(sQuery));
            }
        });
    }

    /**
     * Handles the results of both requests posted on the Otto bus and decides from the map key
     * which step finished.
     */
    @Subscribe
    public void onBusEvent(final BusEvent event) {
        Log.i("test", "=========================processData===============================");
        HashMap<String, ArrayList> hValue = event.object;

        String nextParsing = "";

        Set<String> keySet = hValue.keySet();
        Iterator<String> iter = keySet.iterator();

        // The loop leaves nextParsing as the last key in iteration order, so with a single entry
        // that entry's key is the one handled.
        while( iter.hasNext() ) {
            nextParsing = iter.next();
        }

        ArrayList<HashMap<String, String>> sRtnValue;

        sRtnValue = hValue.get(nextParsing);

        try{
            // A "-1" value under the "-1" key makes the handler do nothing, so the progress area
            // and buttons stay as they are.
            if("-1".equals(sRtnValue.get(0).get("-1"))){

            }else{
                // An "ERROR" string from either request re-enables upload but leaves the progress
                // area in place.
                if("ERROR".equals(sRtnValue.get(0).get("STRING"))){
                    messageBox(Act5_CheckPage.this, "통신오류(CODE: 001)", "통신이 원활하지 않습니다.");
                    check_upload.setEnabled(true);
                }else{
                    if(sRtnValue.get(0).get("STRING")!=null){
                        if("setImageData".equals(nextParsing)){
                            // The progress area and cancel button are hidden before the second
                            // request starts, so the contract update runs without a visible
                            // progress bar.
                            ll_progressBar.setVisibility(View.GONE);
                            check_SNCheck_Disconnect2.setVisibility(View.GONE);

                            // Only the string "0" counts as a successful image upload and chains
                            // the contract update query.
                            if("0".equals(sRtnValue.get(0).get("STRING"))) {
                                disposables.add(RxObservable.ExecuteObservable(setCheckImageDataFlowable(), null, "setCheckImageData", null, this));
                            }else{
                                check_upload.setEnabled(true);
                                messageBox(Act5_CheckPage.this, "실패", "잠시 후 다시 시도해 주세요.");
                            }
                        }else if("setCheckImageData".equals(nextParsing)){
                            // Only the exact string "<rtn>YES</rtn>" counts as success; it hides
                            // the upload button, which also changes the check_next message.
                            if("<rtn>YES</rtn>".equals(sRtnValue.get(0).get("STRING"))){
                                if(dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                check_Print.setVisibility(View.VISIBLE);
                                check_upload.setVisibility(View.GONE);
                                messageBox(Act5_CheckPage.this, "성공", "확인서 전송에 성공하였습니다.");
                            }else{
                                check_upload.setEnabled(true);
                                messageBox(Act5_CheckPage.this, "실패", "전송 실패하였습니다.\n다시 시도해 주십시오.");
                            }
                        }
                    }
                }
            }
        }catch(Exception ex){
            // Any exception while reading the result, for example from an empty list, is only
            // printed and no message is shown.
            ex.printStackTrace();
        }

    }
}
