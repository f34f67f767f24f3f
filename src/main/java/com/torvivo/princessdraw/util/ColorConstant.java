/*
 * Static constants for intent extra keys, activity request codes, sound ids, list type and source
 * flags, and the file URI prefix.
 */
package com.torvivo.princessdraw.util;

public class ColorConstant {
//颜色选择列表进入数据类型
    public static int COLOR_SELECT_LIST_TYPE_0=0;
    public static int COLOR_SELECT_LIST_TYPE_1=1;

//颜色列表来源标识
    public static int FROM_TYPE_COLOR = 0;
    public static int FROM_TYPE_MY = 1;

    /**
     * Request codes for activity results. Each must differ from the other so that result handling
     * can tell them apart.
     */
    public static final int ACTIVITY_REQUEST = 10086;
    public static final int ACTIVITY_REQUEST_DELETE_RECORD = 1008611;



    /**
     * Seven characters long. SaveImage strips that many characters from paths that contain a
     * prefix.
     */
    public static String FILE_PREFIX="file://";

    public static int CLICK_SOUND = 1002;

    public static int IMAGE_TOUCH_SOUND = 1001;

    public static String COLOR_INTENT_SELECTED ="color_intent_selected";
    public static String COLOR_INTENT_SELECTED_PATH ="color_intent_selected_path";

    public static CharSequence SHAREWORK ="share_work";

    public static String DEL_RECORD ="delete_record";
    public static String FROM_TYPE ="from_type";


}
