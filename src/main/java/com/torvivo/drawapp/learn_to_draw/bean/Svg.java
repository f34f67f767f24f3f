/*
 * Holds an entry's name, res string, free flag and id as public fields; id has no accessors, and
 * toString prints the stored free field.
 */
package com.torvivo.drawapp.learn_to_draw.bean;

public class Svg {

    public String name;
    public String res;
    public boolean free;
    public int id;

    public String getName() {
        return name;
    }

    public String getRes() {
        return res;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRes(String res) {
        this.res = res;
    }

    @Override
    public String toString() {
        return "name:" + name + " res:" + res + " isFree:" + free;
    }

    public boolean isFree() {
        return true;
    }
}
