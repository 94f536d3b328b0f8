/*
 * Drives the car search after a dealer login. A number that is too short is refused. A car not yet
 * entered goes to the registry screen, with its registry data stored on app(). A car this dealer
 * entered asks whether to go on and marks a replay. A car another dealer entered names that dealer
 * and stops, and an unknown number shows the server's message.
 */
package com.rendanix.dautomallbuycontract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;

public class SearchTest extends AppTestBase {

    @Test
    public void aNumberOfThreeCharactersOrFewerIsRefused() throws Exception {
        Act1_SearchCar search = login("D1001");
        // With its space this text is four characters, but the next test shows spaces are taken
        // out of the number, which leaves three, so it is refused.
        search(search, "12 가");
        assertEquals("차량번호를 정확하게 입력해주세요.", message("차량번호를 정확하게 입력해주세요."));
    }

    @Test
    public void aCarNotEnteredYetIsLookedUpInTheRegistry() throws Exception {
        Act2_WonbuWeb registry = findCar(login("D1001"), "12가 3456");
        // The space typed in the number is gone from the stored sCarNum.
        assertEquals("12가3456", app().sCarNum);
        assertEquals("쏘나타", app().contract_DataList.get("CNM"));
        assertEquals("KMHE341DBKA123456", app().contract_DataList.get("VIN"));
        assertEquals("김딜러", app().contract_DataList.get("sUserName"));
        assertEquals("새봄모터스", app().contract_DataList.get("sStoreName"));
        // replay stays false for a car not entered before, and the search hands the record code on
        // as SEARCH_WONBUCODE.
        assertEquals(false, app().replay);
        assertEquals(registry.wondbuCode, registry.getIntent().getStringExtra("SEARCH_WONBUCODE"));
    }

    @Test
    public void aCarThisDealerEnteredAsksToGoOn() throws Exception {
        Act1_SearchCar search = login("D1001");
        search(search, "90마1122");
        // The message must be the entry line with a yyyy-mm-dd date in parentheses, a blank line,
        // then the question. The date is checked only for its shape.
        assertTrue(message("계속 진행하시겠습니까?").matches("이미 입고된 차량입니다.\\(\\d{4}-\\d{2}-\\d{2}\\)\n\n계속 진행하시겠습니까\\?"));
        confirm("계속 진행하시겠습니까?");
        waitUntil("the registry screen", () -> shadowOf(search).peekNextStartedActivity() != null);
        next(search, Act2_WonbuWeb.class);
        assertEquals(true, app().replay);
        assertEquals("모닝", app().contract_DataList.get("CNM"));
    }

    @Test
    public void aCarAnotherDealerEnteredNamesThatDealer() throws Exception {
        Act1_SearchCar search = login("D1001");
        search(search, "78라1234");
        // The dialog carrying the other dealer's store, name and phone must have the dated entry
        // line as its message, and no screen is started.
        assertEquals("이미 입고된 차량입니다.(2025-11-07)", message("[한빛자동차] 이딜러, Tel.010-2345-6789"));
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void aCarNotInTheRegistryShowsTheServersMessage() throws Exception {
        Act1_SearchCar search = login("D1001");
        search(search, "99허9999");
        assertEquals("조회된 차량 정보가 없습니다. (99허9999)", message("조회된 차량 정보가 없습니다."));
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
