/*
 * Constants shared across the app: activity result codes, the notification channel name, ad
 * identifiers and test device list, bundle and preference keys, and local broadcast action
 * strings. Interface fields are implicitly public static final, so those declared without final
 * are constants too.
 */
package com.torratec.texttospeech;

public interface AppCommon
{
    /**
     * A compile-time constant false, so code guarded by it can be dropped by the compiler.
     */
    public final static boolean SQZ_DEBUG = false;

    public final static int SERVICE_ID = 1000;

    /**
     * Result codes in use are 0, 1, 2, 180 to 183, 197 to 201, 254 and 255; a new code needs a
     * value outside this set, or callers will confuse it with an existing one.
     */
    public static int RESULT_YES = 1;
    public static int RESULT_NO = 2;
    public static int RESULT_OK = 0;
    public static int RESULT_EXIT = 200;
    public static int RESULT_GO_PURCHASE = 201;
    public static int RESULT_GO_SETTINGS = 199;

    // 切換模式。
    public static int RESULT_SWITCH_MODE = 198;

    // 重啟主Activity。
    public static int RESULT_RESTART_ACTIVITY = 197;

    public static int RESULT_TAKE_PICTURE = 180; // 請求拍照的結果碼。
    public static int RESULT_GALLERY = 181; // 選擇圖片的結果碼。
    public static int RESULT_RECORD_VIDEO = 182; // 請求錄影的結果碼。
    public static int RESULT_SAVE_VIDEO = 183; // 選擇存檔影片檔案。

    public static int RESULT_CANCEL = 254;
    public static int RESULT_ERROR = 255;

    public static String APP_NOTIFICATION_CHANNEL = "TorraTecTextToSpeech";
    // Admob 應用程式與廣告單元 ID。
    String ADMOB_AD_ID_BANNER = "ca-app-pub-0000000000000000/0000000000";
    /**
     * SQZActivity passes the banner and interstitial unit IDs to its ad objects and the app ID to
     * MobileAds.initialize.
     */
    String ADMOB_AD_ID_INTERSTITIAL = "ca-app-pub-0000000000000000/1111111111";
    String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";

    /**
     * SQZActivity.setupAds adds every entry to the shared ad request builder as a test device, so
     * a change here affects every banner and interstitial request.
     */
    public static String[] GOOGLE_AD_TEST_DEVICE_IDS = new String[]
            {
                    "4817C7794F41E76F160380ADC7DBCF19",
                    "59242B31349FF3B006FC1AE758D8470F",
                    "D037B5578FAA1AD6F3648782EBFD70E2",
                    "A239BE7EFA247E19B57579882768DC0D",
                    "8904CFB2350AC5939E65C43A8DE951C4",
                    "BF6435213A48730E42A0CFF99833B59A",
                    "69D7031FA1B0D21D29C0A7B75C6258B3",
                    "A817790E141AE7C943E79BB5C2B03847",
                    "19A361DE6EBA25F4FE705210A0C6C78D",
                    "188C25910A48A57ECD32A0E14AB6C7DD"
            };

    /**
     * Each key string equals its constant's name.
     */
    public static String KEY_UI_DATA1 = "KEY_UI_DATA1";
    public static String KEY_UI_DATA2 = "KEY_UI_DATA2";
    public static String KEY_UI_DATA3 = "KEY_UI_DATA3";

    public static String PREFERENCE_BURN_IN_HOURS = "burn_in_hours";
    /**
     * Level values are plain strings, matching how SQZActivity reads preferences through
     * getString.
     */
    public static String PREFERENCE_VALUE_LEVEL_LOW = "low";
    public static String PREFERENCE_VALUE_LEVEL_MIDDLE = "middle";
    public static String PREFERENCE_VALUE_LEVEL_HIGH = "high";

    // 廣播通知連絡器Action：請求取得服務狀態。
    public final static String LOCAL_MESSAGE_SERVICE_GET_STATUS = "LOCAL_MESSAGE_SERVICE_GET_STATUS";
    // 廣播通知連絡器Action：請求啟動服務。
    public final static String LOCAL_MESSAGE_SERVICE_START = "LOCAL_MESSAGE_SERVICE_START";
    // 廣播通知連絡器Action：請求停止服務。
    public final static String LOCAL_MESSAGE_SERVICE_STOP = "LOCAL_MESSAGE_SERVICE_STOP";
    // 廣播通知連絡器Action：服務廣播
    public final static String LOCAL_MESSAGE_SERVICE_STATUS_RUNNING = "LOCAL_MESSAGE_SERVICE_STATUS_RUNNING";
    /**
     * Status actions reach SQZActivity's receiver only if a subclass lists them in
     * onGetLocalBroadcastReceivers.
     */
    public final static String LOCAL_MESSAGE_SERVICE_STATUS_STOPPED = "LOCAL_MESSAGE_SERVICE_STATUS_STOPPED";
    // 廣播通知連絡器Action：服務完成。
    public final static String LOCAL_MESSAGE_SERVICE_STATUS_DONE = "LOCAL_MESSAGE_SERVICE_STATUS_DONE";
}
