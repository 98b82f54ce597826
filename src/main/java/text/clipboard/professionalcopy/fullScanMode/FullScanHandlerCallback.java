package text.clipboard.professionalcopy.fullScanMode;

/**
 * Carries the service and the highlight and stop-after-scan flags for scan-handler events.
 */
public final class FullScanHandlerCallback implements FullScanModeHandler.ScanListener
{
    public final FullScanModeService service;

    public final boolean highlight;
    public final boolean stopAfterScan;

    public FullScanHandlerCallback(FullScanModeService service, boolean highlight, boolean stopAfterScan)
    {
        this.service = service;

        this.highlight = highlight;
        this.stopAfterScan = stopAfterScan;
    }
}
