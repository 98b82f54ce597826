package text.clipboard.professionalcopy.fullScanMode;

/**
 * Posts a fresh scan of the active window with the given stop-after-scan and animate flags.
 */
public final class FullScanRestartRunnable implements Runnable
{
    public final FullScanModeService service;
    public final boolean stopAfterScan;
    public final boolean animate;

    public FullScanRestartRunnable(FullScanModeService service, boolean stopAfterScan, boolean animate)
    {
        this.service = service;
        this.stopAfterScan = stopAfterScan;
        this.animate = animate;
    }

    @Override
    public final void run() {
        service.scanActiveWindow(stopAfterScan, animate);
    }
}
