/*
 * Background job that fetches one ad through AdManager's adapter, hands it to AdManager.onLoaded
 * and, when asked, pushes screen 30 afterwards.
 */
import java.io.IOException;

final class AdLoader implements Runnable {
    private final boolean reportSuccess;

    AdLoader(boolean reportSuccess) {
        this.reportSuccess = reportSuccess;
    }

    public final void run() {
        try {
            Thread.yield();
            AdManager.onLoaded(AdManager.getAdapter().fetch());
            if (this.reportSuccess)
                ScreenStack.pushScreen(30);
        } catch (Exception ex) {
            AdManager.clearWorker(null);
            // Failure screens appear only when no earlier ad is held, so a failed refresh keeps
            // the old banner; SecurityException maps to 37 and every other exception to 35.
            if (AdManager.getPending() == null || (AdManager.getPending()).size() <= 0) {
                if (ex instanceof IOException) {
                    AdManager.reportFailure(35);
                } else if (ex instanceof SecurityException) {
                    AdManager.reportFailure(37);
                } else {
                    AdManager.reportFailure(35);
                }
            }
        }
    }
}
