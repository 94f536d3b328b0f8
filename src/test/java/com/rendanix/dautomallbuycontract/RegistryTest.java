/*
 * Drives the registry screen reached by logging in as D1001 and searching a car number, then the
 * terms screen that Next opens. registry builds the first screen, and terms presses Next, waits
 * until an activity start is recorded and moves on to it. The tests check the record page URL, the
 * request button for cars with and without entries, the history report tab, and the owner data
 * handed to the terms. They also check the car data stored only after the report was opened, and
 * the agreement needed before the input form.
 */
package com.rendanix.dautomallbuycontract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;

/** Act2_WonbuWeb (registry record, seizure/mortgage request, history report) and Act2a_Privacy (terms). */
public class RegistryTest extends AppTestBase {

    /**
     * Every test starts from the same dealer, whom LoginTest shows has access.
     */
    Act2_WonbuWeb registry(String carNum) throws Exception {
        return findCar(login("D1001"), carNum);
    }

    Act2a_Privacy terms(Act2_WonbuWeb registry) {
        registry.findViewById(R.id.web_Next).performClick();
        // Next does not start the terms screen at once, so the test polls with
        // peekNextStartedActivity, which leaves the recorded intent in place for next to take.
        waitUntil("the terms screen", () -> shadowOf(registry).peekNextStartedActivity() != null);
        return next(registry, Act2a_Privacy.class);
    }

    @Test
    public void theRegistryPageOfTheRecordIsLoaded() throws Exception {
        Act2_WonbuWeb registry = registry("12가3456");
        // The record code begins with W, and the page URL is the detail view address followed by
        // that code.
        assertTrue(registry.wondbuCode.startsWith("W"));
        assertEquals("https://api.vehicle-portal.example/sub_ku_m/ku_m_car_wonbu_detail_view.aspx?sCarWonbuDetailCode="
                + registry.wondbuCode, shadowOf(registry.mWebView).getLastLoadedUrl());
        // For a car with nothing to request, the button is both disabled and given zero width, so
        // it takes no room in the layout.
        assertFalse("no seizures or mortgages", registry.web_WonbuCehck.isEnabled());
        assertEquals(0, registry.web_WonbuCehck.getLayoutParams().width);
    }

    @Test
    public void seizuresOrMortgagesCanBeSentForConfirmation() throws Exception {
        Act2_WonbuWeb registry = registry("34나5678");
        // 34나5678 is the car with entries, so the button is enabled and confirming leads to the
        // success message.
        assertTrue(registry.web_WonbuCehck.isEnabled());
        registry.web_WonbuCehck.performClick();
        confirm("요청 하시겠습니까?");
        assertEquals("정상 처리되었습니다.", message("정상 처리되었습니다."));
    }

    @Test
    public void theHistoryReportIsLoadedAndShown() throws Exception {
        Act2_WonbuWeb registry = registry("12가3456");
        registry.web_carHistory.performClick();
        // isCarHistoryOpen turns true only after loading. The report goes into the second WebView,
        // the tab host moves to index 1, and the load button gives way to web_carHistoryButton.
        waitUntil("the history report", () -> registry.isCarHistoryOpen);
        assertTrue(shadowOf(registry.mWebView2).getLastLoadedUrl()
                .endsWith("car_history_m_view.aspx?sCarHistoryCode=" + registry.historyCode));
        assertEquals(1, registry.tabHost.getCurrentTab());
        assertEquals(View.GONE, registry.web_carHistory.getVisibility());
        assertEquals(View.VISIBLE, registry.web_carHistoryButton.getVisibility());
    }

    @Test
    public void aCarWithoutHistoryShowsTheServersMessage() throws Exception {
        Act2_WonbuWeb registry = registry("34나5678");
        registry.web_carHistory.performClick();
        assertEquals("이력정보가 없는 차량입니다.", message("이력정보가 없는 차량입니다."));
        // Without a report, the flag stays false.
        assertFalse(registry.isCarHistoryOpen);
    }

    @Test
    public void nextLooksTheOwnerUpForTheTerms() throws Exception {
        Act2_WonbuWeb registry = registry("12가3456");
        Act2a_Privacy terms = terms(registry);
        assertEquals("홍길동", terms.sUserName);
        assertEquals("01098765432", terms.sUserTelnum);
        assertEquals("8501011234567", terms.sUserRegNum);
        // Without the report opened first, Next passes CarHistoryOpen false and stores no car
        // data, in contrast to the next test.
        assertFalse(terms.CarHistoryOpen);
        assertTrue(app().contract_NewDataList.isEmpty());
    }

    @Test
    public void afterTheHistoryReportNextStoresTheCarData() throws Exception {
        Act2_WonbuWeb registry = registry("12가3456");
        registry.web_carHistory.performClick();
        waitUntil("the history report", () -> registry.isCarHistoryOpen);
        Act2a_Privacy terms = terms(registry);
        assertTrue(terms.CarHistoryOpen);
        // Once the report has been opened, the new-contract map holds the car's colour and code
        // plus both record codes, equal to those the registry screen used.
        assertEquals("흰색", app().contract_NewDataList.get("sCarColorName"));
        assertEquals("1010501", app().contract_NewDataList.get("sCarCode3"));
        assertEquals(registry.historyCode, app().contract_NewDataList.get("sCarHistoryCode"));
        assertEquals(registry.wondbuCode, app().contract_NewDataList.get("sCarWonbuDetailCode"));
    }

    @Test
    public void theTermsMustBeAgreedToGoOn() throws Exception {
        Act2a_Privacy terms = terms(registry("12가3456"));
        terms.findViewById(R.id.privacy_btn).performClick();
        // With the box unticked, the button only shows the agreement message and starts nothing.
        assertEquals("이용약관에 동의해주세요.", message("이용약관에 동의해주세요."));
        assertNull(shadowOf(terms).getNextStartedActivity());

        // The message is dismissed with its positive button before the box is ticked and the
        // button is pressed again.
        press(dialog("이용약관에 동의해주세요."), AlertDialog.BUTTON_POSITIVE);
        terms.findViewById(R.id.privacy_checkmsg).performClick();
        terms.findViewById(R.id.privacy_btn).performClick();
        Intent form = shadowOf(terms).getNextStartedActivity();
        assertEquals(Act3_InputData.class.getName(), form.getComponent().getClassName());
        assertEquals("홍길동", form.getStringExtra("sUserName"));
        assertEquals("8501011234567", form.getStringExtra("sUserRegNum"));
        // The record code passes through the terms screen's intent unchanged into the form.
        assertEquals(terms.getIntent().getStringExtra("wondbuCode"), form.getStringExtra("wondbuCode"));
    }
}
