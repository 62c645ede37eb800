// Stand-in for UMP's FormError under the name the app uses in its consent-form callback: an error
// code and message.
package consent;

public class BillingResult2 {

    private final int code;
    private final String message;

    public BillingResult2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
