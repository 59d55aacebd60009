package app.viewer.core.billing;

/**
 * Outcome of a billing operation: the service's response code (0 is success; the helper's own
 * codes are negative) and a message.
 */
public class BillingResult {
	public int response;
	public String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message + " (response: " + BillingHelper.getResponseDesc(response) + ")";
	}

	public boolean isFailure() {
		return response != 0;
	}
}
