package com.torratec.texttospeech.libs;

import android.content.Context;
import android.widget.Toast;

/**
 * Helpers shared by the activities and services.
 */
public class SQZCommonApis
{
    // 以短暫提示顯示訊息給使用者。
    public static void showMessage(Context context, String strMessage)
    {
        Toast.makeText(context, strMessage, Toast.LENGTH_SHORT).show();
    }
}
