/*
 * Application subclass holding process-wide mutable state in public fields: user and car codes, a
 * signal value, string maps, a replay flag and parallel code, name and content lists.
 */
package com.rendanix.dautomallbuycontract.util;

import android.app.Application;

import java.util.HashMap;

public class AppClass extends Application {

	public String sUserCode = "";
	public String sCarNum = "";
	public String sCarCode = "";

	public int _rssi = 0;

	public HashMap<String, String> qrDealerInfoList = new HashMap<String, String>();

	public HashMap<String, String> contract_DataList = new HashMap<String, String>();
	public HashMap<String, String> contract_NewDataList = new HashMap<String, String>();

	public Boolean replay = false;
	public CharSequence[] codeList;
	public CharSequence[] nameList;
	public CharSequence[] contentList;

}
