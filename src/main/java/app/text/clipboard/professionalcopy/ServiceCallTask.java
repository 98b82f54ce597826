/*
 * Wraps a deferred call to service.performCopy with a flag, extras and result code all chosen by
 * the caller. The flag is a boxed Boolean, so null passes through to performCopy unchanged.
 */
package app.text.clipboard.professionalcopy;

import android.os.Bundle;

import copy.text.clipboard.professionalcopy.UniversalCopyService;

public final class ServiceCallTask implements Runnable {
    public final UniversalCopyService service;
    public final Boolean               flag;
    public final Bundle                extras;
    public final int                   resultCode;

    public ServiceCallTask(UniversalCopyService service,
            Boolean flag,
            Bundle extras,
            int resultCode) {
        this.service = service;
        this.flag       = flag;
        this.extras     = extras;
        this.resultCode = resultCode;
    }
    @Override public final void run() {
        service.performCopy(flag, extras, resultCode);
    }
}
