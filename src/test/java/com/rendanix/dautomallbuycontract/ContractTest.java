/*
 * Drives Act4_MainContract from a filled form. The tests check that the form's values, the summed
 * amount, the chosen bank and the dates appear on the contract, and that signatures show in every
 * place of their party. They also check the order in which completion asks for the display box and
 * the signatures, that completion numbers the contract, enters the car and uploads its image over
 * FTP, and that cancelling a running upload removes the car from the server. Each test starts from
 * a fresh login and uses the car number that leads to the server case it checks.
 */
package com.rendanix.dautomallbuycontract;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.rendanix.dautomallbuycontract.util.ConnSoap;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Arrays;

/** Act4_MainContract: the contract shown from the form, signed, completed, uploaded and cancelled. */
public class ContractTest extends AppTestBase {

    @Test
    public void theContractShowsTheFormsValues() throws Exception {
        // The car name, owner and registration number come from the server's record for this car
        // number, and the buyer is the logged-in dealer.
        Act4_MainContract contract = contract("12가3456");
        assertEquals("12가3456", text(contract, R.id.main_CarNum));
        assertEquals("쏘나타", text(contract, R.id.main_CarName));
        assertEquals("홍길동", text(contract, R.id.main_SellerName2));
        assertEquals("김딜러", text(contract, R.id.main_BuyerName2));
        assertEquals("850101-1234567", text(contract, R.id.main_regnum));
        assertEquals("[ v ] 부가세 포함", text(contract, R.id.main_Vat));
        assertEquals("1,000,000", text(contract, R.id.main_GeyakMoney));
        // The total is 1,000,000 + 2,000,000 + 3,000,000 from fillAndGoOn, shown with thousands
        // separators.
        assertEquals("6,000,000", text(contract, R.id.main_MemeMoney));
        assertEquals("국민은행", text(contract, R.id.main_BankName));
        String today = app().contract_DataList.get("sNowDate");
        assertEquals(today, text(contract, R.id.main_ContractDate));
        assertEquals(today, text(contract, R.id.main_ZanDate));
        // The closing clause ends with the contract date framed by spaces, the same value the app
        // stores as sNowDate.
        assertTrue(text(contract, R.id.main_LastRule).endsWith("계약일자 :    " + today + "   "));
    }

    @Test
    public void editingAnInstalmentAddsTheAmountsUpAgain() throws Exception {
        Act4_MainContract contract = contract("12가3456");
        type(contract, R.id.main_ZanMoney, "4000000");
        // Replacing the balance with 4,000,000 gives 1,000,000 + 2,000,000 + 4,000,000 =
        // 7,000,000.
        assertEquals("7,000,000", text(contract, R.id.main_MemeMoney));
    }

    @Test
    public void theDatePickerWritesTheFieldThatWasTapped() throws Exception {
        Act4_MainContract contract = contract("12가3456");
        String today = text(contract, R.id.main_GeyakDate);
        pickDate(contract, R.id.main_ZanDate, 2027, 1, 3);
        assertEquals("2027년 2월 3일", text(contract, R.id.main_ZanDate));
        // Only the tapped field changes; the other date fields keep the date they opened with.
        assertEquals(today, text(contract, R.id.main_GeyakDate));
        assertEquals(today, text(contract, R.id.main_JoongdoDate));
        assertEquals(today, text(contract, R.id.main_CarSendDate));
    }

    @Test
    public void theBankListPicksABank() throws Exception {
        Act4_MainContract contract = contract("12가3456");
        contract.findViewById(R.id.main_BankName).performClick();
        shadowOf(dialog("거래 은행을 선택하세요.")).clickOnItem(1);
        assertEquals("신한은행", text(contract, R.id.main_BankName));
        // Item 1 carries its own bank code, unlike item 0, which stores 004.
        assertEquals("088", app().contract_DataList.get("sBankCode"));
    }

    @Test
    public void eachSignatureShowsInEveryPlaceOfItsParty() throws Exception {
        Act4_MainContract contract = contract("12가3456");
        File png = sign(contract, R.id.main_sellerSign);
        byte[] magic = new byte[8];
        try (FileInputStream in = new FileInputStream(png)) {
            assertEquals(8, in.read(magic));
        }
        // These are the eight-byte signature bytes every PNG file begins with.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, magic);
        Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
        assertTrue(bitmap.getWidth() > 0 && bitmap.getHeight() > 0);
        assertTrue(png.getParent().endsWith("/D_Temp"));

        assertTrue(contract.isSellerSign);
        assertFalse(contract.isBuyerSign);
        // One seller signature fills both seller places, and the buyer's signature fills all three
        // buyer places.
        assertNotNull(((ImageView) contract.findViewById(R.id.main_sellerSign)).getDrawable());
        assertNotNull(((ImageView) contract.findViewById(R.id.main_sellerSign2)).getDrawable());
        sign(contract, R.id.main_buyerSign);
        for (int place : new int[]{R.id.main_buyerSign, R.id.main_buyerSign2, R.id.main_buyerSign3}) {
            assertNotNull(((ImageView) contract.findViewById(place)).getDrawable());
        }
    }

    @Test
    public void completingAsksForTheDisplayBoxAndBothSignatures() throws Exception {
        Act4_MainContract contract = contract("12가3456");
        // With nothing done, the first demand is the display box. Confirming it checks the box,
        // and the next two attempts ask for the seller's, then the buyer's, signature.
        contract.main_Complete.performClick();
        confirm("제시를 하셔야 주차위치 배정이 가능합니다.");
        assertTrue(contract.main_jesiChecker.isChecked());
        contract.main_Complete.performClick();
        assertNotNull(dialog("양도인의 서명이 필요합니다."));
        sign(contract, R.id.main_sellerSign);
        contract.main_Complete.performClick();
        assertNotNull(dialog("양수인의 서명이 필요합니다."));
        // Completion was refused at every step, so no car was entered on the server.
        assertEquals("", app().sCarCode);
    }

    @Test
    public void aCompletedContractIsStoredNumberedAndUploaded() throws Exception {
        Act4_MainContract contract = contract("11바2233");
        complete(contract);
        assertEquals("계약서 전송에 성공하였습니다.", message("계약서 전송에 성공하였습니다."));
        String number = app().contract_DataList.get("sContractNumber");
        // The contract number starts with the contract's year.
        assertTrue(number.startsWith(String.valueOf(contract.yyyy)));
        assertEquals("계약서 번호 : " + number, contract.contractNum.getText().toString());
        assertTrue(app().sCarCode.startsWith("P"));
        // The uploaded contract image lands in the FTP folder named after the car code the server
        // returned.
        File image = new File(ftpFolder(app().sCarCode), contract.sImgFileName);
        assertTrue(image.isFile() && image.length() > 0);
        for (View shown : Arrays.asList(contract.main_Print, contract.main_Share, contract.main_CheckPage,
                contract.main_Cancel, contract.main_Complete_msg, contract.main_protect)) {
            assertEquals(View.VISIBLE, shown.getVisibility());
        }
        assertEquals(View.INVISIBLE, contract.main_Complete.getVisibility());
        assertEquals(View.GONE, contract.ll_progressBar.getVisibility());
        // the upload's cancel button, shown five seconds on if the work still runs, stays hidden
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, contract.main_SNCheck_Disconnect.getVisibility());
    }

    @Test
    public void theDealersOwnCarIsEnteredAgainWithTheSameCode() throws Exception {
        Act4_MainContract contract = contract("90마1122");
        // This car number is one the server already holds for the dealer, which sets replay.
        // Completing it reuses the car code the server has, rather than creating a new one.
        assertTrue(app().replay);
        complete(contract);
        message("계약서 전송에 성공하였습니다.");
        assertEquals("P2025120100002", app().sCarCode);
        assertTrue(new File(ftpFolder("P2025120100002"), contract.sImgFileName).isFile());
    }

    @Test
    public void cancellingARunningUploadDeletesTheCar() throws Exception {
        Act4_MainContract contract = contract("56다7890");
        complete(contract);
        // The cancel button is pressed only after the car has been entered, so there is something
        // on the server to delete.
        waitUntil("the car's entry", () -> !app().sCarCode.isEmpty());
        contract.main_SNCheck_Disconnect.performClick();
        String exists = "ps_GetCarExist '56다7890'";
        long deadline = System.currentTimeMillis() + 10000;
        // Polls the server every 20 ms for up to 10 seconds until it reports the car gone; the
        // assertion below fails the test if the deadline passed first.
        while (!new ConnSoap().Procedure_Input01(exists).equals("<rtn>NO</rtn>") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals("<rtn>NO</rtn>", new ConnSoap().Procedure_Input01(exists));
        assertEquals("취소되었습니다. 다시 시도해주세요.", message("취소되었습니다."));
        // After cancelling, the complete button is enabled again so the dealer can retry.
        assertTrue(contract.main_Complete.isEnabled());
    }
}
