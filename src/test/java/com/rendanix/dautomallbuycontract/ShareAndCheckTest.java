package com.rendanix.dautomallbuycontract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Pop_Share (text and e-mail) and Act5_CheckPage (the signed check page), after a completed contract. */
public class ShareAndCheckTest extends AppTestBase {

    Act4_MainContract completedContract() throws Exception {
        Act4_MainContract contract = fillAndGoOn(form("56다7890"));
        complete(contract);
        message("계약서 전송에 성공하였습니다.");
        return contract;
    }

    Pop_Share share() throws Exception {
        Act4_MainContract contract = completedContract();
        contract.main_Share.performClick();
        return next(contract, Pop_Share.class);
    }

    static String outbox() throws Exception {
        return new String(Files.readAllBytes(new File(System.getProperty("standin.outbox")).toPath()), StandardCharsets.UTF_8);
    }

    static Intent checkPageExtras() {
        return new Intent().putExtra("page_CarNum", "56다7890").putExtra("page_CarName", "카니발")
                .putExtra("page_CarRegNum", "KNAMB81ABLS112233").putExtra("page_CarKind", "승합 대형")
                .putExtra("page_BuyerName", "이영희").putExtra("page_BuyerRegNum", "900707-2345678")
                .putExtra("page_BuyeTel", "010-7654-3210").putExtra("page_BuyerAddress", "서울시 마포구 1")
                .putExtra("page_Today", "2026년 12월 17일");
    }

    @Test
    public void theContractImageIsSharedByText() throws Exception {
        Pop_Share share = share();
        type(share, R.id.share_telNum, "010");
        share.share_btnSMS.performClick();
        assertNotNull(dialog("연락처를 입력해주세요."));

        type(share, R.id.share_telNum, "010-7654-3210");
        share.share_btnSMS.performClick();
        assertEquals("010-7654-3210에 전송되었습니다.", message("전송 성공"));
        String url = "/image_product_contract/" + app().sCarCode + "/" + share.sImgFileName;
        assertTrue(outbox(), outbox().contains("Image_Message_Send\t01076543210\t56다7890\t"));
        assertTrue(outbox().contains(url));
        confirm("전송 성공");
        assertTrue(share.isFinishing());
    }

    @Test
    public void theContractImageIsSharedByEmail() throws Exception {
        Pop_Share share = share();
        type(share, R.id.share_email, "hong");
        share.share_btnEmail.performClick();
        assertNotNull(dialog("이메일 주소를 정확하게 입력해주세요."));

        share.findViewById(R.id.btn_addressKind).performClick();
        shadowOf(dialog("이메일 선택")).clickOnItem(1);
        assertEquals("gmail.com", text(share, R.id.share_email2));
        share.share_btnEmail.performClick();
        assertEquals("hong@gmail.com에 전송되었습니다.", message("전송 성공"));
        assertTrue(outbox().contains("Image_EMail_Send\thong@gmail.com\t56다7890\t"));
    }

    @Test
    public void theSignedCheckPageIsUploadedAndStored() throws Exception {
        Act4_MainContract contract = completedContract();
        contract.main_CheckPage.performClick();
        Act5_CheckPage check = next(contract, Act5_CheckPage.class);
        assertEquals("56다7890", text(check, R.id.check_CarNum));
        assertEquals("카니발", text(check, R.id.check_CarName));
        assertEquals("이영희", text(check, R.id.check_BuyerName2));
        assertEquals("900707-2345678", text(check, R.id.check_BuyerRegNum));

        check.check_upload.performClick();
        assertNotNull(dialog("해당 사업자 등록번호를 기재해주세요."));
        type(check, R.id.check_tax1, "123");
        check.check_upload.performClick();
        assertNotNull(dialog("서명해주세요."));

        sign(check, R.id.check_BuyerSign);
        check.check_upload.performClick();
        assertEquals("확인서 전송에 성공하였습니다.", message("확인서 전송에 성공하였습니다."));
        assertEquals(View.VISIBLE, check.check_Print.getVisibility());
        assertEquals(View.GONE, check.check_upload.getVisibility());
        assertTrue(new File(ftpFolder(app().sCarCode), check.sImageFileName).isFile());
    }

    @Test
    public void theCancelButtonStopsARunningUpload() {
        Act5_CheckPage check = launch(Act5_CheckPage.class, checkPageExtras()).get();
        type(check, R.id.check_tax1, "123");
        sign(check, R.id.check_BuyerSign);
        check.check_upload.performClick();
        assertTrue(!check.check_upload.isEnabled());
        check.check_SNCheck_Disconnect2.performClick();
        assertNotNull(dialog("취소되었습니다. 다시 시도해주세요."));
        assertTrue(check.check_upload.isEnabled());
        assertTrue(check.disposables.size() == 0);
    }

    @Test
    public void aFailedCaptureIsReported() {
        Act5_CheckPage check = launch(Act5_CheckPage.class, checkPageExtras()).get();
        check.check_upload.setEnabled(false);
        View nothingToDraw = new View(check);
        new ScreenShot(check, check, 1, check.sFilePath, "empty.png").ScreenShot(nothingToDraw);
        assertEquals("실패하였습니다.\n다시 시도해주세요.", message("실패하였습니다."));
        assertTrue(check.check_upload.isEnabled());
    }

    @Test
    public void nextReturnsToTheLoginScreenAndClearsTheAppState() {
        app().sUserCode = "D1001";
        app().contract_DataList.put("sContractNumber", "2026000001");
        Act5_CheckPage check = launch(Act5_CheckPage.class, checkPageExtras()).get();
        check.findViewById(R.id.check_next).performClick();
        confirm("확인서를 작성하지 않고 종료합니다.");
        assertEquals(Act0_QRLogin.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", app().sUserCode);
        assertTrue(app().contract_DataList.isEmpty());
    }
}
