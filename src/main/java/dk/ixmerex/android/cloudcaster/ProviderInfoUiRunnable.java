/*
 * UI-thread step that shows the quota info that ProviderInfoRunnable stored on the fragment.
 */
package dk.ixmerex.android.cloudcaster;

class ProviderInfoUiRunnable implements Runnable {
    final ProviderInfoRunnable loader;

    ProviderInfoUiRunnable(ProviderInfoRunnable loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        this.loader.fragment.showAccountInfo(this.loader.fragment.accountInfo);
    }
}
