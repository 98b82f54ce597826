package text.clipboard.professionalcopy.fullScanMode;

/**
 * Posts a scan of the active window with the given OCR and auto-scroll flags.
 */
public final class FullScanStartRunnable implements Runnable
{
    public final FullScanModeService service;
    public final boolean showOcr;
    public final boolean autoScroll;

    public FullScanStartRunnable(FullScanModeService service, boolean showOcr, boolean autoScroll)
    {
        this.service = service;
        this.showOcr = showOcr;
        this.autoScroll = autoScroll;
    }

    @Override
    public final void run() {
        service.scanActiveWindow(showOcr, autoScroll);
    }
}
