/*
 * Reflection-based JSON helpers built on org.json. createBean and createObject turn a sample JSON
 * object into Java class source text, nesting an inner class for each object or object array.
 * objectToJson, listToJson and stringToJson serialize a bean by walking its declared fields and
 * recursing into child objects and lists. toBean, parseObject and parseArray go the other way:
 * they instantiate a bean and fill each field whose name matches a JSON key, recursing for nested
 * beans and typed lists. Most conversion errors are caught per field, so a field that fails keeps
 * its default value.
 */
package www.yiba.com.wifisdk.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonTools {

    /**
     * When true, exceptions caught during serialization and parsing are printed; when false most
     * of them are dropped silently. Some catch blocks print regardless of this flag.
     */
    public static boolean DEBUG;

    /**
     * 根据json创建实体类
     * @param json
     * @param className childJson的key值
     * @return
     */
    public static String createBean(String json, String className) {
        try {
            // Text that is not valid JSON prints a stack trace and yields an empty string;
            // otherwise generation starts at indent level 0.
            JSONObject jsonObject = new JSONObject(json);
            return createObject(jsonObject, className, 0);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 根据json创建实体类
     * @param jsonObject
     * @param className childJson的key值
     * @param tabCount 代码中"{"关键字所在行被"}"关键字缩进4个字符
     * @return
     */
    public static String createObject(JSONObject jsonObject, String className,
                                      int tabCount) {
        StringBuilder classString = new StringBuilder();
        String lineSeparator = System.getProperty("line.separator");
        // tabOne indents the class header and closing brace by 4 spaces per level, and tabTwo
        // indents members one level deeper: tabCount 1 gives 4 and 8 spaces.
        String tabOne = "";// "{"关键字的缩进字母个数
        String tabTwo = "    ";// 字段及内部类 的缩进字母个数
        for (int i = 0; i < tabCount; i++) {
            tabOne += "    ";
            tabTwo += "    ";
        }
        classString.append(tabOne + "public class " + className + " {");
        // Fields are emitted in the order org.json yields its keys.
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                Object object = jsonObject.get(key);
                if (object instanceof JSONArray) {
                    // Only the first element decides the list's element type. An empty array
                    // throws JSONException here, which is caught below, so that key gets no field.
                    Object childJson = ((JSONArray) object).get(0);
                    String innerClassName = "";
                    // Scalar elements use the boxed type's simple name, such as String or Integer,
                    // as the list type.
                    if (!(childJson instanceof JSONObject)) {
                        Class<?> paramType = childJson.getClass();
                        innerClassName = paramType.getSimpleName();
                    }
                    // The name is still the empty literal only when the element is a JSONObject.
                    // The inner class is then named after the key with its first letter
                    // upper-cased, so "items" becomes Items.
                    if (innerClassName == "") {
                        char first = key.charAt(0);
                        first = Character.isUpperCase(key.charAt(0)) ? first
                                : Character.toUpperCase(first);
                        innerClassName = first + key.substring(1);
                    }
                    classString.append(lineSeparator);
                    classString.append(tabTwo + "public List<" + innerClassName
                            + "> " + key + ";");
                    // Only object elements get a nested class. It is generated right below the
                    // field, one indent level deeper, by recursion.
                    if (((JSONArray) object).get(0) instanceof JSONObject) {
                        classString.append(lineSeparator);
                        classString.append(lineSeparator);
                        classString.append(tabTwo + "/** " + innerClassName
                                + " is the inner class of " + className + " */");
                        classString.append(lineSeparator);
                        classString.append(createObject(
                                (JSONObject) ((JSONArray) object).get(0),
                                innerClassName, tabCount + 1));
                    }
                } else if (object instanceof JSONObject) {
                    // A nested object becomes a field typed by the capitalized key, followed by
                    // its generated inner class.
                    char first = key.charAt(0);
                    first = Character.isUpperCase(key.charAt(0)) ? first
                            : Character.toUpperCase(first);
                    String name = first + key.substring(1);
                    classString.append(lineSeparator);
                    classString.append(tabTwo + "public " + name + " "
                            + key + ";");
                    classString.append(lineSeparator);
                    classString.append(lineSeparator);
                    classString.append(tabTwo + "/** " + name
                            + " is the inner class of " + className + " */");
                    classString.append(lineSeparator);
                    classString.append(createObject((JSONObject) object, name,
                            tabCount + 1));
                } else {
                    // Scalars take the simple name of their runtime class, so 3 gives Integer and
                    // true gives Boolean.
                    Class<?> paramType = object.getClass();
                    String paramName = paramType.getSimpleName();
                    classString.append(lineSeparator);
                    classString.append(tabTwo + "public " + paramName + " "
                            + key + ";");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The closing brace is followed by a line separator, so a nested class appended to its
        // parent ends on its own line.
        classString.append(lineSeparator);
        classString.append(tabOne + "}");
        classString.append(lineSeparator);
        return classString.toString();
    }

    /**
     * 将List对象转换成json字符串[{"key" : "value", "":""},{"key":"value"}]
     *
     * @param value
     * @return
     */
    public static <T> String listToJson(List<T> value) {
        StringBuilder b = new StringBuilder();
        b.append("[");
        // Strings are escaped, and Boolean, Integer, Long, Float and Double are written as they are;
        // anything else is written field by field through objectToJson.
        for (T t : value) {
            if (t instanceof String) {
                b.append(stringToJson((String) t));
                b.append(",");
            } else if (t instanceof Boolean || t instanceof Integer || t instanceof Long
                    || t instanceof Float || t instanceof Double) {
                b.append(t);
                b.append(",");
            } else {
                b.append(objectToJson(t));
                b.append(",");
            }
        }

        // Strips the comma left after the last element; an empty list leaves just "[", giving
        // "[]".
        if (b.lastIndexOf(",") == b.length() - 1) {
            b.delete(b.length() - 1, b.length());
        }

        b.append("]");
        return b.toString();
    }

    /**
     * 将对象转换成json对象 {"key" : "value", "":""}
     *
     * @param value
     * @return
     */
    public static <T> String objectToJson(T value) {
        // Only fields declared on the runtime class itself are written; inherited fields are not
        // included.
        Field[] fields = value.getClass().getDeclaredFields();

        // Reserves 16 characters per field as the initial capacity.
        StringBuilder b = new StringBuilder(fields.length << 4);//避免动态扩展长度
        b.append("{");
        for (Field field : fields) {
            // Needed to read private fields.
            field.setAccessible(true);
            Class<?> fieldType = field.getType();
            String key = field.getName();
            // Skips the hidden reference to the enclosing instance, synthetic fields and static
            // fields, so that only instance state is written.
            if (key.contains("this$") || field.isSynthetic() || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            String typeString = fieldType.getName();
            // A null String is written as "" because stringToJson maps null to an empty quoted
            // string.
            if (typeString.equals("java.lang.String")) {
                try {
                    b.append("\"" + key + "\":");
                    b.append(stringToJson((String) field.get(value)));
                    b.append(",");
                } catch (Exception e) {
                    if (DEBUG) {
                        e.printStackTrace();
                    }
                }
            } else if (typeString.equals("boolean")
                    || typeString.equals("java.lang.Boolean")
                    || typeString.equals("int")
                    || typeString.equals("java.lang.Integer")
                    || typeString.equals("float")
                    || typeString.equals("java.lang.Float")
                    || typeString.equals("double")
                    || typeString.equals("java.lang.Double")
                    || typeString.equals("long")
                    || typeString.equals("java.lang.Long")){
                try {
                    // Numbers and booleans are written through string conversion without quotes; a
                    // null wrapper is written as null.
                    b.append("\"" + key + "\":");
                    b.append(field.get(value));
                    b.append(",");
                } catch (Exception e) {
                    if (DEBUG) {
                        e.printStackTrace();
                    }
                }
            } else if (typeString.equals("java.util.List") || typeString.equals("java.util.ArrayList")) {
                try {
                    //注意 如果List为空 则不拼接到字符串..
                    List list = (List) field.get(value);
                    if (list != null && list.size() > 0) {
                        b.append("\"" + key + "\":");
                        b.append(listToJson(list));
                        b.append(",");
                    }
                } catch (Exception e) {
                    if (DEBUG) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    // Any other field type is serialized recursively as a nested object, and a
                    // null reference is written as null.
                    Object child = field.get(value);
                    b.append("\"" + key + "\":");
                    b.append(child == null ? "null" : objectToJson(child));
                    b.append(",");
                } catch (Exception e) {
                    if (DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // When no field was written, b is just "{". Appending "}" gives the following line a
        // character to overwrite, so the result is "{}".
        if (b.length() == 1) {
            b.append("}");
        }
        //将对象字符串尾部的","符号去掉
        b.setCharAt(b.length() - 1, '}');
        return b.toString();
    }


    /**
     * 解析JSON数组，根据所传递的泛型自动转换成对应特定Bean
     *
     * @param array       json数组数据
     * @param cl          泛型类型
     * @param parentClazz 外部类对象或null
     * @return List<T>
     */
    public static <T, V> ArrayList<T> parseArray(JSONArray array, Class<T> cl,
                                                 V parentClazz) {
        // Object elements become beans via parseObject, given the same enclosing instance. Other
        // elements are added unconverted, since the cast to T is unchecked under erasure. An
        // exception ends the loop and returns the elements collected so far.
        ArrayList<T> l = new ArrayList<T>(array.length());
        try {
            for (int i = 0; i < array.length(); i++) {
                if (array.get(i) instanceof JSONObject) {
                    l.add(parseObject(array.getJSONObject(i), cl, parentClazz));
                } else {
                    l.add((T) array.get(i));
                }
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        return l;
    }

    /**
     * 解析JSONObject(使用反射机制进行实例化)
     *
     * @param object      json对象数据
     * @param cl          泛型类型
     * @param parentClazz 外部类对象或null
     * @return T
     */
    public static <T, V> T parseObject(JSONObject object, Class<T> cl,
                                       V parentClazz) {
        T t = null;
        try {
            // The no-argument constructor is used when no enclosing instance is needed, that is
            // for a top-level or static nested class, or when parentClazz is null.
            if (parentClazz == null || !cl.isMemberClass() || Modifier.isStatic(cl.getModifiers())) {//不需要外部类对象
                t = cl.newInstance();
            } else {
                //非分析对象是内部类时将就必须传入外部类(获取第一个构造函数,情况一般比较单一所以取数组第0个)
                Constructor<?> methods = cl.getDeclaredConstructors()[0];
                methods.setAccessible(true);
                t = (T) methods.newInstance(parentClazz);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }

        // Only the class's own declared fields are filled. JSON keys with no matching field are
        // ignored, and fields without a key keep their constructor values. If instantiation
        // failed, t is null, each set below fails and is caught, and null is returned.
        Field[] fields = cl.getDeclaredFields();
        for (Field f : fields) {
            f.setAccessible(true);
            Class<?> fieldClazz = f.getType();
            String jsonName = f.getName();
            if (object.has(jsonName)) {
                String typeString = fieldClazz.getName();
                if (typeString.equals("java.lang.String")) {
                    try {
                        //注意要赋空值操作..
                        String result = object.getString(jsonName);
                        // A value reading as the text "null" is stored as an empty string rather
                        // than as the word null.
                        if (result != null && result.equals("null")) {
                            result = "";
                        }
                        f.set(t, result);
                    } catch (Exception e) {
                        if (DEBUG) {
                            e.printStackTrace();
                        }
                        // When reading or setting fails, the field falls back to an empty string.
                        try {
                            f.set(t, "");
                        } catch (Exception e1) {
                            if (DEBUG) {
                                e1.printStackTrace();
                            }
                        }
                    }
                } else if (typeString.equals("int")
                        || typeString.equals("java.lang.Integer")) {
                    try {
                        f.set(t, object.getInt(jsonName));
                    } catch (Exception e) {
                        if (DEBUG) {
                            e.printStackTrace();
                        }
                    }
                } else if (typeString.equals("boolean")
                        || typeString.equals("java.lang.Boolean")) {
                    try {
                        f.set(t, object.getBoolean(jsonName));
                    } catch (Exception e) {
                        if (DEBUG) {
                            e.printStackTrace();
                        }
                    }
                } else if (typeString.equals("float")
                        || typeString.equals("java.lang.Float")) {
                    try {
                        // A float is read as text and then parsed, so both 1.5 and "1.5" give
                        // 1.5f.
                        f.set(t, Float.valueOf(object.getString(jsonName)));
                    } catch (Exception e) {
                        if (DEBUG) {
                            e.printStackTrace();
                        }
                    }
                } else if (typeString.equals("double")
                        || typeString.equals("java.lang.Double")) {
                    try {
                        f.set(t, object.getDouble(jsonName));
                    } catch (Exception e) {
                        if (DEBUG) {
                            e.printStackTrace();
                        }
                    }
                } else if (typeString.equals("long")
                        || typeString.equals("java.lang.Long")) {
                    try {
                        f.set(t, object.getLong(jsonName));
                    } catch (Exception e) {
                        if (DEBUG) {
                            e.printStackTrace();
                        }
                    }
                } else if (typeString.equals("java.util.List")
                        || typeString.equals("java.util.ArrayList")) {
                    try {
                        Object rawData = object.get(jsonName);
                        //获取List里面所对应实体类字节码文件
                        Class<?> listClazz = Class.forName(f.getGenericType()
                                .toString().replace("<", "")
                                .replace(fieldClazz.getName(), "")
                                .replace(">", ""));
                        // Non-array values leave the field untouched. The bean being filled is
                        // passed on as the possible enclosing instance for the elements.
                        if (rawData instanceof JSONArray) {
                            // t is passed as the enclosing instance, used when the elements are
                            // of an inner class.
                            f.set(t, parseArray((JSONArray) rawData, listClazz, t));
                        }
                    } catch (Exception e) {
                        if (DEBUG) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        Object rawData = object.get(jsonName);

                        // Any other type is loaded by its name and parsed recursively when the
                        // JSON value is an object, with t offered as the enclosing instance. A
                        // name that cannot be loaded, such as a primitive like short, is caught,
                        // and the field is skipped.
                        Class<?> clazz = Class.forName(typeString);
                        if (rawData instanceof JSONObject) {
                            f.set(t, parseObject((JSONObject) rawData, clazz, t));
                        }
                    } catch (Exception e) {
                        if (DEBUG) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return t;
    }


    /**
     * 将普通的String转换成字符串添加引号形式
     * <p>
     * 即String result -> "result"
     *
     * @param r
     * @return
     */
    public static String stringToJson(String r) {
        // Both null and empty input give the two-character string "".
        if (r == null || r.length() == 0) {
            return "\"\"";
        }
        char cur;
        int len = r.length();
        // Addition binds tighter than the shift, so the capacity is (len + 2) * 16.
        StringBuilder b = new StringBuilder(len + 2 << 4);//避免动态扩展长度
        b.append('"');
        for (int i = 0; i < len; i++) {
            cur = r.charAt(i);
            switch (cur) {
                // Escapes quote, backslash, forward slash and the five named control characters;
                // a"b becomes "a\"b". Every other character, including other control characters,
                // is copied as is.
                case '\"':
                    b.append("\\\"");
                    break;
                case '\\':
                    b.append("\\\\");
                    break;
                case '/':
                    b.append("\\/");
                    break;
                case '\b':
                    b.append("\\b");
                    break;
                case '\f':
                    b.append("\\f");
                    break;
                case '\n':
                    b.append("\\n");
                    break;
                case '\r':
                    b.append("\\r");
                    break;
                case '\t':
                    b.append("\\t");
                    break;
                default:
                    b.append(cur);
            }
        }
        b.append('"');
        return b.toString();
    }

    /**
     * 将普通的json字符串转换成对应的bean类(不是List集合,比如普通实体类的转换)
     *
     * @param json
     * @return
     */
    public static <T> T toBean(String json, Class<T> cls) {
        JSONObject obj = null;
        try {
            // Starts with no enclosing instance, so the top-level class is built through its
            // no-argument constructor. Invalid JSON prints a stack trace, and null is returned.
            obj = new JSONObject(json);
            return parseObject(obj, cls, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将常规bean对象转换成json
     *
     * @param object
     * @return
     */
    public static <T> String toJson(T object) {
        // A null bean serializes as an empty object instead of reaching objectToJson.
        if (object == null) {
            return "{}";
        } else {
            return objectToJson(object);
        }
    }
}
