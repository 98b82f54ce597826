/*
 * On click, starts a scan of the root package with highlighting.
 */
package text.clipboard.professionalcopy.fullScanMode;

import android.view.View;

public final class FullScanSecondaryClickListener implements View.OnClickListener {
    public final FullScanModeService service;

    public FullScanSecondaryClickListener(FullScanModeService service) {
        this.service = service;
    }

    @Override
    public final void onClick (View view){
       // The third argument is false only when scan-on-scroll is on and copyNodes holds at least
       // one node.
       service.beginScan(service.getRootPackageName(), true, !service.scanOnScroll || service.copyNodes == null || service.copyNodes.size() <= 0);
    }
}
