/*
 * Wraps a call to service.performCopy so it can run later as a Runnable. The flag is always
 * Boolean.FALSE, and the extras and result code are the ones captured at construction.
 */
package app.text.clipboard.professionalcopy;

import android.os.Bundle;

import copy.text.clipboard.professionalcopy.UniversalCopyService;

public final class ServiceCallDefaultTask implements Runnable {
    public final UniversalCopyService service;
    public final Bundle extras;
    public final int resultCode;

    public ServiceCallDefaultTask(UniversalCopyService service, Bundle extras, int resultCode) {
        this.service = service;
        this.extras = extras;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        service.performCopy(Boolean.FALSE, extras, resultCode);
    }
}
