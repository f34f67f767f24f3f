/*
 * Shows the drawing group at index 2 through the base fragment.
 */
package com.torvivo.drawapp.learn_to_draw.activity.groups;

public class GroupsFragment2 extends BaseFragement {
    public GroupsFragment2() {
    }
    @Override
    public int getTypeIndex() {
        return 2;
    }
}
