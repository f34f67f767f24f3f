/*
 * Shows the drawing group at index 0 through the base fragment.
 */
package com.torvivo.drawapp.learn_to_draw.activity.groups;

public class GroupsFragment0 extends BaseFragement {

    @Override
    public int getTypeIndex() {
        return 0;
    }
}
