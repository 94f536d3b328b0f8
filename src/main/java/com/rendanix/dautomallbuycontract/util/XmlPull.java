/*
 * Parses XML strings with a namespace-aware pull parser. xmlPull walks every parser event and
 * returns a readable trace of the document, one event per line, while getXmlData turns each Table
 * or Table1 element into a map of chosen child values and collects those maps in document order.
 * Neither method keeps state between calls.
 */
package com.rendanix.dautomallbuycontract.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlPull {
	
	 public String xmlPull(String strXmlVaule) throws XmlPullParserException, IOException {
		 
		String strRtn = "";
		
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	    factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		
		xpp.setInput(new StringReader( strXmlVaule ));
		int eventType = xpp.getEventType();
		// Example: "<a>x</a>" yields lines "Start document", "Start tag a", "Text x", "End tag a".
		while (eventType != XmlPullParser.END_DOCUMENT) {
          if(eventType == XmlPullParser.START_DOCUMENT) {
        	  strRtn += "Start document \n ";
          } else if(eventType == XmlPullParser.END_DOCUMENT) {
        	  strRtn += "End document \n ";
          } else if(eventType == XmlPullParser.START_TAG) {
        	  strRtn += "Start tag "+xpp.getName()+"\n ";
          } else if(eventType == XmlPullParser.END_TAG) {
        	  strRtn += "End tag "+xpp.getName()+"\n ";
          } else if(eventType == XmlPullParser.TEXT) {
        	  strRtn += "Text "+xpp.getText()+"\n ";
          }
          eventType = xpp.next();
		}
		return strRtn;
	 }

	 
	/**
	 * XMl String값을 읽어서 원하는 값을 추출해주는 함수
	 * @param strXmlData  읽을 Xml이 있는 String
	 * @param hmArray1 읽고자 하는 항목명
	 * @return ArrayList<HashMap<String,String>>
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	
	public ArrayList<HashMap<String, String>> getXmlData(String strXmlData,HashMap<String, String> hmArray1) throws XmlPullParserException, IOException {
		
		// Only the keys of hmArray1 are read, never its values; each Table or Table1 element
		// yields one map holding every key, with "" for any child it lacks.
		ArrayList<HashMap<String, String>> strArray = new ArrayList<HashMap<String,String>>();
		
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		
		xpp.setInput(new StringReader( strXmlData ));
		int eventType = xpp.getEventType();
		
		HashMap<String, String> hmArray = null;
		
		String strText = "";
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
          if(eventType == XmlPullParser.START_TAG) {
        	  // Remembers the most recent start tag name so that the next TEXT event can be
        	  // matched against the wanted keys.
        	  strText = xpp.getName();
        	  if("Table".equals(strText) || "Table1".equals(strText)){
        		  hmArray = new HashMap<String, String>();
        		  Set<String> keySet = hmArray1.keySet();
        		  Iterator<String> iter = keySet.iterator();
        		  while(iter.hasNext()){
        			  String key = iter.next();
        			  hmArray.put(key, "");
        		  }
        	  }
          } else if(eventType == XmlPullParser.END_TAG) {
        	  strText = xpp.getName();
        	  if("Table".equals(strText) || "Table1".equals(strText)){
        		  strArray.add(hmArray);
        	  }else
        	  {
        		  // Clearing after a child closes stops whitespace or text that follows it from
        		  // being stored under that child's key.
        		  strText = "";
        	  }
          }
  		  // Example: with key Code, "<Table><Code> A1 </Code></Table>" stores Code="A1", trimmed,
  		  // and the map is added to the list when </Table> arrives.
  		  Set<String> keySet = hmArray1.keySet();
		  Iterator<String> iter = keySet.iterator();
		  while(iter.hasNext()){
			  String key = iter.next();
			  if(strText.equals(key)){
				  if(eventType == XmlPullParser.TEXT) {
					 hmArray.put(key, xpp.getText().trim());
				  }
			  }
		  }
          eventType = xpp.next();
		}
		
		return strArray;
	 }
	
	
}
