// Stand-in for UMP's consent-form callback under the name the app uses: told when loading and
// showing the consent form has finished, with the error or null.
package consent;

public interface ResultListener {
    void onFormLoadResult(BillingResult2 formError);
}
