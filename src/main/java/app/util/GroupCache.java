/*
 * Loads the group list from the raw XML resource on first request and keeps it in a static field.
 * A failed parse leaves the field null, so the next call tries again.
 */
package app.util;

import com.torvivo.drawapp.learn_to_draw.MyApplication;
import com.torvivo.drawapp.learn_to_draw.bean.Group;
import com.torvivo.princessdraw.R;

import java.util.List;

public class GroupCache {

    public static List<Group> groups;
    public static boolean isTraditionalChinese = false;
    public static boolean isNonChinese = false;

    public static List<Group> getGroups() {
        if (groups == null) {
            groups = XmlBeanParser.parseRawResource(MyApplication.getInstance(), R.raw.resourse, Group.class);
        }
        return groups;
    }
}
