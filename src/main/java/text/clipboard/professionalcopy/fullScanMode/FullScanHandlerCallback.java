package text.clipboard.professionalcopy.fullScanMode;

/**
 * Carries the service and the animate and stop-after-scan flags for scan-handler events.
 */
public final class FullScanHandlerCallback implements FullScanModeHandler.ScanListener
{
    public final FullScanModeService service;

    public final boolean animate;
    public final boolean stopAfterScan;

    public FullScanHandlerCallback(FullScanModeService service, boolean animate, boolean stopAfterScan)
    {
        this.service = service;

        this.animate = animate;
        this.stopAfterScan = stopAfterScan;
    }
}
