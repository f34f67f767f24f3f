/*
 * Each pen constant carries its numeric id, the name of its brush class, three drawable ids for
 * its layered image, and the string returned by getUmengId. Constants can be looked up by that id
 * or by their constant name.
 */
package com.torvivo.drawapp.learn_to_draw.widget;

import androidx.core.content.res.ResourcesCompat;

import com.torvivo.drawapp.learn_to_draw.brush.ChuSeXian;
import com.torvivo.drawapp.learn_to_draw.brush.Crayon;
import com.torvivo.drawapp.learn_to_draw.brush.Eraser;
import com.torvivo.drawapp.learn_to_draw.brush.Fluorescence;
import com.torvivo.drawapp.learn_to_draw.brush.Marker;
import com.torvivo.drawapp.learn_to_draw.brush.Pencil;
import com.torvivo.princessdraw.R;

public enum PenEnum {
    /**
     * Pencil_Line and Pencil share the same three pencil drawables and differ only in id, brush
     * class and string key.
     */
    Pencil_Line(1,ChuSeXian.class.getName(),R.drawable.pencil_bottom,R.drawable.pencil_color,R.drawable.pencil_top,"pencil_draw"),
    Pencil(2,Pencil.class.getName(),R.drawable.pencil_bottom,R.drawable.pencil_color,R.drawable.pencil_top,"pencil_color"),
    Fluorescence(3,Fluorescence.class.getName(),R.drawable.fluorescence_bottom,R.drawable.fluorescence_color,R.drawable.fluorescence_top,"fluorescence"),
    Marker(4,Marker.class.getName(),R.drawable.marker_bottom,R.drawable.marker_color,R.drawable.marker_top,"marker"),
    Crayon(5,Crayon.class.getName(),R.drawable.crayon_bottom,R.drawable.crayon_color,R.drawable.crayon_top,"crayon"),
    /**
     * Bucket has no brush class, so getClsName returns null for this pen.
     */
    Bucket(6,null,R.drawable.bucket_bottom,R.drawable.bucket_color,R.drawable.bucket_top,"bucket"),
    /**
     * Eraser has only one image; ID_NULL stands in for the color and top resource ids.
     */
    Eraser(7,Eraser.class.getName(),R.drawable.eraser,ResourcesCompat.ID_NULL,ResourcesCompat.ID_NULL,"eraser");

    public   int penId;
    public  String clsName;
    public int bottomResId;
    public int colorResId;
    public int topResId;
    public String umengId;

    PenEnum(int penId, String clsName, int bottomResId, int colorResId, int topResId, String umengId) {
        this.penId = penId;
        this.clsName = clsName;
        this.bottomResId = bottomResId;
        this.colorResId = colorResId;
        this.topResId = topResId;
        this.umengId = umengId;
    }

    public int getBottomResId() {
        return bottomResId;
    }

    public String getClsName() {
        return clsName;
    }

    public int getColorResId() {
        return colorResId;
    }

    public int getId() {
        return penId;
    }

    public int getTopResId() {
        return topResId;
    }

    public String getUmengId() {
        return umengId;
    }

    /**
     * Scans the constants in declaration order and returns the first whose penId equals id.
     * getPenEnum(3) gives Fluorescence, and an id outside 1 to 7 gives null.
     */
    public static PenEnum getPenEnum(int id){
        for (int i =0;i<values().length;i++){
            if(id==values()[i].getId()){
                return  values()[i];
            }
        }
        return null;
    }

    /**
     * Despite the parameter name, this matches the constant's name rather than a class name.
     * getPenEnum("Marker") gives Marker, while a full class name such as the value kept in clsName
     * gives null.
     */
    public static PenEnum getPenEnum(String cls){
        try {
            return  valueOf(cls);
        }catch (IllegalArgumentException e){
            return null;
        }
    }
}
