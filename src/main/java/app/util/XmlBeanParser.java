/*
 * Maps XML into objects by reflection. Each element becomes an instance of the given class, and
 * its declared fields are filled from child elements with the same name. parseRawResource reads a
 * raw resource with dom4j and hands the root's children to parseElements. parseElements calls
 * parseElement on each child and drops any that yield null. Nested list fields recurse through
 * parseElements and always produce Svg objects.
 */
package app.util;

import android.content.Context;

import com.torvivo.drawapp.learn_to_draw.bean.Svg;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class XmlBeanParser<T> {

    
    /**
     * Needs an accessible no-argument constructor. Returns null when no field found non-empty
     * text, so an element whose only content is a nested list is discarded even though the list
     * was set.
     */
    public static Object parseElement(Element element, Class clazz) {
        boolean have = false;
        Field[] fields = clazz.getDeclaredFields();
        Object o = null;
        try {
            o = clazz.newInstance();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (InstantiationException e1) {
            e1.printStackTrace();
        }
        for (Field f : fields) {
            f.setAccessible(true);
            String fieldName = f.getName();
            try {
                element.elementTextTrim(fieldName);
                if(element.elementTextTrim(fieldName)==null||"".equals(element.elementTextTrim(fieldName))){
                    // maybe list
                    if(f.getType().equals(List.class)){
                        // A field typed exactly List, with a child element of the same name,
                        // receives that child's children parsed as Svg, whatever clazz is.
                        if(element.element(fieldName)!=null){
                            f.set(o,parseElements(element.element(fieldName),
                                Svg.class));
                        }
                    }
                }else{
                    // The type checks match exact classes. A Boolean wrapper, float, short and
                    // other types fall through unassigned, yet they still count toward have below.
                    if (f.getType().equals(Long.class) ||
                            f.getType().equals(long.class)) {
                        f.set(o, Long.parseLong(element.elementTextTrim(fieldName)));
                    } else if (f.getType().equals(String.class)) {
                        f.set(o, element.elementTextTrim(fieldName));
                    } else if (f.getType().equals(Double.class)||
                            f.getType().equals(double.class)) {
                        f.set(o, Double.parseDouble(element.elementTextTrim(fieldName)));
                    } else if (f.getType().equals(Integer.class)||
                            f.getType().equals(int.class)) {
                        // Integers are read as hexadecimal, so "10" becomes 16 and "ff" becomes
                        // 255. Long and double values are read as decimal.
                        f.set(o, Integer.parseInt(element.elementTextTrim(fieldName),16));
                    } else if (f.getType().equals(Date.class)) {
                        // Date.parse throws IllegalArgumentException on text it cannot read, and
                        // the catch below then skips the field.
                        f.set(o, new Date(Date.parse(element.elementTextTrim(fieldName))));
                    } else if (f.getType().equals(boolean.class)) {
                        f.set(o, Boolean.parseBoolean(element.elementTextTrim(fieldName)));
                    }
                    // Reached only when the set call succeeded or the type matched none of the
                    // branches; a parse failure jumps past it.
                    have = true;
                }
            } catch (Exception e) {
                // a field that can't be read or parsed is skipped
            }
        }
        if (have)
            return o;
        else 
            return null;
    }
    
    public static List parseElements(Element root, Class clazz) {
        // Only direct child elements are visited, in document order.
        List<Element> es = root.elements();
        
        List list = new ArrayList();
        for (int i = 0; i < es.size(); i++) {
            Object o = parseElement(es.get(i), clazz);
            if (o != null)
                list.add(o);
        }
        return list;
    }
    

    /**
     * Returns null if the resource cannot be read or is not well-formed XML. The input stream is
     * closed in every case.
     */
    public static List parseRawResource (Context context, int id,Class clazz) {
        InputStream in = context.getResources().openRawResource(id);
        InputSource inputSource = new InputSource(in);
        // Tells the parser to decode the raw bytes as UTF-8.
        inputSource.setEncoding("UTF-8");
        SAXReader reader = new SAXReader();
        Document doc;
        try {
            doc = reader.read(inputSource);
            return parseElements(
                doc.getRootElement(),
                clazz);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
