/*
 * A task that, when run, passes its stored zzwd value and owner to zzwn.access$13100.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

final class zzwi extends zzwl {
    @Override
    public final void run() {
        zzwn.access$13100(this.zzb, this.zza);
    }

    zzwi(zzwn owner, zzwd value) {
        super(null);
        this.zzb = owner;
        this.zza = value;
    }

    final zzwn zzb;

    final zzwd zza;
}
