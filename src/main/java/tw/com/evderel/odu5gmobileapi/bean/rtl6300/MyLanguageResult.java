package tw.com.evderel.odu5gmobileapi.bean.rtl6300;

/**
 * mode 1 means that tag is the key for the login encryption.
 */
public class MyLanguageResult {

    public int mode;
    public String tag;

    public MyLanguageResult(int mode, String tag) {
        this.mode = mode;
        this.tag = tag;
    }
}
