package text.clipboard.professionalcopy.fullScanMode;

/**
 * Posts a fresh scan of the active window with the given stop-after-scan and highlight flags.
 */
public final class FullScanRestartRunnable implements Runnable
{
    public final FullScanModeService service;
    public final boolean stopAfterScan;
    public final boolean highlight;

    public FullScanRestartRunnable(FullScanModeService service, boolean stopAfterScan, boolean highlight)
    {
        this.service = service;
        this.stopAfterScan = stopAfterScan;
        this.highlight = highlight;
    }

    @Override
    public final void run() {
        service.scanActiveWindow(stopAfterScan, highlight);
    }
}
