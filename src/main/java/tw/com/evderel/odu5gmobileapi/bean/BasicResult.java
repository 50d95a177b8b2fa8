package tw.com.evderel.odu5gmobileapi.bean;

/**
 * rc is the result code that the web API puts in every reply of this kind.
 */
public class BasicResult {

    public String rc;

    public BasicResult(String rc) {
        this.rc = rc;
    }
}
