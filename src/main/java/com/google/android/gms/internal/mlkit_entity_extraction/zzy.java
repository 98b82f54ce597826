/*
 * Holds a generated message with string, int, long, enum, zzbdw and two list fields, plus a shared
 * default instance zzb that the static block registers. The static access$ methods act as setters:
 * singular ones store a value and set that field's bit in zzg, and list ones first swap in a
 * mutable copy. zzd picks by operation code what to return: the schema, a new instance, a zzu, the
 * default or a lazily built parser.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import java.util.List;

public final class zzy extends zzbfv implements zzbhh {
    // Presence bits of the optional fields.
    int zzg;
    /**
     * zzl holds the raw number of a zzx value, which zzf maps back.
     */
    int zzl;
    int zzk;
    long zzn;
    String zzh = "";
    String zzi = "";
    String zzj = "";
    zzbdw zzq;
    zzbdw zzr;
    zzbge zzm = zzW();
    String zzo = "";
    zzbge zzp = zzW();
    static final zzy zzb;
    private static volatile zzbho zzf;

    @Override
    protected final Object zzd(
            int i,
            Object obj,
            Object obj2) {
        // Operation codes start at 1, so i = 3 lands on case 2.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] objArr =
                        {"", "", "", zzt.class, "", "", "", zzx.zzc(), "", "", "", "", "", ""};
                // The field descriptors are handed to zzaa together with the default instance.
                return zzaa(zzb, "", objArr);
            case 3:
                return new zzy();
            case 4:
                return new zzu(null);
            case 5:
                return zzb;
            case 6:
                // Lazily creates the shared parser.
                zzbho parser = zzf;
                if (parser == null) {
                    // The volatile zzf is read again under the class lock so that only one zzbfp
                    // is ever created.
                    synchronized (zzy.class) {
                        parser = zzf;
                        if (parser == null) {
                            parser = new zzbfp(zzb);
                            zzf = parser;
                        }
                    }
                }
                return parser;
            default:
                return null;
        }
    }

    public static zzu zze() {
        return (zzu) zzb.zzK();
    }

    static {
        zzy message = new zzy();
        zzb = message;
        // Registers the default instance with zzbfv under zzy.class.
        zzbfv.zzab(zzy.class, message);
    }

    private zzy() {
    }

    static void access$13100(zzy message, String value) {
        // getClass() throws NullPointerException on a null value before any field or bit changes.
        value.getClass();
        message.zzg |= 1;
        message.zzh = value;
    }

    static void access$13900(zzy message, zzx value) {
        message.zzl = value.zza();
        message.zzg |= 0x10;
    }

    static void access$16900(zzy message, zzt value) {
        value.getClass();
        // zzx makes zzm mutable before the add.
        message.zzx();
        message.zzm.add(value);
    }

    static void access$17700(zzy message, Iterable values) {
        message.zzx();
        // zzbdp.zzF appends every element of values to zzm.
        zzbdp.zzF(values, message.zzm);
    }

    static void access$18300(zzy message, String value) {
        value.getClass();
        message.zzg |= 0x40;
        message.zzo = value;
    }

    static void access$20800(zzy message, Iterable values) {
        zzbge list = message.zzp;
        // The same copy step as zzx, done inline for zzp.
        if (!list.zzc()) {
            message.zzp = zzbfv.zzX(list);
        }
        zzbdp.zzF(values, message.zzp);
    }

    static void access$21800(zzy message, zzbdw value) {
        value.getClass();
        message.zzq = value;
        message.zzg |= 0x80;
    }

    static void access$23200(zzy message, zzbdw value) {
        value.getClass();
        message.zzr = value;
        message.zzg |= 0x100;
    }

    static void access$25000(zzy message, String value) {
        value.getClass();
        message.zzg |= 2;
        message.zzi = value;
    }

    static void access$32400(zzy message, int value) {
        message.zzg |= 8;
        message.zzk = value;
    }

    static void access$34400(zzy message, long value) {
        message.zzg |= 0x20;
        message.zzn = value;
    }

    static void access$35200(zzy message, String value) {
        message.zzg |= 4;
        message.zzj = value;
    }

    public final zzx zzf() {
        // A number that zzx.zzb does not recognise yields null, which becomes UNSPECIFIED.
        zzx reason = com.google.android.gms.internal.mlkit_entity_extraction.zzx.zzb(this.zzl);
        return reason == null ? zzx.UNSPECIFIED : reason;
    }

    public final int zzb() {
        return this.zzk;
    }

    public final long zzc() {
        return this.zzn;
    }

    public final String zzh() {
        return this.zzh;
    }

    public final String zzi() {
        return this.zzi;
    }

    public final String zzj() {
        return this.zzo;
    }

    public final List zzk() {
        return this.zzm;
    }

    final void zzx() {
        zzbge list = this.zzm;
        // When zzm.zzc() is false, zzm is replaced by zzbfv.zzX(zzm), so all later changes go to
        // that copy.
        if (!list.zzc()) {
            this.zzm = zzbfv.zzX(list);
        }
    }

    public final int zza() {
        // Returns the number of elements in zzm.
        return this.zzm.size();
    }
}
