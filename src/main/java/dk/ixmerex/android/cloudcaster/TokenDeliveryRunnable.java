/*
 * UI-thread hand-off of the OAuth 1.0 token pair to the activity's finishWithResponse; both values
 * are null after a failed exchange, and the third argument, the OAuth 2.0 code, is always null
 * here.
 */
package dk.ixmerex.android.cloudcaster;

class TokenDeliveryRunnable implements Runnable {
    final AccessTokenRunnable parent;
    final String token;
    final String tokenSecret;

    TokenDeliveryRunnable(AccessTokenRunnable parent, String token, String tokenSecret) {
        this.parent = parent;
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    @Override
    public void run() {
        this.parent.client.activity.finishWithResponse(this.token,
                this.tokenSecret, null);
    }
}
