/*
 * Counts received bytes by network kind and moves the totals into a message built from zzc. zzb
 * sorts each chunk by the active network and adds its length to one of two atomic counters. zzc
 * reads and zeroes both counters, writes the values into a builder, and hands the result to
 * zzb.zzc with a zzvk callback.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.concurrent.atomic.AtomicLong;

final class zzvl implements zzzo {

    private final Context zza;

    private final zzdv zzc;

    private final zzts zzb;
    // Bytes received over wifi, ethernet or VPN since the counters were last reset.
    private final AtomicLong  zzd = new AtomicLong();
    // Bytes received over any other (cellular) network since the counters were last reset.
    private final AtomicLong  zze = new AtomicLong();

    @Override
    public final void zzb(int len) {
        // i is 1 for a cellular-like network and 0 for wifi, ethernet, VPN or an unknown network.
        int i;
        ConnectivityManager cm = null;
        try {
            cm =
                    (ConnectivityManager)
                            zza.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (SecurityException e) {
            // A SecurityException leaves cm null, so the chunk is then counted under wifi.
            zztr.zzf(
                    "%s: Couldn't retrieve ConnectivityManager.", "NetworkUsageMonitor");
        }
        NetworkInfo info = null;
        if (cm != null) {
            info = cm.getActiveNetworkInfo();
        }
        // With no manager or no active network the code falls back to i = 0, so the bytes go to
        // zzd.
        if (info == null) {
            zztr.zzf("%s: Fail to get network type ", "NetworkUsageMonitor");
            i = 0;
        } else {
            // TYPE_VPN is only checked on API 21 and up; TYPE_MOBILE, for example, gives i = 1.
            i =
                    (info.getType() == ConnectivityManager.TYPE_WIFI)
                            || (info.getType() == ConnectivityManager.TYPE_ETHERNET)
                            || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                            && info.getType() == ConnectivityManager.TYPE_VPN)
                            ? 0
                            : 1;
        }
        if (1 == i) {
            zze.getAndAdd(len);
        } else {
            zzd.getAndAdd(len);
        }
        // Both running totals are logged after the add.
        zztr.zzl(
                "%s: Received data (%s) for fileGroup = %s, len = %d, wifiCounter = %d, "
                        + "cellularCounter = %d",
                "NetworkUsageMonitor",
                1 == i ? "cellular" : "wifi",
                zzc.zzh().zzg(),
                len,
                zzd.get(),
                zze.get());
    }

    zzvl(Context context, zzts transport, zzdv fileGroup) {
        this.zza = context;
        this.zzb = transport;
        this.zzc = fileGroup;
    }

    @Override
    public final void zzc() {
        zzdu builder = (zzdu) zzc.zzL();
        // getAndSet reads and zeroes each counter in one atomic step, so a chunk is never reported
        // twice; for example, 500 cellular bytes go to zzb and zze starts again at 0.
        builder.zzb(zze.getAndSet(0L));
        builder.zzf(zzd.getAndSet(0L));
        // zzaot.zzq joins the result of zzb.zzc with a zzvk for this monitor and zzapk.zzb().
        zzaot.zzq(
                zzb.zzc((zzdv) builder.zzw()),
                zzady.zzd(new zzvk(this)),
                zzapk.zzb());
    }

    /**
     * Gives other classes, such as zzvk, read access to zzc.
     */
    static zzdv zza(zzvl monitor) {
        return monitor.zzc;
    }
}
