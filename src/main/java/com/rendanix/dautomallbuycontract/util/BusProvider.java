package com.rendanix.dautomallbuycontract.util;

import com.squareup.otto.Bus;

/**
 * The app's one Otto bus. Screens register with it while resumed, and RxObservable posts every
 * server result through it.
 */
public class BusProvider {

    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }
}
