/*
 * A Handler that keeps a reference to its MyProgressBar and adds no behaviour of its own.
 */
package in.peltatia.ui.custom;

import android.os.Handler;

final class ProgressHandler extends Handler {
    final MyProgressBar progressBar;

    ProgressHandler(MyProgressBar myProgressBar) {
        this.progressBar = myProgressBar;
    }
}
