/*
 * Runs as a thread body that raises a progress screen's gauge by one every 200 ms until it reaches
 * 99, about 20 seconds from zero, and then returns.
 */
package unnamed;

import other.ProgressScreen;

public final class ProgressRunner implements Runnable {
    private final ProgressScreen progress;

    public ProgressRunner(ProgressScreen screen) {
        progress = screen;
    }

    public final void run() {
        while (ProgressScreen.getGauge(progress).getValue() < 99) {
            ProgressScreen.getGauge(progress).setValue(ProgressScreen.getGauge(progress).getValue() + 1);
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
