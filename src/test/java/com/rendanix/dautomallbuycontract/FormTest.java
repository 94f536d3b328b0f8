/*
 * Drives Act3_InputData after the login, search, registry and terms steps. The tests check that
 * the form is prefilled from the server's record and the dealer's data, that amounts and
 * remittance are computed from the typed instalments, and that the date picker writes only the
 * tapped field. They also cover the server's bank list and account-holder check, that Next names
 * the first missing field or else stores the values for the contract, and that the seller address
 * comes back from Pop_Address.
 */
package com.rendanix.dautomallbuycontract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

/** Act3_InputData, the contract form, and its address popup. */
public class FormTest extends AppTestBase {

    @Test
    public void theFormIsFilledFromTheRecordAndTheOwner() throws Exception {
        Act3_InputData form = form("12가3456");
        assertEquals("12가3456", text(form, R.id.input_CarNum));
        assertEquals("쏘나타", text(form, R.id.input_CarName));
        assertEquals("KMHE341DBKA123456", text(form, R.id.input_Car17Num));
        assertEquals("홍길동", text(form, R.id.input_SellerName));
        // Only the digits are compared, so the dash layout of the displayed phone number does not
        // matter.
        assertEquals("01098765432", text(form, R.id.input_SellerTelnum).replaceAll("[^0-9]", ""));
        assertEquals("850101-1234567", text(form, R.id.input_UseRegNum));
        assertEquals("김딜러", text(form, R.id.input_BuyerName));
        assertEquals("서울시 강서구 화곡로 12", text(form, R.id.input_BuyerAddress));
        // The store field joins the business number and the store name with two spaces.
        assertEquals("123-45-67890  새봄모터스", text(form, R.id.input_StoreName));
        assertEquals("박대표", text(form, R.id.input_StoreCEO));
        assertEquals("025551234", text(form, R.id.input_StoreTelnum).replaceAll("[^0-9]", ""));
        // The record for this car has no seizures and no mortgages, shown as counts of 0.
        assertEquals("압류 0 건 / 저당 0 건", text(form, R.id.input_Seizr));
    }

    @Test
    public void theInstalmentsAddUpAndTheRemittanceFollows() throws Exception {
        Act3_InputData form = form("12가3456");
        type(form, R.id.input_GeyakMoney, "1000000");
        type(form, R.id.input_JoongdoMoney, "2000000");
        type(form, R.id.input_ZanMoney, "3000000");
        assertEquals("6,000,000", text(form, R.id.input_MemeMoney));
        type(form, R.id.input_PaytoMoney, "1000000");
        type(form, R.id.input_PaytoCar, "500000");
        type(form, R.id.input_PaytoCard, "100000");
        // The remittance is the total minus the other payments: 6,000,000 − 1,000,000 − 500,000 −
        // 100,000 = 4,400,000.
        assertEquals("4,400,000", text(form, R.id.input_PaytoRemit));
    }

    @Test
    public void theDatePickerWritesTheFieldThatWasTapped() throws Exception {
        Act3_InputData form = form("12가3456");
        String today = text(form, R.id.input_GeyakDate);
        // Month 0 is January, so (2027, 0, 5) shows as 2027년 1월 5일.
        pickDate(form, R.id.input_JoongdoDate, 2027, 0, 5);
        assertEquals("2027년 1월 5일", text(form, R.id.input_JoongdoDate));
        assertEquals(today, text(form, R.id.input_GeyakDate));
        assertEquals(today, text(form, R.id.input_ZanDate));
        assertEquals(today, text(form, R.id.input_SendCarDate));
    }

    @Test
    public void theBankListComesFromTheServerAndTheHolderIsChecked() throws Exception {
        Act3_InputData form = form("12가3456");
        form.findViewById(R.id.input_BankName).performClick();
        AlertDialog banks = dialog("거래 은행을 선택하세요.");
        assertEquals("국민은행", shadowOf(banks).getItems()[0].toString());
        shadowOf(banks).clickOnItem(0);
        assertEquals("국민은행", text(form, R.id.input_BankName));
        // Picking item 0 also stores that bank's code, 004.
        assertEquals("004", app().contract_DataList.get("sBankCode"));

        // The account number 999 is rejected by the holder check. The negative button closes the
        // dialog, leaving the form ready for another try.
        type(form, R.id.input_BankNum, "999");
        form.input_BankUserNameCheck.performClick();
        assertEquals("예금주를 확인할 수 없는 계좌입니다.", message("예금주를 확인할 수 없는 계좌입니다."));
        press(dialog("예금주를 확인할 수 없는 계좌입니다."), AlertDialog.BUTTON_NEGATIVE);

        type(form, R.id.input_BankNum, "12345678901234");
        form.input_BankUserNameCheck.performClick();
        press(dialog("정상 확인되었습니다."), AlertDialog.BUTTON_NEGATIVE);
        // A valid account fills in the holder's name from the server and disables the check
        // button.
        assertEquals("홍길동", text(form, R.id.input_BankUserName));
        assertFalse(form.input_BankUserNameCheck.isEnabled());
    }

    @Test
    public void nextNamesTheFirstMissingField() throws Exception {
        Act3_InputData form = form("12가3456");
        // Nothing has been typed yet, and mileage is the first field Next checks.
        form.findViewById(R.id.input_Nextbtn).performClick();
        assertEquals("주행거리를 입력해주세요.", message("주행거리를 입력해주세요."));
        // A missing field keeps the form from starting the contract screen.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void nextWithAllFieldsStoresTheValuesForTheContract() throws Exception {
        Act3_InputData form = form("12가3456");
        // Tapping the company and VAT toggles changes the extras checked below to "2" and "N".
        form.findViewById(R.id.input_check_company).performClick();
        form.findViewById(R.id.input_Vat).performClick();
        Intent contract = fillAndGoOn(form).getIntent();
        assertEquals("N", contract.getStringExtra("sCarFullPaymentVatYN"));
        assertEquals("2", contract.getStringExtra("sContractSelleeType"));
        assertEquals("1", contract.getStringExtra("sContractPayType"));
        assertEquals("850101-1234567", contract.getStringExtra("sUserRegNum"));
        assertEquals("12가3456", app().contract_DataList.get("sCarNum"));
        // The typed mileage 45210 is stored with a thousands separator.
        assertEquals("45,210", app().contract_DataList.get("sCarRunning"));
        assertEquals("6,000,000", app().contract_DataList.get("sMemeMoney"));
        // Only the 500,000 direct payment was typed, so the remittance is 6,000,000 − 500,000 =
        // 5,500,000.
        assertEquals("5,500,000", app().contract_DataList.get("sPaytoRemit"));
        assertEquals("홍길동", app().contract_DataList.get("sSellerName"));
        assertEquals("국민은행", app().contract_DataList.get("sBankName"));
    }

    @Test
    public void theAddressPopupReturnsWhatWasTyped() throws Exception {
        Act3_InputData form = form("12가3456");
        form.findViewById(R.id.input_SellerAddress).performClick();
        Intent request = shadowOf(form).peekNextStartedActivityForResult().intent;
        // The request code tells the form's onActivityResult which address field the popup's
        // answer belongs to.
        assertEquals(BaseActivity.SELLER_ADDRESS, shadowOf(form).peekNextStartedActivityForResult().requestCode);
        Pop_Address popup = launch(Pop_Address.class, request).get();
        ((EditText) popup.findViewById(R.id.address_PostNumber)).setText("07505");
        ((EditText) popup.findViewById(R.id.address_Address)).setText("서울시 강서구 공항대로 200");
        popup.findViewById(R.id.address_OK).performClick();
        // OK finishes the popup, which is why its result can be handed back to the form.
        assertEquals(true, popup.isFinishing());
        returnResult(form, popup);
        assertEquals("서울시 강서구 공항대로 200", text(form, R.id.input_SellerAddress));
        assertEquals("07505", form.sContractSelleePost);
    }
}
