/*
 * Runs one web service call on the AsyncTask background thread, parses the answer, stores the
 * result, and then reports to a listener on the main thread. Subclasses supply doWebserviceCall,
 * doParsing and setData, which doInBackground calls in that order. Every failure is turned into a
 * built Response: code 997 when the call throws or returns null, and code 998 when parsing or
 * storing throws. onPostExecute then calls onSuccess or onError with the code, followed by
 * onAlways. A single Holder per task carries the response and the parsed value between the two
 * threads.
 */
package com.dorrolio.economics.webservice;

import android.os.AsyncTask;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Wrapper for asynchronous API calls.
 */
public abstract class APIAsync<T> extends AsyncTask<Void, Void, APIAsync.Holder<T>> {
    private static final String TAG = APIAsync.class.getSimpleName();

    /**
     * Cleared at the start of doInBackground and then handed to onPostExecute as its argument.
     */
    private Holder<T> mHolder;
    private ApiListener<T> listener;
    /**
     * Set on the background thread and read through isFetching; it goes back to false only in
     * onPostExecute.
     */
    private boolean mIsFetching = false;

    public APIAsync(ApiListener<T> listener) {
        this.listener = listener;
        mHolder = new Holder<T>();
    }

    @Override
    protected Holder<T> doInBackground(Void... params) {
        mIsFetching = true;
        mHolder.obj = null;
        mHolder.response = null;
        // This request is never executed; Response.Builder needs one to build the 997 and 998
        // responses.
        Request request = new Request.Builder()
                .get()
                .url(Api.url)
                .build();

        try {
            mHolder.response = doWebserviceCall();

            if (mHolder.response == null) {
                // A null answer becomes code 997, so the later steps always have a response; 997
                // is not 2xx, so the listener gets onError(997).
                mHolder.response = new Response.Builder().code(997).message("").request(request).protocol(Protocol.HTTP_1_1).build();
            }
        } catch (Exception e) {
            Timber.e(e);
            mHolder.response = new Response.Builder().code(997).request(request).message("").protocol(Protocol.HTTP_1_1).build();
        }

        try {
            // Only a 2xx answer is parsed; any other code goes to onError with its body still
            // unread.
            if (mHolder.response.isSuccessful()) {
                T res = doParsing(mHolder.response);
                mHolder.obj = res;
                // setData also runs on the background thread, so a stored value is already in
                // place before the listener is called.
                setData(mHolder.obj);
            }
        } catch (Exception e) {
            Timber.e(e, TAG);
            // newBuilder keeps the request and body and changes only the code. For example, a 200
            // whose JSON has no "data" key makes doParsing throw, and the listener gets
            // onError(998) instead of onSuccess.
            mHolder.response = mHolder.response.newBuilder().code(998).build();
        }
        return mHolder;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        Timber.tag(TAG).w("onCancelled");
    }

    @Override
    protected void onPostExecute(Holder<T> holder) {
        mIsFetching = false;

        if (isCancelled()) {
            if (listener != null) {
                listener.onAlways();
            }
        } else if (listener != null && holder.response != null) {
            if (holder.response.isSuccessful()) {
                Timber.tag(TAG).d("success");
                listener.onSuccess(holder.obj);
            } else {
                Timber.tag(TAG).d("error");
                listener.onError(holder.response.code());
                // The body is read once with string(). The built 997 response has no body, so its
                // logging fails into the catch. Exceptions here are only logged and never change
                // the callbacks already made.
                try {
                    Timber.tag(TAG).d("Error: " + holder.response.body().toString());
                    Timber.tag(TAG).d("Error: " + new JSONObject(holder.response.body().string()).toString());
                } catch (Exception e) {
                    Timber.e(e);
                }
            }

            // Runs after either onSuccess or onError, so listeners can put shared cleanup here.
            listener.onAlways();
        } else {
            Timber.tag(TAG).d("null()");
        }
    }

    public boolean isFetching() {
        return mIsFetching;
    }

    /**
     * Called on the background thread; returning null or throwing both end in code 997.
     */
    protected abstract Response doWebserviceCall() throws Exception;

    /**
     * Called only for a 2xx response; any exception leads to code 998.
     */
    protected abstract T doParsing(Response response) throws Exception;

    /**
     * Receives the value doParsing just returned; an exception here also gives 998, even though
     * parsing worked.
     */
    protected abstract void setData(T result) throws Exception;

    /**
     * Called on the main thread: onSuccess or onError, then onAlways.
     */
    public interface ApiListener<T> {
        void onError(int errorCode);
        void onSuccess(T result);
        void onAlways();
    }

    public static class Holder<T> {
        T obj;
        Response response;
    }
}
