// Stand-in for the askey Android HTTP helper library (crop.computer.askey.androidlib): a small replacement written from this app's calls.
package crop.computer.askey.androidlib.http.response;

public class Response {

    /**
     * The HTTP status line of the reply, or the cause when no reply came.
     */
    private final String result;

    public Response(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "Response{result=" + result + "}";
    }
}
