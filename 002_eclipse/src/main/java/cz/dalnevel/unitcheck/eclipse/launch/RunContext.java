package cz.dalnevel.unitcheck.eclipse.launch;

import cz.dalnevel.unitcheck.eclipse.UnitCheckPlugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Keeps reference to the runner thread so it can be finished. The check can be interrupted from the user. 
 * A singleton is used to enable easier access.
 * 
 */
public class RunContext {

    /**
     * Created lazily in get, which is synchronized so concurrent first calls share one instance.
     */
    private static RunContext instance;

    private Thread thread = null;
    private EclipseUnitCheckRunner runner = null;
    /**
     * Listeners are copied into each runner when run starts, so ones added later do not see a run
     * already in progress.
     */
    private List<LaunchListener> listeners = new CopyOnWriteArrayList<LaunchListener>();

    public static synchronized RunContext get() {
        if (instance == null) {
            instance = new RunContext();
        }
        return instance;
    }

    public void addLaunchListener(LaunchListener listener) {
        listeners.add(listener);
    }

    public void removeLaunchListener(LaunchListener listener) {
        listeners.remove(listener);
    }

    /**
     * Asks the checker to stop, waits up to one second, and then kills the checker and stops the
     * thread if it is still alive. Called in the UI thread, which keeps running events meanwhile, so
     * that the checker's console output is taken in.
     */
    @SuppressWarnings("deprecation")
    public synchronized void stop() {
        runner.stop();
        try {
            // give the checker a second to stop before killing the thread
            long end = System.currentTimeMillis() + 1000;
            while (isRunning() && System.currentTimeMillis() < end) {
                if (!Display.getCurrent().readAndDispatch()) {
                    Thread.sleep(10);
                }
            }
        } catch (InterruptedException e) {
            // The finally block still runs after this return, so an interrupted wait goes straight
            // to the kill step.
            return;
        } finally {
            if (isRunning()) {
                runner.kill();
                thread.stop();
            }
        }
    }

    public synchronized void rerun() {
        // Reuses the last runner passed to run, so run must have been called at least once.
        thread = new Thread(runner, "UnitCheckThread");
        thread.start();
    }

    public synchronized void run(EclipseUnitCheckRunner runner) {
        // Only one check thread at a time; a second launch while one is alive is refused with a
        // dialog.
        if (isRunning()) {
            MessageDialog.openError(UnitCheckPlugin.getShell(), "UnitCheck Plugin Error",
                    "The checking process is already running");
        } else {
            this.runner = runner;
            for (LaunchListener listener : listeners) {
                runner.addLaunchListener(listener);
            }
            rerun();
        }
    }

    public ILaunchConfiguration getConfiguration() {
        // Returns the configuration of the most recent runner, even after it has finished; null
        // before the first run.
        return runner == null ? null : runner.getConfiguration();
    }

    /**
     * Returns whether a check thread is still alive.
     */
    private boolean isRunning() {
        if (thread != null && thread.isAlive()) {
            return true;
        }
        return false;
    }

    public static interface LaunchListener {

        /**
         * Called immediately before the launch starts.
         */
        public void launchStarted();

        /**
         * Called immediately after the launch stops.
         */
        public void launchFinished();

    }

}
