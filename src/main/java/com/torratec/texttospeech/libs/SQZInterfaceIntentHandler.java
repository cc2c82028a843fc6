package com.torratec.texttospeech.libs;

import android.content.Intent;

/**
 * Handles one start intent action, as registered in an onGetActionIntentHandlers map.
 */
public interface SQZInterfaceIntentHandler
{
    void onIntent(Intent intent);
}
