package com.torratec.texttospeech.libs;

import android.content.Context;
import android.content.Intent;

/**
 * Handles one local broadcast action, as registered in an onGetLocalBroadcastReceivers map.
 */
public interface SQZInterfaceCommandReceiver
{
    void onCommandReceived(Context context, Intent intent);
}
