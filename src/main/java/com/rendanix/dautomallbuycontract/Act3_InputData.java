/*
 * Collects every field of a used-car sale contract, checks the minimum input, stores it in the
 * shared appClass.contract_DataList map and opens Act4_MainContract. onCreate binds the views and
 * their listeners, starts loading the bank list, then calls inputData to prefill the car, store
 * and buyer fields from that same map. Edits to the three instalment amounts flow through moneyHap
 * into the sale total, and the total and payout fields flow through moneyResult into the
 * remittance amount. Server replies come back through the Otto bus to onBusEvent, tagged either
 * "getBankData" (bank list) or "BankUserCheck" (account holder lookup).
 */
package com.rendanix.dautomallbuycontract;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.otto.Subscribe;
import com.rendanix.dautomallbuycontract.util.BusEvent;
import com.rendanix.dautomallbuycontract.util.ConnSoap;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;

// - 계약서 작성
public class Act3_InputData extends BaseActivity{
    /**
     * The scroll container that focusEdit scrolls so that a rejected field comes into view.
     */
    ScrollView input_Scroll;
    CheckBox input_check_solo, input_check_company, input_check_money, input_check_card;
    CheckBox input_Vat;

    EditText input_SellerName;
    EditText input_SellerTelnum;
    TextView input_SellerAddress;
    EditText input_SellerAddressDetail;
    EditText input_BuyerName;
    EditText input_BuyerTelnum;
    TextView input_BuyerAddress;
    EditText input_BuyerAddressDetail;
    EditText input_StoreName;
    EditText input_StoreDealer;
    TextView input_StoreAddress;
    EditText input_StoreAddressDetail;
    EditText input_StoreTelnum;
    EditText input_StoreCEO;
    EditText input_CarNum;
    EditText input_CarName;
    EditText input_CarType;
    EditText input_Car17Num;
    EditText input_CarRunning;
    TextView input_GeyakDate;
    EditText input_GeyakMoney;
    TextView input_JoongdoDate;
    EditText input_JoongdoMoney;
    TextView input_ZanDate;
    EditText input_ZanMoney;
    EditText input_MemeMoney;
    EditText input_RegisterMoney;
    EditText input_AgencySusuMoney;
    EditText input_MemeSusuMoney;
    EditText input_ManageMoney;
    EditText input_PaytoMoney;
    EditText input_PaytoCarNum;
    EditText input_PaytoCar;
    EditText input_PaytoCard;
    EditText input_PaytoRemit;
    EditText input_Seizr;
    TextView input_SendCarDate;
    EditText input_Memo;
    TextView input_BankUserName;
    EditText input_BankNum;
    ImageButton input_BankUserNameCheck;
    TextView input_BankName;
    EditText input_UseRegNum;

    /**
     * Tells datePick which date field to fill: 0 means none, 1 send-car date, 2 contract-deposit
     * date, 3 interim date, 4 balance date. btn_InputActivity sets it just before it opens the
     * picker.
     */
    int dateButtonSelect = 0;

    /**
     * Read from the launching intent and passed on unchanged to Act4_MainContract as
     * "CarHistoryOpen".
     */
    boolean isCarHisOpen = false;
    /**
     * The contract date text built in onCreate; it is also the starting value of all four date
     * fields and is saved as "sNowDate".
     */
    String nowDate = "";

    String sUserName = "";
    /**
     * The launching intent's "sUserTelnum" extra replaces this starting value in onCreate.
     */
    String sUserTelnum = "010-";
    String sUserRegNum = "";

    /**
     * Seller type code sent to the next screen: "1" when the individual box was last checked, "2"
     * when the company box was last checked.
     */
    String sContractSelleeType = "1";
    /**
     * Payment type code sent to the next screen: "1" for the money box, "2" for the card box.
     */
    String sContractPayType = "1";
    /**
     * Postal code of the seller address; only the SELLER_ADDRESS popup result fills it, so it
     * stays empty until the seller address is picked.
     */
    String sContractSelleePost = "";
    /**
     * "Y" or "N", following the VAT checkbox; it starts as "Y" and changes only when the checkbox
     * state changes.
     */
    String sCarFullPaymentVatYN = "Y";

    /**
     * The content value of the bank chosen in bankDialog, sent with the account-holder lookup; it
     * stays empty until a bank is picked.
     */
    String checkBankContent = "";

    //BankList
    ArrayList<String> bankNameList;
    /**
     * bankNameList, bankCodeList and bankContentList are parallel: CarBankPasing appends one entry
     * to each of the three for every row, so one index names the same bank in all three.
     */
    ArrayList<String> bankCodeList;
    ArrayList<String> bankContentList;

    /**
     * Builds the screen in a fixed order: it reads the extras, sets the dates, wires the
     * checkboxes and text fields, starts the bank list request, and finally prefills the form from
     * contract_DataList. The extras bundle and the "sUserRegNum" and "sUserTelnum" strings must be
     * present, because methods are called on them without null checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act3_input);
        input_Scroll = findViewById(R.id.input_Scroll);
        Intent intent = getIntent();
        // A missing "CarHistoryOpen" extra reads as false, because getBoolean falls back to false.
        isCarHisOpen = intent.getExtras().getBoolean("CarHistoryOpen");
        sUserName = intent.getExtras().getString("sUserName");
        sUserTelnum = intent.getExtras().getString("sUserTelnum");
        sUserRegNum = intent.getExtras().getString("sUserRegNum");

        // mm is a zero-based month index (it is also the month passed to the DatePickerDialog), so
        // 1 is added for display; index 0 prints as "1월".
        nowDate = yyyy + "년 " + (mm + 1) + "월 " + dd + "일";
        TextView input_ContractDate = findViewById(R.id.input_ContractDate);
        input_ContractDate.setText(nowDate);

        input_check_solo = findViewById(R.id.input_check_solo);
        input_check_company = findViewById(R.id.input_check_company);

        input_check_money = findViewById(R.id.input_check_money);
        input_check_card = findViewById(R.id.input_check_card);

        input_Vat = findViewById(R.id.input_Vat);

        input_BankUserNameCheck = findViewById(R.id.input_BankUserNameCheck);

        // Keeps sCarFullPaymentVatYN in step with the VAT checkbox on every change, whether it is
        // checked or unchecked.
        input_Vat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(
        ) {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    sCarFullPaymentVatYN = "Y";
                } else {
                    sCarFullPaymentVatYN = "N";
                }
            }
        });

        // The individual and company boxes act as a pair: checking one unchecks the other.
        // Unchecking a box does nothing else, so both boxes can end up unchecked while
        // sContractSelleeType keeps its last value.
        input_check_solo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(
        ) {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sContractSelleeType = "1";
                    input_check_company.setChecked(false);
                }
            }
        });
        // This is the mirror of the individual box. The setChecked(false) it triggers fires the
        // other listener with isChecked false, which does nothing, so the two listeners never
        // loop.
        input_check_company.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(
        ) {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sContractSelleeType = "2";
                    input_check_solo.setChecked(false);
                }
            }
        });

        // The money and card boxes use the same exclusive pattern for sContractPayType.
        input_check_money.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(
        ) {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sContractPayType = "1";
                    input_check_card.setChecked(false);
                }
            }
        });

        input_check_card.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(
        ) {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sContractPayType = "2";
                    input_check_money.setChecked(false);
                }
            }
        });

        // Before the lookup, a bank name must be at least 2 characters and the account number at
        // least 3 characters; otherwise a message box names the missing item.
        input_BankUserNameCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (input_BankName.getText().length() < 2) {
                    messageBox(Act3_InputData.this, "거래 은행 미선택", "차량대금 거래 은행을 선택해주세요.");
                } else if (input_BankNum.getText().length() < 3) {
                    messageBox(Act3_InputData.this, "계좌번호 미입력", "차량대금 계좌번호를 입력해주세요.");
                } else {
                    // The request is tagged "BankUserCheck", so its reply reaches onBusEvent and
                    // then BankUserPasing. bankUse_Search reads the field values only when the
                    // observable is subscribed.
                    disposables.add(RxObservable.JSONExecuteObservable(bankUse_Search(), "BankUserCheck", null, Act3_InputData.this));
                }
            }
        });

        input_UseRegNum = findViewById(R.id.input_UseRegNum);
        // Adds a hyphen after the sixth character of the incoming registration number when it has
        // at least 7 characters; for example "1234567" becomes "123456-7". Shorter values leave
        // the field empty.
        if (sUserRegNum.length() >= 7) {
            StringBuffer useRegSString = new StringBuffer(sUserRegNum);
            useRegSString.insert(6, "-");
            input_UseRegNum.setText(useRegSString);
        }

        // Adds a hyphen two characters before the end when the length reaches a multiple of 8. For
        // example, typing "12345678" gives c = '7', one segment when split on '-', so the text
        // becomes "123456-78". The insert fires this watcher again, but the new length of 9 fails
        // the modulo test, so it stops there.
        input_UseRegNum.addTextChangedListener(new TextWatcher() {

            private static final char space = '-';

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && (s.length() % 8) == 0) {
                    final char c = s.charAt(s.length() - 2);
                    // If the character two places from the end is already the hyphen (for example
                    // "123456-1"), nothing is inserted. The segment limit of at most 3 pieces caps
                    // how many hyphens this watcher adds.
                    if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(space)).length <= 3) {
                        s.insert(s.length() - 2, String.valueOf(space));
                    }
                }
            }
        });

        input_SellerAddress = findViewById(R.id.input_SellerAddress);
        input_SellerAddressDetail = findViewById(R.id.input_SellerAddressDetail);
        input_SellerAddress.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input_SellerAddressDetail.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input_SellerTelnum = findViewById(R.id.input_SellerTelnum);
        // The incoming number is formatted with the device's country before it is shown, and the
        // text is turned black to mark it as filled in.
        if (!sUserTelnum.equals("")) {
            input_SellerTelnum.setText(PhoneNumberUtils.formatNumber(sUserTelnum, Locale.getDefault().getCountry()));
            input_SellerTelnum.setTextColor(getResources().getColor(android.R.color.black));
        }
        // Two watchers run on this field: the platform formatter that groups the digits, and the
        // watcher below that moves the cursor to the end and sets the text colour to black before
        // each change.
        input_SellerTelnum.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        input_SellerTelnum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                input_SellerTelnum.setSelection(input_SellerTelnum.getText().length());
                input_SellerTelnum.setTextColor(getResources().getColor(android.R.color.black));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        input_SellerTelnum.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Next key on the phone field opens the address popup instead of moving focus.
                // SELLER_ADDRESS routes the result to the seller address.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    Intent intent = new Intent(Act3_InputData.this, Pop_Address.class);
                    startActivityForResult(intent, SELLER_ADDRESS);
                    return true;
                }
                return false;
            }
        });

        input_SellerName = findViewById(R.id.input_SellerName);
        input_SellerName.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input_SellerName.setText(sUserName);

        input_BuyerName = findViewById(R.id.input_BuyerName);
        input_BuyerAddress = findViewById(R.id.input_BuyerAddress);
        input_BuyerAddressDetail = findViewById(R.id.input_BuyerAddressDetail);
        input_BuyerName.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input_BuyerAddress.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input_BuyerAddressDetail.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input_BuyerTelnum = findViewById(R.id.input_BuyerTelnum);
        input_BuyerTelnum.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        // Works like the seller phone field: the Next key opens the address popup with
        // BUYER_ADDRESS, so the chosen address goes into the buyer address fields.
        input_BuyerTelnum.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    Intent intent = new Intent(Act3_InputData.this, Pop_Address.class);
                    startActivityForResult(intent, BUYER_ADDRESS);
                    return true;
                }
                return false;
            }
        });

        input_StoreName = findViewById(R.id.input_StoreName);
        input_StoreCEO = findViewById(R.id.input_StoreCEO);
        input_StoreDealer = findViewById(R.id.input_StoreDealer);
        input_StoreAddress = findViewById(R.id.input_StoreAddress);
        input_StoreAddressDetail = findViewById(R.id.input_StoreAddressDetail);
        input_StoreTelnum = findViewById(R.id.input_StoreTelnum);
        input_StoreTelnum.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        // Works the same way for the store phone field, routing the popup result to the store
        // address with STORE_ADDRESS.
        input_StoreTelnum.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    Intent intent = new Intent(Act3_InputData.this, Pop_Address.class);
                    startActivityForResult(intent, STORE_ADDRESS);
                    return true;
                }
                return false;
            }
        });

        input_CarNum = findViewById(R.id.input_CarNum);
        input_CarName = findViewById(R.id.input_CarName);
        input_CarType = findViewById(R.id.input_CarType);
        input_Car17Num = findViewById(R.id.input_Car17Num);
        input_CarRunning = findViewById(R.id.input_CarRunning);

        input_GeyakDate = findViewById(R.id.input_GeyakDate);
        input_JoongdoDate = findViewById(R.id.input_JoongdoDate);
        input_ZanDate = findViewById(R.id.input_ZanDate);

        input_GeyakDate.setText(nowDate);
        input_JoongdoDate.setText(nowDate);
        input_ZanDate.setText(nowDate);

        input_MemeMoney = findViewById(R.id.input_MemeMoney);
        input_RegisterMoney = findViewById(R.id.input_RegisterMoney);
        input_AgencySusuMoney = findViewById(R.id.input_AgencySusuMoney);
        input_MemeSusuMoney = findViewById(R.id.input_MemeSusuMoney);
        input_ManageMoney = findViewById(R.id.input_ManageMoney);

        input_GeyakMoney = findViewById(R.id.input_GeyakMoney); // 계약금
        input_JoongdoMoney = findViewById(R.id.input_JoongdoMoney); // 중도금
        input_ZanMoney = findViewById(R.id.input_ZanMoney); // 잔금

        input_PaytoCar = findViewById(R.id.input_PaytoCar);
        input_PaytoMoney = findViewById(R.id.input_PaytoMoney);
        input_PaytoCarNum = findViewById(R.id.input_PaytoCarNum);
        input_PaytoCard = findViewById(R.id.input_PaytoCard);
        input_PaytoRemit = findViewById(R.id.input_PaytoRemit);

        input_PaytoCarNum.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Any edit to the contract deposit, interim or balance amount recalculates the sale total
        // through moneyHap.
        input_GeyakMoney.addTextChangedListener(new TextWatcher() {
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
        input_JoongdoMoney.addTextChangedListener(new TextWatcher() {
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
        input_ZanMoney.addTextChangedListener(new TextWatcher() {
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

        // The total feeds the remittance figure. moneyHap writes this field with setText, which
        // fires this watcher, so an edit to an instalment also updates input_PaytoRemit.
        input_MemeMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                moneyResult();
            }
        });

        // Edits to the customer-received amount, the advance and the card fee also recalculate the
        // remittance through moneyResult.
        input_PaytoMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                moneyResult();
            }
        });

        input_PaytoCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                moneyResult();
            }
        });

        input_PaytoCar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                moneyResult();
            }
        });

        input_Seizr = findViewById(R.id.input_Seizr);
        input_SendCarDate = findViewById(R.id.input_SendCarDate);

        input_Memo = findViewById(R.id.input_Memo);
        input_Memo.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The Next key on the memo field opens the bank picker, so the bank section is filled in
        // right after the memo.
        input_Memo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    bankDialog();
                    return true;
                }
                return false;
            }
        });

        // These are the numeric amount fields. moneyHap and moneyResult strip commas before
        // parsing, so comma-grouped digits in them are read correctly.
        commaEdit(input_CarRunning);
        commaEdit(input_GeyakMoney);
        commaEdit(input_JoongdoMoney);
        commaEdit(input_ZanMoney);
        commaEdit(input_MemeMoney);

        commaEdit(input_RegisterMoney);
        commaEdit(input_AgencySusuMoney);
        commaEdit(input_MemeSusuMoney);
        commaEdit(input_ManageMoney);

        commaEdit(input_PaytoMoney);
        commaEdit(input_PaytoCar);
        commaEdit(input_PaytoCard);
        commaEdit(input_PaytoRemit);

        input_BankUserName = findViewById(R.id.input_BankUserName);
        input_BankName = findViewById(R.id.input_BankName);
        input_BankNum = findViewById(R.id.input_BankNum);
        // Any change to the account number switches the holder-check button back on with its
        // active drawable, so a new number can be checked again after an earlier successful check
        // turned the button off.
        input_BankNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                input_BankUserNameCheck.setBackground(getDrawable(R.drawable.btn_bankchcek));
                input_BankUserNameCheck.setEnabled(true);
            }
        });

        // The lists are created before getBankCode runs, because its reply is appended to them in
        // CarBankPasing.
        bankNameList = new ArrayList<>();
        bankCodeList = new ArrayList<>();
        bankContentList = new ArrayList<>();

        getBankCode();

        // Prefilling runs last, after every view and watcher is bound. The setText calls in
        // inputData therefore already fire the formatting watchers on the phone fields.
        inputData();
    }

    /**
     * Copies known values from contract_DataList into the form. It falls back to fixed values, or
     * to the store's values, when the buyer or store address is blank, and it fills in zero counts
     * for seizures and mortgages when those keys are missing. The keys "sStoreKuBusinessNum",
     * "sStoreTelnum" and "sUserTelnum" must be present, because their values are used without null
     * checks.
     */
    void inputData() {
        input_SendCarDate.setText(nowDate); // - 출고일자

        input_CarNum.setText(appClass.contract_DataList.get("VHRNO")); // - 차량번호
        input_CarName.setText(appClass.contract_DataList.get("CNM")); // - 차명
        input_CarType.setText(appClass.contract_DataList.get("VHCTY_ASORT_NM")); // - 차종
        input_Car17Num.setText(appClass.contract_DataList.get("VIN")); // - 차대번호

        // The business number is put in front of the store name, followed by two spaces, unless it
        // is empty or the literal text "null". For example, "1234567890" and "X" give "1234567890
        // X".
        String sStoreKuBusinessNum = "";
        if(!appClass.contract_DataList.get("sStoreKuBusinessNum").equals("") && !appClass.contract_DataList.get("sStoreKuBusinessNum").equals("null")){
            sStoreKuBusinessNum = appClass.contract_DataList.get("sStoreKuBusinessNum") + "  ";
        }
        String sStoreName = sStoreKuBusinessNum + appClass.contract_DataList.get("sStoreName");

        input_StoreName.setText(sStoreName); // - 판매업체
        input_StoreCEO.setText(appClass.contract_DataList.get("sStoreUseName")); // - 대표자
        input_StoreDealer.setText(appClass.contract_DataList.get("sUserName")); // - 담당자
        input_StoreAddress.setText(appClass.contract_DataList.get("sStoreAddress")); // - 판매업체주소
        input_StoreAddressDetail.setText(appClass.contract_DataList.get("sStoreAddressSub")); // - 판매업체주소 상세

        // Brackets are removed before formatting, so "(02)1234-5678" is formatted as
        // "021234-5678".
        String sStoreTelnum = appClass.contract_DataList.get("sStoreTelnum").replace(")", "").replace("(", "");
        input_StoreTelnum.setText(PhoneNumberUtils.formatNumber(sStoreTelnum, Locale.getDefault().getCountry())); // - 판매업체전화번호

        // A store address that is blank or a single space is replaced with a fixed default address
        // and detail line.
        if(input_StoreAddress.getText().equals("") || input_StoreAddress.getText().equals(" ")){
            String sStoreAddress="가상시 예시구 샘플로 1";
            input_StoreAddress.setText(sStoreAddress);
            input_StoreAddressDetail.setText("샘플상가");
        }

        input_BuyerName.setText(appClass.contract_DataList.get("sUserName")); // - 양수인 성명
        input_BuyerAddress.setText(appClass.contract_DataList.get("sUserAddress")); // - 양수인 주소
        input_BuyerAddressDetail.setText(appClass.contract_DataList.get("sUserAddressSub")); // - 양수인 주소 상세

        String sUserTelnum = appClass.contract_DataList.get("sUserTelnum").replace(")", "").replace("(", "");
        input_BuyerTelnum.setText(PhoneNumberUtils.formatNumber(sUserTelnum, Locale.getDefault().getCountry())); // - 양수인 전화번호

        // A buyer with no address takes the store address and detail. This check runs after the
        // store fallback above, so the buyer can receive the default address.
        if(input_BuyerAddress.getText().equals("") || input_BuyerAddress.getText().equals(" ")){
            input_BuyerAddress.setText(input_StoreAddress.getText()); // - 양수인 주소
            input_BuyerAddressDetail.setText(input_StoreAddressDetail.getText()); // - 양수인 주소 상세
         }

        // A buyer with no phone number takes the store phone number.
        if(input_BuyerTelnum.getText().toString().equals("") || input_BuyerTelnum.getText().toString().equals(" ")){
            input_BuyerTelnum.setText(input_StoreTelnum.getText()); // - 양수인 전화번호
        }

        // 비고 사항
        if(appClass.contract_DataList.get("SEIZR_CO") == null){
            // The defaults are written back into the shared map, so later screens also see "0"
            // rather than a missing key.
            appClass.contract_DataList.put("SEIZR_CO", "0"); // 압류 건수
        }
        if(appClass.contract_DataList.get("MRTG_CO") == null){
            appClass.contract_DataList.put("MRTG_CO", "0"); // 저당 건수
        }
        // For example, with no seizures and two mortgages this reads "압류 0 건 / 저당 2 건".
        String sSeizr = "압류 " + appClass.contract_DataList.get("SEIZR_CO") + " 건 / 저당 " + appClass.contract_DataList.get("MRTG_CO") + " 건";
        input_Seizr.setText(sSeizr);
    }

    /**
     * Sets the sale total to the sum of the three instalment amounts. A blank field counts as 0.
     * Text other than digits and commas, or a number too large for a long, makes parseLong throw,
     * and nothing here catches it.
     */
    void moneyHap(){
        long i_Geyak = 0;
        long i_JoongdoMoney = 0;
        long i_ZanMoney = 0;
        long i_Hap = 0;

        if(!"".equals(input_GeyakMoney.getText().toString())){
            i_Geyak = Long.parseLong(input_GeyakMoney.getText().toString().replace(",",""));
        }

        if(!"".equals(input_JoongdoMoney.getText().toString())){
            i_JoongdoMoney = Long.parseLong(input_JoongdoMoney.getText().toString().replace(",",""));
        }

        if(!"".equals(input_ZanMoney.getText().toString())){
            i_ZanMoney = Long.parseLong(input_ZanMoney.getText().toString().replace(",",""));
        }

        // For example, "1,000,000" + "2,000,000" + "500,000" gives 3500000.
        i_Hap = i_Geyak + i_JoongdoMoney + i_ZanMoney;

        // The total is written as plain digits without commas. This setText fires the total
        // field's watcher, which runs moneyResult.
        input_MemeMoney.setText(String.valueOf(i_Hap));

        // The underline drawable is applied once the text is longer than three characters. Nothing
        // here restores the old background if the text gets shorter.
        if(input_MemeMoney.getText().length() > 3) {
            input_MemeMoney.setBackground(ContextCompat.getDrawable(this, R.drawable.input_border_under));
        }
    }

    /**
     * Works out the remittance as the sale total minus the customer-received amount, the advance
     * and the card fee, with blank fields counting as 0. The same parsing rule as in moneyHap
     * applies.
     */
    void moneyResult(){
        long i_payto = 0;
        long i_paytoCar = 0;
        long i_paytoCard = 0;
        long i_Memo = 0;
        long i_Remit = 0;

        if(!"".equals(input_PaytoMoney.getText().toString())){
            i_payto = Long.parseLong(input_PaytoMoney.getText().toString().replace(",",""));
        }

        if(!"".equals(input_PaytoCar.getText().toString())){
            i_paytoCar = Long.parseLong(input_PaytoCar.getText().toString().replace(",",""));
        }

        if(!"".equals(input_PaytoCard.getText().toString())){
            i_paytoCard = Long.parseLong(input_PaytoCard.getText().toString().replace(",",""));
        }

        if(!"".equals(input_MemeMoney.getText().toString())){
            i_Memo = Long.parseLong(input_MemeMoney.getText().toString().replace(",",""));
        }

        // For example, 3,500,000 − 1,000,000 − 200,000 − 50,000 gives 2250000. When the deductions
        // are larger than the total the result is negative and is shown with a minus sign.
        i_Remit = i_Memo - i_payto - i_paytoCar - i_paytoCard;

        input_PaytoRemit.setText(String.valueOf(i_Remit));

        if(input_PaytoRemit.getText().length() > 3) {
            input_PaytoRemit.setBackground(ContextCompat.getDrawable(this, R.drawable.input_border_under));
        }
    }

    // Car is BankList Get
    void getBankCode() {
        // Asks the server for the bank list by running the stored procedure named
        // "ps_GetBankList". The three parameters are sent empty. The reply is tagged
        // "getBankData", so onBusEvent passes it to CarBankPasing.
        HashMap<String, String> hmParam = new HashMap<String, String>();

        hmParam.put("sBankName", "");
        hmParam.put("sBankCode", "");
        hmParam.put("sBankContent", "");

        disposables.add(RxObservable.ExecuteObservable(getCarDataFlowable("ps_GetBankList"), hmParam, "getBankData", null, this));
    }

    /**
     * Wraps a SOAP stored-procedure call in Observable.defer, so the network call runs when the
     * observable is subscribed, not when this method is called.
     */
    public Observable<String> getCarDataFlowable(String query) {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();
                return Observable.just(cs.Procedure_Input01(query));
            }
        });
    }

    // Car is bankUseCheck
    public Observable<String> bankUse_Search(){
        // Wraps the account-holder lookup in a deferred observable. It sends the chosen bank's
        // content value, the account number, the sale total text as shown, "POST", the user code
        // and the package name. The values are read from the fields at subscription time.
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();
                return Observable.just(cs.BankUse_Search(checkBankContent, input_BankNum.getText().toString(), input_MemeMoney.getText().toString(), "POST", appClass.sUserCode, getPackageName()));
            }
        });
    }

    /**
     * Appends every returned row to the three bank lists in the same order. Duplicate rows are
     * added again, and a missing key adds null to that list.
     */
    private void CarBankPasing(ArrayList<HashMap<String, String>> hmBankData) {
        for (int i = 0; i < hmBankData.size(); i++) {
            HashMap<String, String> hmUse = hmBankData.get(i);

            bankNameList.add(hmUse.get("sBankName"));
            bankCodeList.add(hmUse.get("sBankCode"));
            bankContentList.add(hmUse.get("sBankContent"));
        }
    }

    /**
     * Reads "result", "message" and "body" from the lookup reply. Only result "true" with message
     * "Success" counts as a match. A missing key or malformed JSON throws into the catch below, so
     * no dialog appears in that case.
     */
    private void BankUserPasing(String sJsonData){
        try {
            JSONObject jsonBody = new JSONObject(sJsonData);
            String sResult = jsonBody.get("result").toString();
            String sMessage = jsonBody.get("message").toString();
            String body = jsonBody.get("body").toString();

            // On a match, the holder name (body) is copied in and the check button is disabled
            // only after the user taps 확인, not as soon as the reply arrives.
            if("true".equals(sResult) && "Success".equals(sMessage)){
                AlertDialog.Builder builder = new AlertDialog.Builder(Act3_InputData.this);
                builder.setTitle(sMessage)
                        .setMessage("정상 확인되었습니다.")
                        .setNegativeButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                input_BankUserName.setText(body);
                                input_BankUserNameCheck.setBackground(getDrawable(R.drawable.input_btn_check));
                                input_BankUserNameCheck.setEnabled(false);
                            }
                        })
                        .show();
            }else{
                // Any other result shows the server's message, and the holder name and button are
                // left as they are.
                new AlertDialog.Builder(Act3_InputData.this)
                        .setTitle("검색 결과")
                        .setMessage(sMessage)
                        .setNegativeButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles taps on the screen's buttons by view id: bank picker, date pickers, validation and
     * moving on, the three address popups, and two buttons that append fixed memo text.
     */
    public void btn_InputActivity(View view) {
        // Reset on every tap, so the counting in the date cases below always starts from zero.
        dateButtonSelect = 0;
        switch (view.getId()) {
            case R.id.input_BankName:
                bankDialog();
                break;

            // These cases fall through on purpose, and each one adds 1 to the counter: the balance
            // date ends at 4, the interim date at 3, the contract-deposit date at 2 and the
            // send-car date at 1. These values match the cases in datePick.
            case R.id.input_ZanDate:
                dateButtonSelect++;
            case R.id.input_JoongdoDate:
                dateButtonSelect++;
            case R.id.input_GeyakDate:
                dateButtonSelect++;
            case R.id.input_SendCarDate:
                dateButtonSelect++;
                datePick();
                break;

            // The checks run in order, and the first failure shows its message and stops. The
            // minimum lengths are: names at least 2 characters, phone numbers at least 9, mileage
            // 2, car number 6, car type and car name 2, chassis number 16, and sale total 4 (for
            // example "1000").
            case R.id.input_Nextbtn:
                if (input_SellerName.getText().length() <= 1) {
                    focusEdit("양도인 성명을 입력해주세요.", input_SellerName);
                } else if (input_SellerTelnum.getText().length() <= 8) {
                    focusEdit("양도인 전화번호를 입력해주세요.", input_SellerTelnum);
                } else if (input_BuyerName.getText().length() <= 1) {
                    focusEdit("양수인 성명을 입력해주세요.", input_BuyerName);
                } else if (input_BuyerTelnum.getText().length() <= 8) {
                    focusEdit("양수인 전화번호를 입력해주세요.", input_BuyerTelnum);
                } else if (input_CarRunning.getText().length() <= 1) {
                    focusEdit("주행거리를 입력해주세요.", input_CarRunning);
                } else if (input_CarNum.getText().length() <= 5) {
                    focusEdit("자동차 등록번호를 입력해주세요.", input_CarNum);
                } else if (input_CarType.getText().length() <= 1) {
                    focusEdit("차종을 입력해주세요.", input_CarType);
                } else if (input_CarName.getText().length() <= 1) {
                    focusEdit("차명을 입력해주세요.", input_CarName);
                } else if (input_Car17Num.getText().length() <= 15) {
                    focusEdit("차대번호를 입력해주세요.", input_Car17Num);
                } else if (input_MemeMoney.getText().length() <= 3) {
                    focusEdit("매매금액을 입력해주세요.", input_MemeMoney);
                } else {
                    // All values are stored as the text shown in the fields, so amounts can keep
                    // their commas and dates keep the "년 월 일" format. Writing "sUserName" here
                    // replaces the value that inputData read earlier with the buyer name now on
                    // screen.
                    appClass.contract_DataList.put("sCarNum", input_CarNum.getText().toString());               // - 차량번호
                    appClass.contract_DataList.put("sCarType", input_CarType.getText().toString());            // - 차종
                    appClass.contract_DataList.put("sCarName", input_CarName.getText().toString());            // - 차명
                    appClass.contract_DataList.put("sCar17Num", input_Car17Num.getText().toString());          // - 차대번호
                    appClass.contract_DataList.put("sCarRunning", input_CarRunning.getText().toString());      // - 주행거리
                    appClass.contract_DataList.put("sSeizr", input_Seizr.getText().toString());                // - 압류사항

                    appClass.contract_DataList.put("sUserName", input_BuyerName.getText().toString());         // - 양수인 성명
                    appClass.contract_DataList.put("sUserTelnum", input_BuyerTelnum.getText().toString());     // - 양수인 전화번호
                    appClass.contract_DataList.put("sUserAddress", input_BuyerAddress.getText().toString());   // - 양수인 주소
                    appClass.contract_DataList.put("sUserAddressSub", input_BuyerAddressDetail.getText().toString());   // - 양수인 주소 상세

                    appClass.contract_DataList.put("sStoreName", input_StoreName.getText().toString());         // - 판매업체
                    appClass.contract_DataList.put("sStoreUseName", input_StoreCEO.getText().toString());       // - 대표자
                    appClass.contract_DataList.put("sStoreTelnum", input_StoreTelnum.getText().toString());     // - 판매업체 전화번호
                    appClass.contract_DataList.put("sStoreAddress", input_StoreAddress.getText().toString());   // - 판매업체 주소
                    appClass.contract_DataList.put("sStoreAddressSub", input_StoreAddressDetail.getText().toString());   // - 판매업체 주소

                    appClass.contract_DataList.put("sNowDate", nowDate); // - 계약 일자
                    appClass.contract_DataList.put("sSendCarDate", input_SendCarDate.getText().toString());


                    appClass.contract_DataList.put("sSellerName", input_SellerName.getText().toString());       // - 양도인 성명
                    appClass.contract_DataList.put("sSellerTelnum", input_SellerTelnum.getText().toString());   // - 양도인 전화번호
                    appClass.contract_DataList.put("sSellerAddress", input_SellerAddress.getText().toString());   // - 양도인 주소
                    appClass.contract_DataList.put("sSellerAddressDetail", input_SellerAddressDetail.getText().toString()); // - 양도인 주소 상세

                    appClass.contract_DataList.put("sGeyakDate", input_GeyakDate.getText().toString());         // - 계약금 일자
                    appClass.contract_DataList.put("sGeyakMoney", input_GeyakMoney.getText().toString());       // - 계약금
                    appClass.contract_DataList.put("sJoongdoDate", input_JoongdoDate.getText().toString());     // - 중도금 일자
                    appClass.contract_DataList.put("sJoongdoMoney", input_JoongdoMoney.getText().toString());   // - 중도금
                    appClass.contract_DataList.put("sZanDate", input_ZanDate.getText().toString());             // - 잔금 일자
                    appClass.contract_DataList.put("sZanMoney", input_ZanMoney.getText().toString());           // - 잔금
                    appClass.contract_DataList.put("sMemeMoney", input_MemeMoney.getText().toString());         // - 매매금액
                    appClass.contract_DataList.put("sRegisterMoney", input_RegisterMoney.getText().toString()); // - 이전등록비
                    appClass.contract_DataList.put("sAgencySusuMoney", input_AgencySusuMoney.getText().toString()); // - 대행수수료
                    appClass.contract_DataList.put("sMemeSusuMoney", input_MemeSusuMoney.getText().toString()); // - 매매수수료
                    appClass.contract_DataList.put("sManageMoney", input_ManageMoney.getText().toString());     // - 등록대행금액
                    appClass.contract_DataList.put("sMemo", input_Memo.getText().toString());                   // - 특이사항

                    appClass.contract_DataList.put("sBankName", input_BankName.getText().toString());           // - 은행이름
                    appClass.contract_DataList.put("sBankNum", input_BankNum.getText().toString());             // - 계좌번호
                    appClass.contract_DataList.put("sBankUserName", input_BankUserName.getText().toString());   // - 계좌예금주

                    appClass.contract_DataList.put("sStoreKuBusinessNum", appClass.contract_DataList.get("sStoreKuBusinessNum")); // - 사업자등록번호

                    appClass.contract_DataList.put("sPaytoMoney", input_PaytoMoney.getText().toString());       // - 고객수취금액
                    appClass.contract_DataList.put("sPaytoCarNum", input_PaytoCarNum.getText().toString());     // - 고객수취 수표번호
                    appClass.contract_DataList.put("sPaytoCar", input_PaytoCar.getText().toString());           // - 전도대금
                    appClass.contract_DataList.put("sPaytoCard", input_PaytoCard.getText().toString());         // - 카드수수료
                    appClass.contract_DataList.put("sPaytoRemit", input_PaytoRemit.getText().toString());       // - 고객송금액

                    // The screen choices are sent as extras, not through the map. The registration
                    // number is sent with its hyphen, and "wondbuCode" is passed on from this
                    // screen's own intent.
                    Intent intent = new Intent(Act3_InputData.this, Act4_MainContract.class);
                    intent.putExtra("sCarFullPaymentVatYN", sCarFullPaymentVatYN);
                    intent.putExtra("sContractSelleeType", sContractSelleeType);
                    intent.putExtra("sContractSelleePost", sContractSelleePost);
                    intent.putExtra("sContractPayType", sContractPayType);
                    intent.putExtra("CarHistoryOpen", isCarHisOpen);
                    intent.putExtra("sUserRegNum", input_UseRegNum.getText().toString());
                    intent.putExtra("wondbuCode", getIntent().getStringExtra("wondbuCode"));
                    startActivity(intent);
                }
                break;
            case R.id.input_SellerAddress: {
                Intent intent = new Intent(Act3_InputData.this, Pop_Address.class);
                startActivityForResult(intent, SELLER_ADDRESS);
                break;
            }
            case R.id.input_BuyerAddress: {
                Intent intent = new Intent(Act3_InputData.this, Pop_Address.class);
                startActivityForResult(intent, BUYER_ADDRESS);
                break;
            }
            case R.id.input_StoreAddress: {
                Intent intent = new Intent(Act3_InputData.this, Pop_Address.class);
                startActivityForResult(intent, STORE_ADDRESS);
                break;
            }
            // Appends the fixed phrase to the memo without a separator and moves the cursor to the
            // end, so tapping twice adds it twice.
            case R.id.input_etcMemo:
                String ets_memo = input_Memo.getText() + "대리수령 확인";
                input_Memo.setText(ets_memo);
                input_Memo.setSelection(input_Memo.getText().length());
                break;

            case R.id.input_etcMemo2:
                String ets_memo2 = input_Memo.getText() + "대리인 직접입력";
                input_Memo.setText(ets_memo2);
                input_Memo.setSelection(input_Memo.getText().length());
                break;
        }
    }

    /**
     * Copies the three bank lists into appClass arrays and shows the names as a list. If the bank
     * reply has not arrived yet, the dialog shows no items.
     */
    void bankDialog() {
        appClass.nameList = bankNameList.toArray(new String[bankNameList.size()]);
        appClass.codeList = bankCodeList.toArray(new String[bankCodeList.size()]);
        appClass.contentList = bankContentList.toArray(new String[bankContentList.size()]);

        AlertDialog.Builder dialog_list = new AlertDialog.Builder(Act3_InputData.this);
        dialog_list.setTitle("거래 은행을 선택하세요.");
        // The tapped index is used in all three arrays, which relies on the lists being kept
        // parallel.
        dialog_list.setItems(appClass.nameList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // A new bank choice turns the holder check back on, so a changed bank can be
                // checked again.
                input_BankUserNameCheck.setBackground(getDrawable(R.drawable.btn_bankchcek));
                input_BankUserNameCheck.setEnabled(true);

                input_BankName.setText(appClass.nameList[i].toString());
                // The bank code goes into the shared map at once. The content value stays in
                // checkBankContent for bankUse_Search.
                appClass.contract_DataList.put("sBankCode", appClass.codeList[i].toString());
                checkBankContent = appClass.contentList[i].toString();
                // Focus then moves to the account number field and the keyboard opens, so the
                // account number can be typed straight after the bank is chosen.
                input_BankNum.requestFocus();
                imm.showSoftInput(input_BankNum, 0);
            }
        });

        AlertDialog alertDialogObject = dialog_list.create();
        alertDialogObject.show();
    }

    /**
     * Opens a date picker that starts on yyyy/mm/dd and writes the chosen date into the field
     * chosen by dateButtonSelect. A value outside 1 to 4, such as 0, writes nothing.
     */
    void datePick() {
        final DatePickerDialog datePickerDialog = new DatePickerDialog(Act3_InputData.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int j, int k) {
                // The picker's month is zero-based, so 1 is added; year 2000, month index 0, day 5
                // gives "2000년 1월 5일".
                String datePicker_return = i + "년 " + (j + 1) + "월 " + k + "일";

                switch (dateButtonSelect) {
                    case 1:
                        input_SendCarDate.setText(datePicker_return);
                        break;

                    case 2:
                        input_GeyakDate.setText(datePicker_return);
                        break;

                    case 3:
                        input_JoongdoDate.setText(datePicker_return);
                        break;

                    case 4:
                        input_ZanDate.setText(datePicker_return);
                        break;
                }
            }
        }, yyyy, mm, dd);

        // The Back key and touches outside the dialog do not close it; only its own buttons do.
        datePickerDialog.setCancelable(false);
        datePickerDialog.show();
    }

    /**
     * Shows a validation message that must be confirmed. Only after 확인 does it scroll to the
     * field's bottom edge, move the cursor to the end of the text, open the keyboard and focus the
     * field.
     */
    void focusEdit(String Message, EditText editText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Act3_InputData.this);
        input_SellerName.requestFocus();
        builder.setTitle("입력 오류")
                .setMessage(Message)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        input_Scroll.scrollTo(0, editText.getBottom());
                        editText.setSelection(editText.getText().toString().length());
                        imm.showSoftInput(editText, 0);
                        editText.requestFocus();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Handles the result of an address popup opened from a phone field's Next key or from an
     * address field tap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only RESULT_OK is handled, and data is then assumed to be present. The request codes
        // match the seller, buyer and store address popups.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELLER_ADDRESS:
                    String sSellerAddress = data.getStringExtra("ADDRESS");
                    // Only the seller result keeps the postal code; it is later sent to
                    // Act4_MainContract as "sContractSelleePost".
                    sContractSelleePost = data.getStringExtra("POSTNUMBER");
                    input_SellerAddress.setText(sSellerAddress);
                    input_SellerAddressDetail.requestFocus();
                    imm.showSoftInput(input_SellerAddressDetail, 0);
                    break;
                case BUYER_ADDRESS:
                    String sBuyerAddress = data.getStringExtra("ADDRESS");
                    input_BuyerAddress.setText(sBuyerAddress);
                    input_BuyerAddressDetail.requestFocus();
                    imm.showSoftInput(input_BuyerAddressDetail, 0);
                    break;
                case STORE_ADDRESS:
                    String sStoreAddress = data.getStringExtra("ADDRESS");
                    input_StoreAddress.setText(sStoreAddress);
                    input_StoreAddressDetail.requestFocus();
                    imm.showSoftInput(input_StoreAddressDetail, 0);
                    break;
            }
        }
    }

    /**
     * Receives the tagged server replies posted on the event bus.
     */
    @Subscribe
    public void onBusEvent(BusEvent busEvent) {
        // The key of the map is the request tag. The loop keeps the last key it sees, so an event
        // is expected to carry only one entry.
        HashMap<String, ArrayList> hValue = busEvent.object;
        String nextParsing = "";
        Set<String> keySet = hValue.keySet();
        Iterator<String> iter = keySet.iterator();
        while (iter.hasNext()) {
            nextParsing = iter.next();
        }

        // Error replies are recognised by their first row: a "-1" value under key "-1", or "ERROR"
        // under "STRING". An empty list or an unknown tag throws into the catch, and the reply is
        // ignored.
        ArrayList<HashMap<String, String>> sRtnValue = hValue.get(nextParsing);

        try {
            // For a lookup reply, the JSON text sits under "STRING" in the first row.
            if (!"-1".equals(sRtnValue.get(0).get("-1")) && !"ERROR".equals(sRtnValue.get(0).get("STRING"))) {
                if ("getBankData".equals(nextParsing)) {
                    CarBankPasing(sRtnValue);
                } else if("BankUserCheck".equals(nextParsing)){
                    BankUserPasing(sRtnValue.get(0).get("STRING"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before leaving, because the typed values are not saved. Only 확인
     * finishes the activity; 취소 or dismissing the dialog keeps the screen.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("입력한 내용은 저장되지 않습니다.")
                .setMessage("뒤로 가시겠습니까?")
                .setCancelable(true).setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // finish is called directly instead of the default back handling, so the activity
                // closes only after confirmation.
                finish();
            }
        }).show();
    }
}
