/*
 * Event payload wrapping a map of string keys to raw lists, plus an optional extra object.
 */
package com.rendanix.dautomallbuycontract.util;

import java.util.ArrayList;
import java.util.HashMap;

public class BusEvent {

    public final HashMap<String, ArrayList> object;
	public Object object1 = null;

    public BusEvent(HashMap<String, ArrayList> returnObject) {
        this.object = returnObject;
    }
}
