/*
 * Starts BeaconService once the device finishes booting, but only when BeaconUtils reports
 * Bluetooth Low Energy support; any other action that reaches the receiver is logged and ignored.
 */
package hk.com.cyroren.link.service.beacon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hk.com.cyroren.link.utils.BeaconUtils;
import hk.com.cyroren.link.utils.DebugLogger;

/**
 * 开机启动
 */
public class BootCompletedIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        DebugLogger.i(this.getClass().getSimpleName(),"BootCompletedIntentReceiver the Link");

        final String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            if (BeaconUtils.isBLESupported(context)) {
                Intent pushIntent=new Intent(context, BeaconService.class);
                // Starting the service runs its onCreate and then its onStartCommand, which begins
                // the scan.
                context.startService(pushIntent);
            }
        }
    }
}
