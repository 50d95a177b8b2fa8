// Stand-in for the askey Android HTTP helper library (crop.computer.askey.androidlib): a small replacement written from this app's calls.
package crop.computer.askey.androidlib.http.request;

import crop.computer.askey.androidlib.http.response.Response;

/**
 * key names the request that answers, so one callback can follow several requests.
 */
public interface RequestCallback {

    void onSuccess(String key, Response response, String content);

    void onFail(String key, Response response, int errorType, String errorMessage);
}
