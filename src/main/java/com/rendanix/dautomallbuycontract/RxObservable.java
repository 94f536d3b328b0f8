/*
 * Runs a string-producing Observable on the io scheduler, turns each string into a list of
 * string-map rows, and delivers the rows on the main thread by posting a BusEvent through
 * BusProvider. The result map is keyed by the caller's nextParsing string, so bus receivers tell
 * requests apart by that key; some variants also add the caller's object list under nextParsing
 * plus "_object". Most variants show a cancelable ProgressDialog whose text steps through fixed
 * percentages as the item passes map, doOnNext and onNext, and close it in onComplete or onError.
 * Each method returns the Disposable from subscribeWith, which the caller keeps to stop the
 * request.
 */
package com.rendanix.dautomallbuycontract;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rendanix.dautomallbuycontract.util.BusEvent;
import com.rendanix.dautomallbuycontract.util.BusProvider;
import com.rendanix.dautomallbuycontract.util.XmlPull;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

class RxObservable {
 /**
  * Shows the dialog before subscribing, so it is called on the main thread with a Context that can
  * host a dialog. Cancelling the dialog only hides it; no listener here disposes the subscription,
  * so the returned Disposable is the only way to stop the request.
  */
 static Disposable ExecuteObservable(Observable<String> observable, final HashMap<String,String> hmArray, final String nextParsing, final ArrayList object, Context context){
     // The dialog starts at 5% before any work is subscribed; the text then moves to 25% in map,
     // 50% in doOnNext, 75% in onNext and 99% in onComplete, one step per stage the item reaches.
     final ProgressDialog dialog = new ProgressDialog(context);
     dialog.setMessage("잠시만 기다려주세요. (5%)");
     dialog.setCancelable(true);
     dialog.show();

     return observable
             .subscribeOn(Schedulers.io()) // 워커스레드에서 처리
             .map((String results) -> { // 결과 값을 map으로 넘어온결과값을 처리
                 // map runs on an io thread, where the dialog must not be touched, so the progress
                 // text is handed to the main looper instead of being set directly.
                 new Handler(Looper.getMainLooper()).post(new Runnable() {
                     @Override
                     public void run() {
                         dialog.setMessage("잠시만 기다려주세요. (25%)");
                     }
                 });
                // Three cases: a reply containing "<rtn>" or equal to "ERROR" is passed through
                // unparsed as a single row keyed "STRING"; anything else is parsed by XmlPull
                // using hmArray. For example, "ERROR" becomes [{STRING=ERROR}], so receivers check
                // the STRING key before reading parsed fields.
                if(results.indexOf("<rtn>")!=-1) {
                    ArrayList<HashMap<String, String>> mArray = new ArrayList<HashMap<String, String>>();
                    HashMap<String, String> hmArrayTmp = new HashMap<String, String>();
                    hmArrayTmp.put("STRING", results);
                    mArray.add(hmArrayTmp);
                    return mArray;

                }else if("ERROR".equals(results)) {
                    ArrayList<HashMap<String, String>> mArray = new ArrayList<HashMap<String, String>>();
                    HashMap<String, String> hmArrayTmp = new HashMap<String, String>();
                    hmArrayTmp.put("STRING", results);
                    mArray.add(hmArrayTmp);
                    return mArray;
                }else {
                    XmlPull xmlPull = new XmlPull();
                    return xmlPull.getXmlData(results, hmArray);
                }
             })
             .observeOn(AndroidSchedulers.mainThread()) // UI 쓰레드에서 처리(UI 변화처리는 메인쓰레드에서 가능하다.)
             .doOnNext(new Consumer<ArrayList<HashMap<String, String>>>() {
                 @Override
                 public void accept(ArrayList<HashMap<String, String>> results) throws Exception {
                     // After observeOn this already runs on the main thread; posting still defers
                     // the text change until this callback has returned.
                     new Handler(Looper.getMainLooper()).post(new Runnable() {
                         @Override
                         public void run() {
                             dialog.setMessage("잠시만 기다려주세요. (50%)");
                         }
                     });
                 }
             })
             .subscribeWith(new DisposableObserver<ArrayList<HashMap<String, String>>>() {// DisposableObserver 추상클래스는 onNext, onError, onComplete 메서드를 오버라이딩하여 사용

                 @Override
                 public void onNext(ArrayList<HashMap<String, String>> sRtnValue) { // map에서 변환된 값이 넘어옴.

                     new Handler(Looper.getMainLooper()).post(new Runnable() {
                         @Override
                         public void run() {
                             dialog.setMessage("잠시만 기다려주세요. (75%)");
                         }
                     });
                    // A fresh map is built per emitted item, so each item produces its own bus
                    // event. The rows sit under nextParsing and, when object is non-null, the
                    // caller's list is added under nextParsing + "_object"; for example, key
                    // "cart" gives entries "cart" and "cart_object".
                    HashMap<String, ArrayList> result =new HashMap<String, ArrayList>();
                    result.put(nextParsing, sRtnValue);
                    if(object!=null){
                        result.put(nextParsing+ "_object", object);//넘어온 파라미터값 있으면 전달.
                    }
                     try {
                         // Exceptions from bus delivery are caught and printed here, so a failing
                         // receiver does not end the stream, and onComplete still runs and closes
                         // the dialog.
                         BusProvider.getInstance().post(new BusEvent(result));
                     } catch (Exception e) {
                         e.printStackTrace();
                     }
                 }

                 @Override
                 public void onComplete() {
                     // The 99% text is queued on the main looper, so it reaches the dialog only
                     // after the dismiss below has run.
                     new Handler(Looper.getMainLooper()).post(new Runnable() {
                         @Override
                         public void run() {
                             dialog.setMessage("잠시만 기다려주세요. (99%)");
                         }
                     });
                     try {
                         // isShowing skips a dialog the user already cancelled; the catch covers
                         // dismiss on a window that is no longer attached, for example after its
                         // Activity is gone.
                         if (dialog.isShowing()) {
                             dialog.dismiss();
                         }
                     } catch (IllegalArgumentException e) {
                         e.getStackTrace();
                     }
                 }

                 // Closes the dialog and logs. Receivers get no bus event for a failed request.
                 @Override
                 public void onError(Throwable e) { // subscribeWith와 DisposableObserver은 onError를 처리
                     if (dialog.isShowing()) {
                         dialog.dismiss();
                     }
                     Log.d("test", " onError : " + e.getMessage());
                 }
             });
 }

 /**
  * Same pipeline, parsing rules, progress steps and bus payload as ExecuteObservable with hmArray.
  * The dialog is likewise cancelable without disposing anything, so stopping the request still
  * depends on the returned Disposable.
  */
 static Disposable ExecuteObservableCancel(Observable<String> observable, final HashMap<String,String> hmArray, final String nextParsing, final ArrayList object, Context context){
     final ProgressDialog dialog = new ProgressDialog(context);
     dialog.setMessage("잠시만 기다려주세요. (5%)");
     dialog.setCancelable(true);
     dialog.show();

     return observable
             .subscribeOn(Schedulers.io()) // 워커스레드에서 처리
             .map((String results) -> { // 결과 값을 map으로 넘어온결과값을 처리
                 new Handler(Looper.getMainLooper()).post(new Runnable() {
                     @Override
                     public void run() {
                         dialog.setMessage("잠시만 기다려주세요. (25%)");
                     }
                 });
                // Parsing follows the same three cases: "<rtn>" or "ERROR" pass through raw as one
                // STRING row, everything else goes through XmlPull with hmArray.
                if(results.indexOf("<rtn>")!=-1) {
                    ArrayList<HashMap<String, String>> mArray = new ArrayList<HashMap<String, String>>();
                    HashMap<String, String> hmArrayTmp = new HashMap<String, String>();
                    hmArrayTmp.put("STRING", results);
                    mArray.add(hmArrayTmp);
                    return mArray;

                }else if("ERROR".equals(results)) {
                    ArrayList<HashMap<String, String>> mArray = new ArrayList<HashMap<String, String>>();
                    HashMap<String, String> hmArrayTmp = new HashMap<String, String>();
                    hmArrayTmp.put("STRING", results);
                    mArray.add(hmArrayTmp);
                    return mArray;
                }else {
                    XmlPull xmlPull = new XmlPull();
                    return xmlPull.getXmlData(results, hmArray);
                }
             })
             .observeOn(AndroidSchedulers.mainThread()) // UI 쓰레드에서 처리(UI 변화처리는 메인쓰레드에서 가능하다.)
             .doOnNext(new Consumer<ArrayList<HashMap<String, String>>>() {
                 @Override
                 public void accept(ArrayList<HashMap<String, String>> results) throws Exception {
                     new Handler(Looper.getMainLooper()).post(new Runnable() {
                         @Override
                         public void run() {
                             dialog.setMessage("잠시만 기다려주세요. (50%)");
                         }
                     });
                 }
             })
             .subscribeWith(new DisposableObserver<ArrayList<HashMap<String, String>>>() {// DisposableObserver 추상클래스는 onNext, onError, onComplete 메서드를 오버라이딩하여 사용

                 @Override
                 public void onNext(ArrayList<HashMap<String, String>> sRtnValue) { // map에서 변환된 값이 넘어옴.

                     new Handler(Looper.getMainLooper()).post(new Runnable() {
                         @Override
                         public void run() {
                             dialog.setMessage("잠시만 기다려주세요. (75%)");
                         }
                     });
                    // One bus event per item, with the object list added under nextParsing +
                    // "_object" only when it is non-null.
                    HashMap<String, ArrayList> result =new HashMap<String, ArrayList>();
                    result.put(nextParsing, sRtnValue);
                    if(object!=null){
                        result.put(nextParsing+ "_object", object);//넘어온 파라미터값 있으면 전달.
                    }
                     try {
                         BusProvider.getInstance().post(new BusEvent(result));
                     } catch (Exception e) {
                         e.printStackTrace();
                     }
                 }

                 @Override
                 public void onComplete() {
                     new Handler(Looper.getMainLooper()).post(new Runnable() {
                         @Override
                         public void run() {
                             dialog.setMessage("잠시만 기다려주세요. (99%)");
                         }
                     });
                     try {
                         if (dialog.isShowing()) {
                             dialog.dismiss();
                         }
                     } catch (IllegalArgumentException e) {
                         e.getStackTrace();
                     }
                 }

                 @Override
                 public void onError(Throwable e) { // subscribeWith와 DisposableObserver은 onError를 처리
                     if (dialog.isShowing()) {
                         dialog.dismiss();
                     }
                     Log.d("test", " onError : " + e.getMessage());
                 }
             });
 }

    /**
     * Collects every emitted string into one list and posts it once, from onComplete, rather than
     * per item. There is no XML parsing and no object list: each string becomes a raw "STRING"
     * row.
     */
    public static Disposable ExecuteObservable(Observable<String> observable, final String nextParsing, Context context){
        // Created once per call and captured by map, so rows accumulate across emissions; items
        // "a" then "b" give [{STRING=a}, {STRING=b}] in the single event. map returns this same
        // list each time, so doOnNext and onNext see a list that keeps growing.
        final ArrayList<HashMap<String, String>> mArray = new ArrayList<HashMap<String, String>>();
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("잠시만 기다려주세요. (5%)");
        dialog.setCancelable(true);
        dialog.show();
        return observable
                .subscribeOn(Schedulers.io()) // 워커스레드에서 처리
                .map((String results) -> { // 결과 값을 map으로 넘어온결과값을 처리
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setMessage("잠시만 기다려주세요. (25%)");
                        }
                    });
                    HashMap<String, String> hmArrayTmp = new HashMap<String, String>();
                    hmArrayTmp.put("STRING", results);
                    mArray.add(hmArrayTmp);
                    return mArray;
                })
                .observeOn(AndroidSchedulers.mainThread()) // UI 쓰레드에서 처리(UI 변화처리는 메인쓰레드에서 가능하다.)
                .doOnNext(new Consumer<ArrayList<HashMap<String, String>>>() {
                    @Override
                    public void accept(ArrayList<HashMap<String, String>> results) throws Exception {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.setMessage("잠시만 기다려주세요. (50%)");
                            }
                        });
                    }
                })
                .subscribeWith(new DisposableObserver<ArrayList<HashMap<String, String>>>() {// DisposableObserver 추상클래스는 onNext, onError, onComplete 메서드를 오버라이딩하여 사용

                    @Override
                    public void onNext(ArrayList<HashMap<String, String>> sRtnValue) { // map에서 변환된 값이 넘어옴.
                        // onNext only advances the progress text; the collected list is delivered
                        // in onComplete.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.setMessage("잠시만 기다려주세요. (75%)");
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.setMessage("잠시만 기다려주세요. (99%)");
                            }
                        });
                        // The dialog is closed before the bus event is sent.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // The whole accumulated list goes out under nextParsing; a stream that
                        // completes with no items posts an empty list.
                        HashMap<String, ArrayList> result = new HashMap<String, ArrayList>();
                        result.put(nextParsing, mArray);

                        try {
                            BusProvider.getInstance().post(new BusEvent(result));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable e) { // subscribeWith와 DisposableObserver은 onError를 처리

                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // This local list shadows the shared one, so rows gathered before the
                        // failure are dropped and receivers get exactly [{STRING=-1}] under
                        // nextParsing instead of data.
                        ArrayList<HashMap<String, String>> mArray = new ArrayList<HashMap<String, String>>();
                        HashMap<String, String> hmArrayTmp = new HashMap<String, String>();
                        hmArrayTmp.put("STRING", "-1");
                        mArray.add(hmArrayTmp);
                        HashMap<String, ArrayList> result = new HashMap<String, ArrayList>();
                        result.put(nextParsing, mArray);

                        try {
                            BusProvider.getInstance().post(new BusEvent(result));
                        } catch (Exception es) {
                            es.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Posts the raw string unparsed, as one "STRING" row per emitted item. Like
     * ExecuteObservable with hmArray, both onComplete and onError close the dialog, and onError
     * posts nothing.
     */
    public   static  Disposable JSONExecuteObservable(Observable<String> observable, final String nextParsing, final ArrayList object, Context context){

        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("잠시만 기다려주세요. (5%)");
        dialog.setCancelable(true);
        dialog.show();
        return observable
                .subscribeOn(Schedulers.io()) // 워커스레드에서 처리
                .map((String results) -> { // 결과 값을 map으로 넘어온결과값을 처리
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setMessage("잠시만 기다려주세요. (25%)");
                        }
                    });
                    // Each emitted string becomes its own one-row list, so unlike the collecting
                    // variant nothing is shared between items.
                    ArrayList<HashMap<String, String>> mArray = new ArrayList<HashMap<String, String>>();
                    HashMap<String, String> hmArrayTmp = new HashMap<String, String>();
                    hmArrayTmp.put("STRING", results);
                    mArray.add(hmArrayTmp);
                    return mArray;
                })
                .observeOn(AndroidSchedulers.mainThread()) // UI 쓰레드에서 처리(UI 변화처리는 메인쓰레드에서 가능하다.)
                .doOnNext(new Consumer<ArrayList<HashMap<String, String>>>() {
                    @Override
                    public void accept(ArrayList<HashMap<String, String>> results) throws Exception {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.setMessage("잠시만 기다려주세요. (50%)");
                            }
                        });
                    }
                })
                .subscribeWith(new DisposableObserver<ArrayList<HashMap<String, String>>>() {// DisposableObserver 추상클래스는 onNext, onError, onComplete 메서드를 오버라이딩하여 사용

                    @Override
                    public void onNext(ArrayList<HashMap<String, String>> sRtnValue) { // map에서 변환된 값이 넘어옴.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.setMessage("잠시만 기다려주세요. (75%)");
                            }
                        });
                        // One event per item, with the object list under nextParsing + "_object"
                        // when present, as in ExecuteObservable with hmArray.
                        HashMap<String, ArrayList> result =new HashMap<String, ArrayList>();
                        result.put(nextParsing, sRtnValue);
                        if(object!=null){
                            result.put(nextParsing+ "_object", object);//넘어온 파라미터값 있으면 전달.
                        }
                        try {

                            BusProvider.getInstance().post(new BusEvent(result));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onComplete() {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.setMessage("잠시만 기다려주세요. (99%)");
                            }
                        });
                        // Closes the dialog without posting; all delivery already happened in
                        // onNext.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.i("test", " onComplete================================");
                    }

                    @Override
                    public void onError(Throwable e) { // subscribeWith와 DisposableObserver은 onError를 처리

                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.d("test", " onError : " + e.getMessage());
                    }
                });

    }
    /**
     * Reports only success or failure: no dialog, no parsed data, and one bus event when the
     * stream ends, posted from onComplete or onError as a single row of "0" or "-1" under
     * nextParsing. A disposed subscription posts nothing.
     */
    public static Disposable ExecuteObservableImage(Observable<String> observable, final String nextParsing, Context context){
        return observable
                .subscribeOn(Schedulers.io()) // 워커스레드에서 처리
                .map((String results) -> { // 결과 값을 map으로 넘어온결과값을 처리
                    // Logs the full reply string before wrapping it as a one-row "STRING" list.
                    Log.i("test", " result================================" + results);
                    ArrayList<HashMap<String, String>> mArray = new ArrayList<HashMap<String, String>>();
                    HashMap<String, String> hmArrayTmp = new HashMap<String, String>();
                    hmArrayTmp.put("STRING", results);
                    mArray.add(hmArrayTmp);
                    return mArray;
                })
                .observeOn(AndroidSchedulers.mainThread()) // UI 쓰레드에서 처리(UI 변화처리는 메인쓰레드에서 가능하다.)
                .doOnNext(new Consumer<ArrayList<HashMap<String, String>>>() {
                    @Override
                    public void accept(ArrayList<HashMap<String, String>> results) throws Exception {
                    }
                })
                .subscribeWith(new DisposableObserver<ArrayList<HashMap<String, String>>>() {// DisposableObserver 추상클래스는 onNext, onError, onComplete 메서드를 오버라이딩하여 사용
                    // Held per call, so overlapping uploads don't share one result.
                    boolean isImageSuccess = true;

                    @Override
                    public void onNext(ArrayList<HashMap<String, String>> sRtnValue) { // map에서 변환된 값이 넘어옴.
                        // Only row 0 is read; map always builds a one-row list, so this index
                        // exists.
                        String result = sRtnValue.get(0).get("STRING");
                        Log.i("test", " onNext================================" + result);
                        // Once false, the flag stays false; a later emitted success does not
                        // clear it.
                        if ("-1".equals(result)) {
                            Log.i("test", " onNext==========isImageSuccess = false;========" + result);
                            isImageSuccess = false;
                        }

                    }
                    @Override
                    public void onComplete() {
                        HashMap<String, ArrayList> result =new HashMap<String, ArrayList>();
                        // An empty stream, or one where no item equals "-1", posts "0"; any "-1"
                        // item makes it post "-1". For example, items "ok", "-1", "ok" end with
                        // "-1", and a stream that completes without items still posts "0".
                        if (isImageSuccess) {
                            Log.i("test", " onComplete================================1");
                            ArrayList<HashMap<String, String>> mArray = new ArrayList<HashMap<String, String>>();
                            HashMap<String, String> hmArrayTmp = new HashMap<String, String>();
                            hmArrayTmp.put("STRING", "0");
                            mArray.add(hmArrayTmp);
                            result.put(nextParsing, mArray);
                        }else{
                            Log.i("test", " onComplete================================2");
                            ArrayList<HashMap<String, String>> mArray = new ArrayList<HashMap<String, String>>();
                            HashMap<String, String> hmArrayTmp = new HashMap<String, String>();
                            hmArrayTmp.put("STRING", "-1");
                            mArray.add(hmArrayTmp);
                            result.put(nextParsing, mArray);
                        }
                        try {
                            BusProvider.getInstance().post(new BusEvent(result));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onError(Throwable e) { // subscribeWith와 DisposableObserver은 onError를 처리
                        // An error posts the same "-1" payload as a failed item, so receivers get
                        // one shape for both kinds of failure.
                        Log.i("test", " onError : " + e.getMessage());
                        ArrayList<HashMap<String, String>> mArray = new ArrayList<HashMap<String, String>>();
                        HashMap<String, String> hmArrayTmp = new HashMap<String, String>();
                        hmArrayTmp.put("STRING", "-1");
                        mArray.add(hmArrayTmp);
                        HashMap<String, ArrayList> result =new HashMap<String, ArrayList>();
                        result.put(nextParsing, mArray);
                        try {
                            BusProvider.getInstance().post(new BusEvent(result));

                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }
 }
