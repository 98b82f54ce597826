package text.clipboard.professionalcopy.fullScanMode;

/**
 * Carries the service and the OCR and auto-scroll flags for scan-handler events.
 */
public final class FullScanHandlerCallback implements FullScanModeHandler.ScanListener
{
    public final FullScanModeService service;

    public final boolean showOcr;
    public final boolean autoScroll;

    public FullScanHandlerCallback(FullScanModeService service, boolean showOcr, boolean autoScroll)
    {
        this.service = service;

        this.showOcr = showOcr;
        this.autoScroll = autoScroll;
    }
}
