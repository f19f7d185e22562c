/*
 * Sends the driver app's login and order requests as blocking HTTP POSTs, each on a new worker
 * thread, and hands Gson-parsed beans back through ApiCallBack. The screen methods take the
 * context stored by getInstance, check connectivity and show a loading dialog. They then post the
 * outcome to that Activity's UI thread, dismissing the dialog before any parsing. When the typed
 * parse fails, most methods fall back to deliverEmptyBean, while login and orderSelect only show a
 * dialog. The two _service methods show nothing and call back on the worker thread itself.
 */
package com.tordeza.mika.driver.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.tordeza.mika.driver.R;
import com.tordeza.mika.driver.entity.ComponentBean;
import com.tordeza.mika.driver.entity.EmptyBean;
import com.tordeza.mika.driver.entity.LoginBean;
import com.tordeza.mika.driver.entity.OrderCheckedBean;
import com.tordeza.mika.driver.entity.OrderListBean;
import com.tordeza.mika.driver.entity.OrderSelectBean;
import com.tordeza.mika.driver.views.offlineData.sharedPreference.OfflineData;
import com.tordeza.mika.driver.views.util.Obj_Dialog;
import com.tordeza.mika.driver.views.util.Obj_InternetConnection;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Keeps no per-request state beyond the context field: every request builds its own client,
 * response handler and dialog. Requests running at the same time therefore share no connection
 * objects.
 */
public class HttpApi {

    public static final String STATUS_500 = "500";
    /**
     * The one instance, created lazily by getInstance and never cleared in this class.
     */
    private static HttpApi httpApi;
    /**
     * Context from the latest getInstance call. Screen methods copy it into a local at entry.
     * orderIncomplete_service reads the field itself, at call time, for its connectivity check.
     */
    private Context context;

    // Single shared instance; the context is replaced on every call.
    public static HttpApi getInstance(Context context) {
        // Created only on the first call. The context given to the constructor is overwritten just
        // below anyway, so the first call and later calls end in the same state.
        if (httpApi == null) {
            httpApi = new HttpApi(context);
        }
        // Each request keeps the context it started with, so a later call does not change where
        // an earlier request's dialogs and callbacks go. The static instance keeps the last
        // context passed in reachable.
        httpApi.context = context;
        return httpApi;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private HttpApi(Context context) {
        this.context = context;
    }

    /**
     * Receives each request's outcome. onSuccess gets a bean whose type depends on the endpoint,
     * or an EmptyBean from the fallback, so callers must check the runtime type before casting. It
     * can also be null when the body was empty.
     */
    public interface ApiCallBack {
        void onSuccess(Object responseString);
        /**
         * Gets either the transport throwable from the HTTP client or the exception from a body
         * that is not JSON.
         */
        void onFail(Throwable e);
    }

    /**
     * The fallback of every call whose typed parse failed: the answer goes to onSuccess as an
     * EmptyBean, or to onFail when it is not JSON at all. The error is also shown when a screen's
     * context is given; the background variants pass null, as no dialog shows from their thread.
     */
    private static void deliverEmptyBean(Context context, String responseString, ApiCallBack callBack) {
        // Used by orderLists, filter, orderChecked, orderIncomplete and both _service methods.
        // Each caller checks callBack for null first, so callBack is non-null here.
        EmptyBean bean;
        try{
            // Gson returns null for an empty body without throwing, so an empty answer reaches
            // onSuccess as null. Only text that cannot be read as JSON lands in the catch.
            bean = new GsonBuilder().create().fromJson(responseString, EmptyBean.class);
        } catch (Exception e){
            // onFail runs before the dialog appears, on whatever thread called this method: the UI
            // thread for screen methods, the worker thread for the _service ones.
            callBack.onFail(e);
            if (context != null) {
                Obj_Dialog.showCustomMessageDialog(context, context.getString(R.string.app_name), "" + e);
            }
            return;
        }
        callBack.onSuccess(bean);
    }

    /**
     * Posts the login params to the LOGIN URL. Unlike most methods, its success path has its own
     * fallback instead of deliverEmptyBean.
     */
    public void login(final RequestParams params, final ApiCallBack callBack) {
        // Captured once, so this request's dialogs and UI posts go to the screen that started it,
        // even if getInstance is called again before the reply.
        final Context context = this.context;
        // When offline, the no-internet dialog is shown and the method returns. callBack is never
        // invoked, so callers must not wait on it in that case.
        if (!Obj_InternetConnection.isConneting(context)){
            Obj_Dialog.showNoInternetDialog(context);
            return;
        }
        // Shown on the calling thread before the worker starts. The success and failure paths
        // below both dismiss it on the UI thread.
        final ProgressDialog dialog = Obj_Dialog.loadingDialog(context);
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                // Gives the new worker thread a Looper before the response handler is constructed
                // on it. Looper.loop() is never called, so nothing is dispatched through it. Each
                // request uses a fresh thread, so prepare runs once per thread.
                Looper.prepare();

                // Arguments: the library's NoHttpResponseException workaround is off, plain HTTP
                // uses port 80 and HTTPS port 443.
                SyncHttpClient client = new SyncHttpClient(false, 80, 443);
                // 600000 ms is ten minutes. On a stalled server, the worker thread and the loading
                // dialog stay up that long.
                client.setConnectTimeout(600000);
                client.setTimeout(600000);
                client.setResponseTimeout(600000);

                final String url =  Api.ApiUrl.LOGIN;
                // SyncHttpClient blocks this worker thread until the exchange finishes and calls
                // the handler below on this same thread. That is why every UI step is posted
                // through runOnUiThread, which needs the captured context to be an Activity.
                client.post(url, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, final String responseString, final Throwable throwable) {
                        // Logs the URL and raw body at verbose level; login does not log the
                        // params.
                        Log.v("ccee", "ccee==ee>>" + url);
                        Log.v("ccee", "ccee==ee>>" + responseString);
                        Log.v("ccee", "ccee==ee>>--------------------------------------------------------");

                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread: the dialog is dismissed, then onFail is
                                // called. The error dialog comes from the second runnable, which
                                // runs after this one because both are queued in order from the
                                // same thread.
                                dialog.dismiss();
                                if (callBack != null) {
                                    callBack.onFail(throwable);
                                }
                            }
                        });

                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog text is the throwable's toString(): its class name,
                                // followed by its message when it has one.
                                Obj_Dialog.showCustomMessageDialog(context, context.getString(R.string.app_name), "" + throwable );
                            }
                        });

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, final String responseString) {
                        // Called for a successful status. The body can still be anything, so
                        // parsing happens below inside its own runnable.
                        Log.v("ccee", "ccee==ee>>" + url);
                        Log.v("ccee", "ccee==ee>>" + responseString);
                        Log.v("ccee", "ccee==ee>>--------------------------------------------------------");

                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Dismissed in a separate runnable queued first, so the dialog is
                                // gone even if parsing in the next runnable throws.
                                dialog.dismiss();
                            }
                        });

                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Gson gson = new Gson();
                                try{
                                    // Gson throws JsonSyntaxException for a body that does not
                                    // match LoginBean. An empty body parses to null, which is no
                                    // answer either.
                                    LoginBean bean = gson.fromJson(responseString, LoginBean.class);
                                    if (bean == null) {
                                        throw new JsonSyntaxException("Empty answer");
                                    }
                                    // An exception thrown inside the caller's onSuccess is caught
                                    // by the same catch below and leads to the fallback dialog.
                                    if (callBack != null) {
                                        callBack.onSuccess(bean);
                                    }
                                } catch (Exception e){
                                    // The fallback only shows the server's message, or the parse
                                    // error when there is none. The callback gets neither
                                    // onSuccess nor onFail on this path.
                                    try{
                                        // The server's error answer is expected to fit EmptyBean,
                                        // whose message is shown as is.
                                        EmptyBean bean = gson.fromJson(responseString, EmptyBean.class);
                                        Obj_Dialog.showCustomMessageDialog(context, context.getString(R.string.app_name), bean.getMessage());
                                    } catch (Exception e2){
                                        // Example: for an empty body, EmptyBean also parses to
                                        // null, getMessage throws, and the dialog shows e as
                                        // "com.google.gson.JsonSyntaxException: Empty answer".
                                        Obj_Dialog.showCustomMessageDialog(context, context.getString(R.string.app_name), "" + e);
                                    }
                                }
                            }
                        });
                    }
                });
            }
        });
        // Returns at once; the outcome arrives later on the UI thread.
        thread.start();
    }

    /**
     * Fetches the order list. A body that does not parse as OrderListBean is delivered to
     * onSuccess as an EmptyBean, not to onFail; only a body that is not JSON goes to onFail.
     */
    public void orderLists(final RequestParams params, final ApiCallBack callBack) {
        // Captured for the same reason as in login, so a later getInstance call cannot redirect
        // this request's dialogs.
        final Context context = this.context;
        // Offline: dialog only, callBack is not called.
        if (!Obj_InternetConnection.isConneting(context)){
            Obj_Dialog.showNoInternetDialog(context);
            return;
        }
        final ProgressDialog dialog = Obj_Dialog.loadingDialog(context);
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                // Needed before the response handler is built on this thread, as in login.
                Looper.prepare();
                SyncHttpClient client = new SyncHttpClient(false, 80, 443);
                client.setConnectTimeout(600000);
                client.setTimeout(600000);
                client.setResponseTimeout(600000);

                // Same client setup as login; only the URL and the parsed type differ.
                final String url =  Api.ApiUrl.ORDER_LISTS;
                client.post(url, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("ccee", "ccee==ee>>" + url);
                        // Unlike login, the request params are logged too, here and in every later
                        // method.
                        Log.v("ccee", "ccee==ee>>" + params);
                        Log.v("ccee", "ccee==ee>>" + responseString);
                        Log.v("ccee", "ccee==ee>>--------------------------------------------------------");

                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Dismiss and onFail share one runnable, so the dialog is down
                                // before the callback sees the failure.
                                dialog.dismiss();
                                if (callBack != null) {
                                    callBack.onFail(throwable);
                                }
                            }
                        });

                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Obj_Dialog.showCustomMessageDialog(context, context.getString(R.string.app_name), "" + throwable );
                            }
                        });
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, final String responseString) {
                        Log.v("ccee", "ccee==ee>>" + url);
                        Log.v("ccee", "ccee==ee>>" + params);
                        Log.v("ccee", "ccee==ee>>" + responseString);
                        Log.v("ccee", "ccee==ee>>--------------------------------------------------------");
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Dismissed before parsing, in its own runnable.
                                dialog.dismiss();
                            }
                        });

                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // An empty body parses to null without throwing. onSuccess
                                    // then receives null, not the fallback.
                                    OrderListBean bean = new GsonBuilder().create().fromJson(responseString, OrderListBean.class);
                                    if (callBack != null) {
                                        callBack.onSuccess(bean);
                                    }
                                } catch (Exception e){
                                    // Logs the parse error under its own tag before falling back.
                                    Log.v("qqww", "qqww=e?=>>" + e);
                                    // Without a callback nothing follows, not even a dialog,
                                    // because the fallback is what shows the error.
                                    if (callBack != null) {
                                        // Passing the screen's context lets deliverEmptyBean show
                                        // the error dialog when the body is not JSON at all.
                                        deliverEmptyBean(context, responseString, callBack);
                                    }
                                }

                            }
                        });


                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Posts to ORDER_COMPONENTS and parses a ComponentBean. Apart from that, its flow is the same
     * as orderLists, including the offline early return and the fallback.
     */
    public void filter(final RequestParams params, final ApiCallBack callBack) {
        final Context context = this.context;
        if (!Obj_InternetConnection.isConneting(context)){
            Obj_Dialog.showNoInternetDialog(context);
            return;
        }
        final ProgressDialog dialog = Obj_Dialog.loadingDialog(context);
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                SyncHttpClient client = new SyncHttpClient(false, 80, 443);
                client.setConnectTimeout(600000);
                client.setTimeout(600000);
                client.setResponseTimeout(600000);

                // The component list is fetched with the caller's params, the same as every other
                // endpoint here.
                final String url =  Api.ApiUrl.ORDER_COMPONENTS;
                client.post(url, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("ccee", "ccee==ee>>" + url);
                        Log.v("ccee", "ccee==ee>>" + params);
                        Log.v("ccee", "ccee==ee>>" + responseString);
                        Log.v("ccee", "ccee==ee>>--------------------------------------------------------");

                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                if (callBack != null) {
                                    callBack.onFail(throwable);
                                }
                            }
                        });

                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Obj_Dialog.showCustomMessageDialog(context, context.getString(R.string.app_name), "" + throwable );
                            }
                        });
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, final String responseString) {
                        Log.v("ccee", "ccee==ee>>" + url);
                        Log.v("ccee", "ccee==ee>>" + params);
                        Log.v("ccee", "ccee==ee>>" + responseString);
                        Log.v("ccee", "ccee==ee>>--------------------------------------------------------");
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });

                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // As in orderLists, an empty body gives null and is passed to
                                    // onSuccess unchanged.
                                    ComponentBean bean = new GsonBuilder().create().fromJson(responseString, ComponentBean.class);
                                    if (callBack != null) {
                                        callBack.onSuccess(bean);
                                    }

                                } catch (Exception e){
                                    Log.v("qqww", "qqww=e?=>>" + e);
                                    if (callBack != null) {
                                        // Same fallback as orderLists: an EmptyBean to onSuccess,
                                        // or onFail plus a dialog for non-JSON.
                                        deliverEmptyBean(context, responseString, callBack);
                                    }
                                }

                            }
                        });


                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Posts to ORDER_SELECT. On a good answer, it caches the raw body in OfflineData before the
     * callback. Like login, it handles parse failures itself and does not use deliverEmptyBean.
     */
    public void orderSelect(final RequestParams params, final ApiCallBack callBack) {
        final Context context = this.context;
        if (!Obj_InternetConnection.isConneting(context)){
            Obj_Dialog.showNoInternetDialog(context);
            return;
        }
        final ProgressDialog dialog = Obj_Dialog.loadingDialog(context);
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                SyncHttpClient client = new SyncHttpClient(false, 80, 443);
                client.setConnectTimeout(600000);
                client.setTimeout(600000);
                client.setResponseTimeout(600000);

                // Offline handling, dialog and threading match the other screen methods.
                final String url =  Api.ApiUrl.ORDER_SELECT;
                client.post(url, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("ccee", "ccee==ee>>" + url);
                        Log.v("ccee", "ccee==ee>>" + params);
                        Log.v("ccee", "ccee==ee>>" + responseString);
                        Log.v("ccee", "ccee==ee>>--------------------------------------------------------");

                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                if (callBack != null) {
                                    callBack.onFail(throwable);
                                }
                            }
                        });

                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Obj_Dialog.showCustomMessageDialog(context, context.getString(R.string.app_name), "" + throwable );
                            }
                        });
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, final String responseString) {
                        Log.v("ccee", "ccee==ee>>" + url);
                        Log.v("ccee", "ccee==ee>>" + params);
                        Log.v("ccee", "ccee==ee>>" + responseString);
                        Log.v("ccee", "ccee==ee>>--------------------------------------------------------");
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });

                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                               try{
                                   // Built from the captured context on the UI thread, before
                                   // parsing begins.
                                   OfflineData offlineData = new OfflineData(context);

                                   // A null bean or null data makes the next line throw
                                   // NullPointerException, which sends the body to the fallback
                                   // without caching it.
                                   OrderSelectBean bean = new Gson().fromJson(responseString, OrderSelectBean.class);
                                   // Cache the raw response for offline use, keyed by order id.
                                   String id = bean.getData().getOrderid();
                                   // Stores the raw response string, not the bean, under the order
                                   // id taken from the parsed data.
                                   offlineData.setOffLineData_SelectApi(id,responseString);
                                   // Reads the first detail's status, so onSuccess is reached only
                                   // when details has at least one entry. The cache write above
                                   // has already happened by then.
                                   Log.v("lloo", "lloo==>>" + bean.getData().getDetails().get(0).getStatus());
                                   if (callBack != null) {
                                       callBack.onSuccess(bean);
                                   }
                               } catch (Exception e){
                                   // Fallback: shows the server's message. If even that parse
                                   // fails, no dialog appears, and in both cases the callback
                                   // hears nothing.
                                   try{
                                       // Example: for an empty body, this bean is also null,
                                       // getMessage throws, and the empty catch below ends the
                                       // request silently.
                                       EmptyBean bean = new GsonBuilder().create().fromJson(responseString, EmptyBean.class);
                                       Obj_Dialog.showCustomMessageDialog(context, context.getString(R.string.app_name), bean.getMessage());
                                   } catch (Exception e2){


                                   }

                               }

                            }
                        });


                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Posts to ORDER_CHECKED and parses an OrderCheckedBean. Screen variant: connectivity check,
     * loading dialog, callbacks on the UI thread.
     */
    public void orderChecked(final RequestParams params, final ApiCallBack callBack) {
        final Context context = this.context;
        if (!Obj_InternetConnection.isConneting(context)){
            Obj_Dialog.showNoInternetDialog(context);
            return;
        }
        final ProgressDialog dialog = Obj_Dialog.loadingDialog(context);
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                SyncHttpClient client = new SyncHttpClient(false, 80, 443);
                client.setConnectTimeout(600000);
                client.setTimeout(600000);
                client.setResponseTimeout(600000);

                // Same URL as orderChecked_service; the two differ only in threading and dialogs.
                final String url =  Api.ApiUrl.ORDER_CHECKED;
                client.post(url, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("ccee", "ccee==ee>>" + url);
                        Log.v("ccee", "ccee==ee>>" + params);
                        Log.v("ccee", "ccee==ee>>" + responseString);
                        Log.v("ccee", "ccee==ee>>--------------------------------------------------------");

                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                if (callBack != null) {
                                    callBack.onFail(throwable);
                                }
                            }
                        });

                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Obj_Dialog.showCustomMessageDialog(context, context.getString(R.string.app_name), "" + throwable );
                            }
                        });
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, final String responseString) {
                        Log.v("ccee", "ccee==ee>>" + url);
                        Log.v("ccee", "ccee==ee>>" + params);
                        Log.v("ccee", "ccee==ee>>" + responseString);
                        Log.v("ccee", "ccee==ee>>--------------------------------------------------------");
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });

                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // Example: for an empty body the bean is null, and the log
                                    // line throws NullPointerException. deliverEmptyBean then
                                    // parses the same empty body to null and calls
                                    // onSuccess(null).
                                    OrderCheckedBean bean = new Gson().fromJson(responseString, OrderCheckedBean.class);

                                    Log.v("lloo", "lloo==>>" + bean.getMessage());
                                    if (callBack != null) {
                                        callBack.onSuccess(bean);
                                    }

                                } catch (Exception e){
                                    if (callBack != null) {
                                        // Any failure in the try, including one thrown by the
                                        // caller's onSuccess, reaches this fallback.
                                        deliverEmptyBean(context, responseString, callBack);
                                    }
                                }

                            }
                        });


                    }
                });
            }
        });
        thread.start();
    }

    // Background variant: no connectivity check, no dialog, callbacks run on the worker thread.
    public void orderChecked_service(final RequestParams params, final ApiCallBack callBack) {

        // Reads no context at all, so it can be called with any context given to getInstance, and
        // no Activity cast occurs. Because the connectivity check is skipped, an offline device
        // reaches onFail through the client's failure callback.
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                SyncHttpClient client = new SyncHttpClient(false, 80, 443);
                client.setConnectTimeout(600000);
                client.setTimeout(600000);
                client.setResponseTimeout(600000);

                // Same endpoint as orderChecked.
                final String url =  Api.ApiUrl.ORDER_CHECKED;
                client.post(url, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("ccee", "ccee==ee>>" + url);
                        Log.v("ccee", "ccee==ee>>" + params);
                        Log.v("ccee", "ccee==ee>>" + responseString);
                        Log.v("ccee", "ccee==ee>>--------------------------------------------------------");


                                // Called on the worker thread. A callback that touches views must
                                // post to the UI thread itself.
                                if (callBack != null) {
                                    callBack.onFail(throwable);
                                }


                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, final String responseString) {
                        Log.v("ccee", "ccee==ee>>" + url);
                        Log.v("ccee", "ccee==ee>>" + params);
                        Log.v("ccee", "ccee==ee>>" + responseString);
                        Log.v("ccee", "ccee==ee>>--------------------------------------------------------");

                        try{
                                    // Parsed on the worker thread, since no runOnUiThread is used
                                    // in this method.
                                    OrderCheckedBean bean = new Gson().fromJson(responseString, OrderCheckedBean.class);

                                    Log.v("lloo", "lloo==>>" + bean.getMessage());
                                    if (callBack != null) {
                                        callBack.onSuccess(bean);
                                    }

                                } catch (Exception e){
                                    if (callBack != null) {
                                        // With a null context, deliverEmptyBean only calls back
                                        // and shows no dialog.
                                        deliverEmptyBean(null, responseString, callBack);
                                    }
                                }



                    }
                });
            }
        });
        // Returns at once. The callback runs later on the worker thread, which ends after the
        // handler returns.
        thread.start();
    }

    /**
     * Posts to ORDER_INCOMPLETE but parses the reply as OrderCheckedBean, the same type
     * orderChecked uses. Its flow matches orderChecked step for step.
     */
    public void orderIncomplete(final RequestParams params, final ApiCallBack callBack) {
        final Context context = this.context;
        if (!Obj_InternetConnection.isConneting(context)){
            Obj_Dialog.showNoInternetDialog(context);
            return;
        }
        final ProgressDialog dialog = Obj_Dialog.loadingDialog(context);
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                SyncHttpClient client = new SyncHttpClient(false, 80, 443);
                client.setConnectTimeout(600000);
                client.setTimeout(600000);
                client.setResponseTimeout(600000);

                // Only the URL differs from orderChecked.
                final String url =  Api.ApiUrl.ORDER_INCOMPLETE;
                client.post(url, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("ccee", "ccee==ee>>" + url);
                        Log.v("ccee", "ccee==ee>>" + params);
                        Log.v("ccee", "ccee==ee>>" + responseString);
                        Log.v("ccee", "ccee==ee>>--------------------------------------------------------");

                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is dismissed before onFail, as in the other screen
                                // methods.
                                dialog.dismiss();
                                if (callBack != null) {
                                    callBack.onFail(throwable);
                                }
                            }
                        });

                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Obj_Dialog.showCustomMessageDialog(context, context.getString(R.string.app_name), "" + throwable );
                            }
                        });
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, final String responseString) {
                        Log.v("ccee", "ccee==ee>>" + url);
                        Log.v("ccee", "ccee==ee>>" + params);
                        Log.v("ccee", "ccee==ee>>" + responseString);
                        Log.v("ccee", "ccee==ee>>--------------------------------------------------------");
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });

                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // An empty body follows the same path as in orderChecked: null
                                    // bean, NullPointerException at the log line, then
                                    // onSuccess(null) from the fallback.
                                    OrderCheckedBean bean = new Gson().fromJson(responseString, OrderCheckedBean.class);

                                    Log.v("lloo", "lloo==>>" + bean.getMessage());
                                    if (callBack != null) {
                                        callBack.onSuccess(bean);
                                    }

                                } catch (Exception e){
                                    if (callBack != null) {
                                        // The screen's context lets the fallback show a dialog
                                        // when the body is not JSON.
                                        deliverEmptyBean(context, responseString, callBack);
                                    }
                                }

                            }
                        });


                    }
                });
            }
        });
        thread.start();
    }

    // Background variant: silently skipped when offline.
    public void orderIncomplete_service(final RequestParams params, final ApiCallBack callBack) {
        // Uses the shared field at call time instead of capturing it, so the context from the most
        // recent getInstance call decides. It is used for nothing else in this method.
        if (!Obj_InternetConnection.isConneting(context)){
            // Offline: returns without calling callBack and without any dialog.
            return;
        }
        // Threading matches orderChecked_service: the request and every callback run on this
        // worker thread.
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                SyncHttpClient client = new SyncHttpClient(false, 80, 443);
                client.setConnectTimeout(600000);
                client.setTimeout(600000);
                client.setResponseTimeout(600000);

                // Same endpoint as orderIncomplete.
                final String url =  Api.ApiUrl.ORDER_INCOMPLETE;
                client.post(url, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, final String responseString, final Throwable throwable) {
                        Log.v("ccee", "ccee==ee>>" + url);
                        Log.v("ccee", "ccee==ee>>" + params);
                        Log.v("ccee", "ccee==ee>>" + responseString);
                        Log.v("ccee", "ccee==ee>>--------------------------------------------------------");

                        // As in orderChecked_service, the callback hears of the failure on the
                        // worker thread.
                        if (callBack != null) {
                            callBack.onFail(throwable);
                        }

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, final String responseString) {
                        Log.v("ccee", "ccee==ee>>" + url);
                        Log.v("ccee", "ccee==ee>>" + params);
                        Log.v("ccee", "ccee==ee>>" + responseString);
                        Log.v("ccee", "ccee==ee>>--------------------------------------------------------");


                                try{
                                    // Runs on the worker thread. An empty body goes through the
                                    // NullPointerException at the log line to deliverEmptyBean,
                                    // which calls onSuccess(null).
                                    OrderCheckedBean bean = new Gson().fromJson(responseString, OrderCheckedBean.class);

                                    Log.v("lloo", "lloo==>>" + bean.getMessage());
                                    if (callBack != null) {
                                        callBack.onSuccess(bean);
                                    }

                                } catch (Exception e){
                                    if (callBack != null) {
                                        // A null context keeps deliverEmptyBean from showing a
                                        // dialog on this thread.
                                        deliverEmptyBean(null, responseString, callBack);
                                    }
                                }

                    }
                });
            }
        });
        // Returns at once; the result is reported on the worker thread.
        thread.start();
    }

}
