/*
 * Redraws a MyProgressBar every 100 ms by reposting itself on the bar's handler. Once the bar's
 * stopRequested flag is seen, it clears running and stops reposting.
 */
package in.peltatia.ui.custom;

final class ProgressInvalidateRunnable implements Runnable {
    final MyProgressBar progressBar;

    ProgressInvalidateRunnable(MyProgressBar myProgressBar) {
        this.progressBar = myProgressBar;
    }

    @Override
    public final void run() {
        progressBar.invalidate();
        progressBar.postInvalidate();

        if (progressBar.stopRequested) {
            progressBar.running = false;
        } else {
            progressBar.postHandler.postDelayed(this, 100L);
        }
    }
}
