/*
 * Blocking SOAP client for a .NET web service, with one public method per remote operation, each
 * returning the reply as a string. Every method follows the same steps. It builds a SoapObject
 * named after the operation, adds its arguments as named properties, wraps it in a SOAP 1.1
 * envelope in .NET mode, and posts it through HttpTransportSE to one of five endpoints under
 * SERVER. The calls share only the endpoint constants and the per-instance timeout, and any
 * failure yields the literal string ERROR.
 */
package com.rendanix.dautomallbuycontract.util;

import android.util.Log;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Each call builds a new envelope and transport, so no connection or reply is kept between calls
 * and one instance can serve many requests in a row.
 */
public class ConnSoap {

    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * Read once when the class loads, from the dautomall.server system property with a built-in
     * default; setting the property later does not change any of the endpoint constants derived
     * from it.
     */
    private static final String SERVER = System.getProperty("dautomall.server", "https://api.carshop.example");
    /**
     * Every endpoint below is SERVER plus a fixed path, and which endpoint a method posts to is
     * fixed per operation, so moving an operation means changing the HttpTransportSE line in its
     * method.
     */
    private static final String URL = SERVER + "/sub_asmx/asmx_soap.asmx";
    private static final String KUURL_HISTORY = SERVER + "/sub_asmx/asmx_json_dam_to_carhistory.asmx";
    private static final String KUURL_GET = SERVER + "/sub_asmx/asmx_json_dam_to_ku.asmx";
    private static final String KUURL_SEND = SERVER + "/sub_asmx/asmx_json_dam_to_ecal.asmx";
    private static final String KUURL_SEND2 = SERVER + "/sub_asmx/asmx_json.asmx";
    private static final String HISTORY_GET = SERVER + "/sub_asmx/asmx_json.asmx";
    private static final String SOAP_ACTION = "http://tempuri.org/";


    /**
     * The Java method Procedure_Input01 sends the remote operation Procedure_List01, so its SOAP
     * element and action differ from the method name.
     */
    private static final String Procedure_Input01 = "Procedure_List01";
    private static final String Procedure_Execute01 = "Procedure_Execute01";

    private static final String CarWonbuDetail_Search = "CarWonbuDetail_Search";
    /**
     * The Java method CarWonbuDetail_Request sends the remote operation
     * CarWonbuDetail_Request_Input; the other operation constants match their method names.
     */
    private static final String CarWonbuDetail_Request = "CarWonbuDetail_Request_Input";
    private static final String CarWonbuDetail_Ku_Send = "CarWonbuDetail_Ku_Send";
    private static final String CarProductInfo_Send = "CarProductInfo_Send";
    private static final String CarHistory_Search = "CarHistory_Search";
    private static final String ContractInfo_Ecal_Send = "ContractInfo_Ecal_Send";
    private static final String BankUse_Search = "BankUse_Search";
    private static final String CarInfo_Search = "CarInfo_Search";
    private static final String ContractInfo_Message_Send = "ContractInfo_Message_Send";
    private static final String ContractInfo_Email_Send = "ContractInfo_Email_Send";
    private static final String Image_Message_Send = "Image_Message_Send";
    private static final String Image_EMail_Send = "Image_EMail_Send";

    /**
     * Passed to HttpTransportSE as its timeout in milliseconds, so 20000 allows about 20 seconds;
     * a slower reply makes the call throw and the method return ERROR.
     */
    private int Time_Out = 20000;

    /**
     * Sends the query text as the single sQuery argument to Procedure_List01 on the general URL
     * endpoint and returns the server's string reply. The call blocks, so run it off the UI
     * thread: Android rejects network use on the main thread with an exception, which the catch
     * below turns into ERROR.
     */
    public String Procedure_Input01(String sQuery) {
        // Stays ERROR unless the reply is read and converted, so every failure path returns this
        // same sentinel.
        String sRtnValue = "ERROR";
        SoapObject Request = new SoapObject(NAMESPACE, Procedure_Input01);
        Log.i("test", sQuery);
        Request.addProperty("sQuery", sQuery);


        // 110 is ksoap2's SOAP 1.1 version constant; every method in this class uses the same
        // envelope version.
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        // In dotNet mode, ksoap2 writes the parameters in the operation's namespace so an ASP.NET
        // service can bind them by name; without it the service may receive them as empty.
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);

        HttpTransportSE se = new HttpTransportSE(URL, Time_Out);
        try {
            // The SOAPAction is the namespace followed directly by the operation name, and it must
            // match the service's declared action for the request to be dispatched.
            se.call(NAMESPACE + Procedure_Input01, soapEnvelope);
            // The cast expects a single primitive result. A structured reply throws
            // ClassCastException, and an empty one makes toString throw, so both end in ERROR.
            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sRtnValue;
    }

    /**
     * Same steps as Procedure_Input01, sending Procedure_Execute01 to the general URL endpoint; it
     * logs the reply instead of the query.
     */
    public String Procedure_Execute01(String sQuery) {

        String sRtnValue = "ERROR";

        SoapObject Request = new SoapObject(NAMESPACE, Procedure_Execute01);
        Request.addProperty("sQuery", sQuery);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);

        HttpTransportSE se = new HttpTransportSE(URL, Time_Out);
        try {
            se.call(NAMESPACE + Procedure_Execute01, soapEnvelope);
            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
            Log.i("test", sRtnValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sRtnValue;

    }

    /**
     * Sends four strings unchanged to the KUURL_GET endpoint. The property names must match the
     * server's parameter names exactly, because the .NET side binds arguments by element name.
     */
    public String CarWonbuDetail_Search(String sSearchType, String sUserCode, String sCarProductNum, String sRequest) {
        String sRtnValue = "ERROR";
        SoapObject Request = new SoapObject(NAMESPACE, CarWonbuDetail_Search);
        Request.addProperty("sSearchType", sSearchType);
        Request.addProperty("sUserCode", sUserCode);
        Request.addProperty("sCarProductNum", sCarProductNum);
        Request.addProperty("sRequest", sRequest);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);

        // KUURL_GET is also the endpoint for CarWonbuDetail_Ku_Send; the other operations go
        // elsewhere.
        HttpTransportSE se = new HttpTransportSE(KUURL_GET, Time_Out);
        try {
            se.call(NAMESPACE + CarWonbuDetail_Search, soapEnvelope);
            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
            Log.i("test", sRtnValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sRtnValue;
    }

    /**
     * Posts to KUURL_SEND, the endpoint shared with ContractInfo_Ecal_Send and BankUse_Search.
     */
    public String CarProductInfo_Send(String sCarProductCode, String sInputType, String sUserCode, String sRequest) {
        String sRtnValue = "ERROR";
        SoapObject Request = new SoapObject(NAMESPACE, CarProductInfo_Send);
        Request.addProperty("sCarProductCode", sCarProductCode);
        Request.addProperty("sInputType", sInputType);
        Request.addProperty("sUserCode", sUserCode);
        Request.addProperty("sRequest", sRequest);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);

        HttpTransportSE se = new HttpTransportSE(KUURL_SEND, Time_Out);
        try {
            se.call(NAMESPACE + CarProductInfo_Send, soapEnvelope);
            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
            Log.i("test", sRtnValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sRtnValue;
    }


    /**
     * Three arguments go to KUURL_SEND2 under the operation name CarWonbuDetail_Request_Input; the
     * reply string comes back unchanged, or ERROR on any failure.
     */
    public String CarWonbuDetail_Request(String sCarWonbuDetailCode, String sUserCode, String sRequest) {
        String sRtnValue = "ERROR";
        SoapObject Request = new SoapObject(NAMESPACE, CarWonbuDetail_Request);
        Request.addProperty("sCarWonbuDetailCode", sCarWonbuDetailCode);
        Request.addProperty("sUserCode", sUserCode);
        Request.addProperty("sRequest", sRequest);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);

        HttpTransportSE se = new HttpTransportSE(KUURL_SEND2, Time_Out);
        try {
            se.call(NAMESPACE + CarWonbuDetail_Request, soapEnvelope);
            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
            Log.i("test", sRtnValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sRtnValue;
    }

    /**
     * The only operation routed to KUURL_HISTORY; its four arguments have the same names and order
     * as CarWonbuDetail_Search.
     */
    public String CarHistory_Search(String sSearchType, String sUserCode, String sCarProductNum, String sRequest) {
        String sRtnValue = "ERROR";
        SoapObject Request = new SoapObject(NAMESPACE, CarHistory_Search);
        Request.addProperty("sSearchType", sSearchType);
        Request.addProperty("sUserCode", sUserCode);
        Request.addProperty("sCarProductNum", sCarProductNum);
        Request.addProperty("sRequest", sRequest);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);

        HttpTransportSE se = new HttpTransportSE(KUURL_HISTORY, Time_Out);
        try {
            se.call(NAMESPACE + CarHistory_Search, soapEnvelope);
            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
            Log.i("test", sRtnValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sRtnValue;
    }


    /**
     * Five arguments are added in the order search type, import type, product number, user code,
     * request, and that order becomes the element order in the SOAP body.
     */
    public String CarInfo_Search(String sSearchType, String sCarImportType, String sCarProductNum, String sUserCode, String sRequest) {
        String sRtnValue = "ERROR";
        SoapObject Request = new SoapObject(NAMESPACE, CarInfo_Search);
        Request.addProperty("sSearchType", sSearchType);
        Request.addProperty("sCarImportType", sCarImportType);
        Request.addProperty("sCarProductNum", sCarProductNum);
        Request.addProperty("sUserCode", sUserCode);
        Request.addProperty("sRequest", sRequest);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);

        // KUURL_SEND2 also serves CarWonbuDetail_Request and the message, email and image
        // operations.
        HttpTransportSE se = new HttpTransportSE(KUURL_SEND2, Time_Out);
        try {
            se.call(NAMESPACE + CarInfo_Search, soapEnvelope);
            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
            Log.i("test", sRtnValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sRtnValue;
    }

    /**
     * Posts six strings to KUURL_SEND; each value goes in as given, so an empty string is sent as
     * an empty element rather than being left out.
     */
    public String ContractInfo_Ecal_Send(String sContractNumber, String sCarProductCode, String sContractType, String sInputType, String sUserCode, String sRequest) {
        String sRtnValue = "ERROR";
        SoapObject Request = new SoapObject(NAMESPACE, ContractInfo_Ecal_Send);
        Request.addProperty("sContractNumber", sContractNumber);
        Request.addProperty("sCarProductCode", sCarProductCode);
        Request.addProperty("sContractType", sContractType);
        Request.addProperty("sInputType", sInputType);
        Request.addProperty("sUserCode", sUserCode);
        Request.addProperty("sRequest", sRequest);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);

        HttpTransportSE se = new HttpTransportSE(KUURL_SEND, Time_Out);
        try {
            se.call(NAMESPACE + ContractInfo_Ecal_Send, soapEnvelope);
            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
            Log.i("test", sRtnValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sRtnValue;
    }

    /**
     * iBankMoney is a String parameter and is written into the body as text, so the caller decides
     * its format before calling.
     */
    public String BankUse_Search(String sBankCode, String sBankNum, String iBankMoney, String sInputType, String sUserCode, String sRequest) {
        String sRtnValue = "ERROR";
        SoapObject Request = new SoapObject(NAMESPACE, BankUse_Search);
        Request.addProperty("sBankCode", sBankCode);
        Request.addProperty("sBankNum", sBankNum);
        Request.addProperty("iBankMoney", iBankMoney);
        Request.addProperty("sInputType", sInputType);
        Request.addProperty("sUserCode", sUserCode);
        Request.addProperty("sRequest", sRequest);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);

        HttpTransportSE se = new HttpTransportSE(KUURL_SEND, Time_Out);
        try {
            se.call(NAMESPACE + BankUse_Search, soapEnvelope);
            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
            Log.i("test", sRtnValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sRtnValue;
    }

    /**
     * Posts to KUURL_GET, the same endpoint as CarWonbuDetail_Search, with the product code and
     * the detail code as the first two arguments.
     */
    public String CarWonbuDetail_Ku_Send(String sCarProductCode, String sCarWonbuDetailCode, String sUserCode, String sRequest) {
        String sRtnValue = "ERROR";
        SoapObject Request = new SoapObject(NAMESPACE, CarWonbuDetail_Ku_Send);
        Request.addProperty("sCarProductCode", sCarProductCode);
        Request.addProperty("sCarWonbuDetailCode", sCarWonbuDetailCode);
        Request.addProperty("sUserCode", sUserCode);
        Request.addProperty("sRequest", sRequest);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);

        HttpTransportSE se = new HttpTransportSE(KUURL_GET, Time_Out);
        try {
            se.call(NAMESPACE + CarWonbuDetail_Ku_Send, soapEnvelope);
            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
            Log.i("test", sRtnValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sRtnValue;
    }

    /**
     * Sends the contract number and sSendTelnum to KUURL_SEND2 and logs the reply before returning
     * it.
     */
    public String ContractInfo_Message_Send(String sContractNumber, String sSendTelnum, String sUserCode, String sRequest) {
        String sRtnValue = "ERROR";
        SoapObject Request = new SoapObject(NAMESPACE, ContractInfo_Message_Send);
        Request.addProperty("sContractNumber", sContractNumber);
        Request.addProperty("sSendTelnum", sSendTelnum);
        Request.addProperty("sUserCode", sUserCode);
        Request.addProperty("sRequest", sRequest);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);

        HttpTransportSE se = new HttpTransportSE(KUURL_SEND2, Time_Out);
        try {
            se.call(NAMESPACE + ContractInfo_Message_Send, soapEnvelope);
            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
            Log.i("test", sRtnValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sRtnValue;
    }

    /**
     * Mirrors ContractInfo_Message_Send with sSendEmail in place of sSendTelnum; the endpoint and
     * failure handling are the same.
     */
    public String ContractInfo_Email_Send(String sContractNumber, String sSendEmail, String sUserCode, String sRequest) {
        String sRtnValue = "ERROR";
        SoapObject Request = new SoapObject(NAMESPACE, ContractInfo_Email_Send);
        Request.addProperty("sContractNumber", sContractNumber);
        Request.addProperty("sSendEmail", sSendEmail);
        Request.addProperty("sUserCode", sUserCode);
        Request.addProperty("sRequest", sRequest);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);

        HttpTransportSE se = new HttpTransportSE(KUURL_SEND2, Time_Out);
        try {
            se.call(NAMESPACE + ContractInfo_Email_Send, soapEnvelope);
            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
            Log.i("test", sRtnValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sRtnValue;
    }

    /**
     * Only the set, name and URL strings describing the image are sent to KUURL_SEND2; no image
     * bytes travel in this request.
     */
    public String Image_Message_Send(String sImageSet, String sImageName, String sImageUrl, String sSendTelnum, String sUserCode, String sRequest) {
        String sRtnValue = "ERROR";
        SoapObject Request = new SoapObject(NAMESPACE, Image_Message_Send);
        Request.addProperty("sImageSet", sImageSet);
        Request.addProperty("sImageName", sImageName);
        Request.addProperty("sImageUrl", sImageUrl);
        Request.addProperty("sSendTelnum", sSendTelnum);
        Request.addProperty("sUserCode", sUserCode);
        Request.addProperty("sRequest", sRequest);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);

        HttpTransportSE se = new HttpTransportSE(KUURL_SEND2, Time_Out);
        try {
            se.call(NAMESPACE + Image_Message_Send, soapEnvelope);
            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
            Log.i("test", sRtnValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sRtnValue;
    }

    /**
     * Email counterpart of Image_Message_Send, with sSendEmail in place of sSendTelnum; the
     * endpoint and ERROR fallback are the same.
     */
    public String Image_EMail_Send(String sImageSet, String sImageName, String sImageUrl, String sSendEmail, String sUserCode, String sRequest) {
        String sRtnValue = "ERROR";

        SoapObject Request = new SoapObject(NAMESPACE, Image_EMail_Send);
        Request.addProperty("sImageSet", sImageSet);
        Request.addProperty("sImageName", sImageName);
        Request.addProperty("sImageUrl", sImageUrl);
        Request.addProperty("sSendEmail", sSendEmail);
        Request.addProperty("sUserCode", sUserCode);
        Request.addProperty("sRequest", sRequest);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);

        HttpTransportSE se = new HttpTransportSE(KUURL_SEND2, Time_Out);
        try {
            se.call(NAMESPACE + Image_EMail_Send, soapEnvelope);
            SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
            sRtnValue = resultString.toString();
            Log.i("test", sRtnValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sRtnValue;
    }


}
