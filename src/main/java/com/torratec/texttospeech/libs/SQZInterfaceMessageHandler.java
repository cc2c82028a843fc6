package com.torratec.texttospeech.libs;

import android.os.Message;

/**
 * Handles one Message.what code, as registered in an onGetMessageHandlers map.
 */
public interface SQZInterfaceMessageHandler
{
    void onMessage(Message message);
}
