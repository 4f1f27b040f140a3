/*
 * Runnable that calls AppInstance.initialize with the application context on the background
 * thread.
 */
package dk.ixmerex.android.cloudcaster;

class InitTask implements Runnable
{
    final AppInstance owner;

    InitTask(AppInstance owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.initialize(CloudCaster.getContext());
    }
}
