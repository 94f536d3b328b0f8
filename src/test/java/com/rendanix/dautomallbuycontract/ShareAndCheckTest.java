/*
 * Completes a contract for 56다7890 through inherited helpers, then drives the share popup and the
 * check page that follow it. Sent texts and e-mails are checked in a file named by a system
 * property, which outbox reads, and the uploaded check page is checked by its file in the car's
 * FTP folder. Several tests launch the check page on its own with checkPageExtras and call
 * ScreenShot and RxObservable directly. These cover failed and repeated captures, replies that are
 * not data sets, and uploads that finish out of order. The last test checks that leaving the check
 * page resets the logged-in state.
 */
package com.rendanix.dautomallbuycontract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.rendanix.dautomallbuycontract.util.BusEvent;
import com.rendanix.dautomallbuycontract.util.BusProvider;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/** Pop_Share (text and e-mail) and Act5_CheckPage (the signed check page), after a completed contract. */
public class ShareAndCheckTest extends AppTestBase {

    /**
     * Fills the form, goes on to the contract, completes it and takes the send-success message, so
     * share and check both start from a sent contract.
     */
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

    /**
     * Reads the whole file as UTF-8 on each call, so a check sees every line written to it up to
     * then.
     */
    static String outbox() throws Exception {
        return new String(Files.readAllBytes(new File(System.getProperty("standin.outbox")).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Gives the check page the car and buyer extras it displays, so it can be launched without a
     * contract before it.
     */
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
        // A number of only three digits is refused with the contact prompt.
        type(share, R.id.share_telNum, "010");
        share.share_btnSMS.performClick();
        assertNotNull(dialog("연락처를 입력해주세요."));

        type(share, R.id.share_telNum, "010-7654-3210");
        share.share_btnSMS.performClick();
        assertFalse("no second message while the first is sent", share.share_btnSMS.isEnabled());
        assertEquals("010-7654-3210에 전송되었습니다.", message("전송 성공"));
        // The image path is built from the car code and the file name the popup chose.
        String url = "/image_product_contract/" + app().sCarCode + "/" + share.sImgFileName;
        // The line is tab separated: the send method, the number with its hyphens removed, then
        // the car number. The whole file is the failure message, so a mismatch shows what was
        // written.
        assertTrue(outbox(), outbox().contains("Image_Message_Send\t01076543210\t56다7890\t"));
        assertTrue(outbox().contains(url));
        // Confirming the success message closes the popup.
        confirm("전송 성공");
        assertTrue(share.isFinishing());
    }

    @Test
    public void theContractImageIsSharedByEmail() throws Exception {
        Pop_Share share = share();
        // A name with no domain part is refused.
        type(share, R.id.share_email, "hong");
        share.share_btnEmail.performClick();
        assertNotNull(dialog("이메일 주소를 정확하게 입력해주세요."));

        // Item 1 of the domain list fills the second field with gmail.com, and the address sent
        // joins the two fields with @.
        share.findViewById(R.id.btn_addressKind).performClick();
        shadowOf(dialog("이메일 선택")).clickOnItem(1);
        assertEquals("gmail.com", text(share, R.id.share_email2));
        share.share_btnEmail.performClick();
        assertFalse("no second e-mail while the first is sent", share.share_btnEmail.isEnabled());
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

        // The checks run in order: check_tax1 first, then the buyer signature, each blocking the
        // upload with its own dialog.
        check.check_upload.performClick();
        assertNotNull(dialog("해당 사업자 등록번호를 기재해주세요."));
        type(check, R.id.check_tax1, "123");
        check.check_upload.performClick();
        assertNotNull(dialog("서명해주세요."));

        sign(check, R.id.check_BuyerSign);
        check.check_upload.performClick();
        assertEquals("확인서 전송에 성공하였습니다.", message("확인서 전송에 성공하였습니다."));
        // After a successful upload, the print button replaces the upload button, and the image is
        // stored under sImageFileName in the car's FTP folder.
        assertEquals(View.VISIBLE, check.check_Print.getVisibility());
        assertEquals(View.GONE, check.check_upload.getVisibility());
        assertTrue(new File(ftpFolder(app().sCarCode), check.sImageFileName).isFile());
    }

    @Test
    public void theCancelButtonStopsARunningUpload() {
        Act5_CheckPage check = launch(Act5_CheckPage.class, checkPageExtras()).get();
        type(check, R.id.check_tax1, "123");
        sign(check, R.id.check_BuyerSign);
        // Upload is disabled while it runs. The cancel button must show its dialog, turn upload
        // back on and leave disposables empty.
        check.check_upload.performClick();
        assertTrue(!check.check_upload.isEnabled());
        check.check_SNCheck_Disconnect2.performClick();
        assertNotNull(dialog("취소되었습니다. 다시 시도해주세요."));
        assertTrue(check.check_upload.isEnabled());
        assertTrue(check.disposables.size() == 0);
    }

    @Test
    public void aFailedCaptureIsReported() throws Exception {
        Act5_CheckPage check = launch(Act5_CheckPage.class, checkPageExtras()).get();
        // The button is disabled as a running upload would leave it, so the check below shows that
        // a failed capture turns it back on.
        check.check_upload.setEnabled(false);
        // A View that was never laid out has no size, and capturing it must end in the failure
        // message.
        View nothingToDraw = new View(check);
        new ScreenShot(check, check, 1, check.sFilePath, "empty.png").takeScreenShot(nothingToDraw);
        assertEquals("실패하였습니다.\n다시 시도해주세요.", message("실패하였습니다."));
        assertTrue(check.check_upload.isEnabled());
        confirm("실패하였습니다.");

        check.check_upload.setEnabled(false);
        // This time the view has a size, but the folder path is a plain file, so the PNG cannot be
        // written there; this must fail the same way.
        File notAFolder = File.createTempFile("check", ".png");
        new ScreenShot(check, check, 1, notAFolder.getPath(), "unwritten.png").takeScreenShot(viewWithSize(check));
        assertEquals("실패하였습니다.\n다시 시도해주세요.", message("실패하였습니다."));
        assertTrue(check.check_upload.isEnabled());
    }

    /**
     * A 40 by 30 view laid out by hand gives a capture a non-empty area without inflating a
     * layout.
     */
    static View viewWithSize(Activity screen) {
        View view = new View(screen);
        view.layout(0, 0, 40, 30);
        return view;
    }

    @Test
    public void aCaptureTakenAgainReplacesTheFileOfTheSameName() {
        Act5_CheckPage check = launch(Act5_CheckPage.class, checkPageExtras()).get();
        List<Integer> results = new ArrayList<>();
        File png = new File(check.sFilePath, "again.png");
        long[] lengths = new long[2];
        // The same name is captured twice. Each capture must report 1, and the file keeps the same
        // non-zero length, so the second write replaces the first rather than adding to it or
        // failing on the existing file.
        for (int i = 0; i < 2; i++) {
            new ScreenShot(check, (result, name) -> results.add(result), 1, check.sFilePath, "again.png").takeScreenShot(viewWithSize(check));
            // taken is an effectively final copy, because the lambda cannot read the changing loop
            // counter i.
            int taken = i + 1;
            waitUntil("the capture", () -> results.size() == taken);
            lengths[i] = png.length();
        }
        assertEquals(Arrays.asList(1, 1), results);
        assertTrue(lengths[0] > 0);
        assertEquals(lengths[0], lengths[1]);
    }

    @Test
    public void aReplyThatIsNoDataSetClosesTheProgressDialog() {
        Act5_CheckPage check = launch(Act5_CheckPage.class, checkPageExtras()).get();
        HashMap<String, String> fields = new HashMap<>();
        fields.put("sCarProductCode", "");
        String errorPage = "<html><body>Service Unavailable<br></body></html>";
        // An HTML error page, which is not a data set, is the reply to getProductCode. The
        // progress dialog shown for the call must still close.
        RxObservable.ExecuteObservable(Observable.just(errorPage), fields, "getProductCode", null, check);
        Dialog waiting = ShadowDialog.getLatestDialog();
        waitUntil("the dialog to close", () -> !waiting.isShowing());
        // The cancel variant must close its own dialog as well, so the latest dialog is taken
        // again after each call.
        RxObservable.ExecuteObservableCancel(Observable.just(errorPage), fields, "getCarDelete", null, check);
        Dialog cancelling = ShadowDialog.getLatestDialog();
        waitUntil("the cancel's dialog to close", () -> !cancelling.isShowing());
    }

    @Test
    public void overlappingUploadsEachReportTheirOwnResult() {
        // With the io scheduler replaced by trampoline, work sent to io runs on the calling
        // thread, so the order of the subject calls below fixes the order in which results are
        // posted.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        PublishSubject<String> failing = PublishSubject.create();
        PublishSubject<String> succeeding = PublishSubject.create();
        Map<String, Object> results = new HashMap<>();
        Object receiver = new Object() {
            @Subscribe
            public void onBusEvent(BusEvent event) {
                // For each key posted on the bus, the receiver records the STRING value of the
                // first map in its list, which is the result that upload reported.
                for (Map.Entry<String, ArrayList> posted : event.object.entrySet()) {
                    results.put(posted.getKey(), ((HashMap<?, ?>) posted.getValue().get(0)).get("STRING"));
                }
            }
        };
        BusProvider.getInstance().register(receiver);
        try {
            RxObservable.ExecuteObservableImage(failing, "first", null);
            RxObservable.ExecuteObservableImage(succeeding, "second", null);
            // The first upload gets its reply first but completes last, after the second has
            // finished. Each key must still hold its own value: -1 for first, 0 for second.
            failing.onNext("-1");
            succeeding.onNext("0");
            succeeding.onComplete();
            idle();
            failing.onComplete();
            idle();
        } finally {
            // Doing this in finally keeps the bus receiver and the trampoline scheduler from
            // carrying into later tests even when a step throws.
            BusProvider.getInstance().unregister(receiver);
            RxJavaPlugins.reset();
        }
        assertEquals("0", results.get("second"));
        assertEquals("-1", results.get("first"));
    }

    @Test
    public void nextReturnsToTheLoginScreenAndClearsTheAppState() {
        // These values stand for the state a logged-in contract would leave behind, set directly
        // so the test checks only the reset.
        app().sUserCode = "D1001";
        app().contract_DataList.put("sContractNumber", "2026000001");
        Act5_CheckPage check = launch(Act5_CheckPage.class, checkPageExtras()).get();
        check.findViewById(R.id.check_next).performClick();
        // Confirming the exit dialog must start the login screen, set sUserCode to an empty string
        // and clear contract_DataList.
        confirm("확인서를 작성하지 않고 종료합니다.");
        assertEquals(Act0_QRLogin.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", app().sUserCode);
        assertTrue(app().contract_DataList.isEmpty());
    }
}
