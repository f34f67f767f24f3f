/*
 * Shows the drawing group at index 1 through the base fragment.
 */
package com.torvivo.drawapp.learn_to_draw.activity.groups;

public class GroupsFragment1 extends BaseFragement {
    public GroupsFragment1() {
    }
    @Override
    public int getTypeIndex() {
        return 1;
    }

}
