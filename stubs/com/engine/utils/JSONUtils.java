// Stand-in for the engine library's JSONUtils (not served by any reachable registry): only the members this project calls.
package com.engine.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Maps JSON onto beans by reflection: a new instance of the class (no-arg constructor),
 * then each non-static field, of the class and its superclasses, whose name is a key of the
 * JSON object receives the value, converted to the field's type (numbers, booleans, text,
 * nested beans, lists, arrays and maps). Keys without a field and fields without a key are left alone.
 */
public class JSONUtils {

    /**
     * @return the bean, or null if json is empty or not a JSON object
     */
    public static <T> T fromJson(Class<T> cls, String json) throws IllegalAccessException, InstantiationException {
        if (json == null || json.length() == 0) {
            return null;
        }
        Object value;
        try {
            value = new JSONTokener(json).nextValue();
        } catch (JSONException e) {
            return null;
        }
        if (!(value instanceof JSONObject)) {
            return null;
        }
        return fromJsonObject(cls, (JSONObject) value);
    }

    /**
     * Maps an answer envelope {errno, errmsg, time, consume, taskticket, data: {...}} onto cls:
     * the members of the inner data object and the envelope's own members (these win) are set
     * on the bean, and a field named "data" receives the raw text of the inner data.
     */
    public static <T> T fromEnvelope(Class<T> cls, JSONObject envelope) throws IllegalAccessException, InstantiationException {
        JSONObject merged = new JSONObject();
        Object data = envelope.opt("data");
        try {
            if (data instanceof JSONObject) {
                JSONObject dataObject = (JSONObject) data;
                Iterator<String> keys = dataObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    merged.put(key, dataObject.opt(key));
                }
            }
            Iterator<String> keys = envelope.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                merged.put(key, envelope.opt(key));
            }
        } catch (JSONException e) {
            // keys come from JSON objects, so they are never null
        }
        return fromJsonObject(cls, merged);
    }

    private static <T> T fromJsonObject(Class<T> cls, JSONObject json) throws IllegalAccessException, InstantiationException {
        T bean = newInstance(cls);
        for (Class<?> c = cls; c != null && !isPlatformClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || Modifier.isTransient(modifiers)
                        || field.isSynthetic() || !json.has(field.getName())) {
                    continue;
                }
                Object value = convert(json.opt(field.getName()), field.getType(), field.getGenericType());
                if (value == null && field.getType().isPrimitive()) {
                    continue;
                }
                field.setAccessible(true);
                field.set(bean, value);
            }
        }
        return bean;
    }

    private static boolean isPlatformClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }

    private static <T> T newInstance(Class<T> cls) throws InstantiationException, IllegalAccessException {
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new InstantiationException(cls.getName() + " has no no-arg constructor");
        } catch (InvocationTargetException e) {
            InstantiationException ie = new InstantiationException(cls.getName() + ": constructor failed");
            ie.initCause(e.getCause());
            throw ie;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Class<?> type, Type genericType)
            throws IllegalAccessException, InstantiationException {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (type == String.class || type == CharSequence.class) {
            return value.toString();
        }
        if (type == int.class || type == Integer.class) {
            Number n = toNumber(value);
            return n == null ? null : Integer.valueOf(n.intValue());
        }
        if (type == long.class || type == Long.class) {
            Number n = toNumber(value);
            return n == null ? null : Long.valueOf(n.longValue());
        }
        if (type == double.class || type == Double.class) {
            Number n = toNumber(value);
            return n == null ? null : Double.valueOf(n.doubleValue());
        }
        if (type == float.class || type == Float.class) {
            Number n = toNumber(value);
            return n == null ? null : Float.valueOf(n.floatValue());
        }
        if (type == short.class || type == Short.class) {
            Number n = toNumber(value);
            return n == null ? null : Short.valueOf(n.shortValue());
        }
        if (type == byte.class || type == Byte.class) {
            Number n = toNumber(value);
            return n == null ? null : Byte.valueOf(n.byteValue());
        }
        if (type == boolean.class || type == Boolean.class) {
            return toBoolean(value);
        }
        if (type == char.class || type == Character.class) {
            String s = value.toString();
            return s.length() == 0 ? null : Character.valueOf(s.charAt(0));
        }
        if (type == Object.class || type.isInstance(value)) {
            return value;
        }
        if (type.isArray()) {
            if (!(value instanceof JSONArray)) {
                return null;
            }
            JSONArray array = (JSONArray) value;
            Class<?> component = type.getComponentType();
            Object result = Array.newInstance(component, array.length());
            for (int i = 0; i < array.length(); i++) {
                Object item = convert(array.opt(i), component, component);
                if (item != null || !component.isPrimitive()) {
                    Array.set(result, i, item);
                }
            }
            return result;
        }
        if (Collection.class.isAssignableFrom(type)) {
            if (!(value instanceof JSONArray)) {
                return null;
            }
            JSONArray array = (JSONArray) value;
            Type itemType = typeArgument(genericType, 0);
            Collection collection = type.isInterface() || Modifier.isAbstract(type.getModifiers())
                    ? new ArrayList() : (Collection) newInstance(type);
            for (int i = 0; i < array.length(); i++) {
                collection.add(convert(array.opt(i), rawClass(itemType), itemType));
            }
            return collection;
        }
        if (Map.class.isAssignableFrom(type)) {
            if (!(value instanceof JSONObject)) {
                return null;
            }
            JSONObject object = (JSONObject) value;
            Type valueType = typeArgument(genericType, 1);
            Map map = type.isInterface() || Modifier.isAbstract(type.getModifiers())
                    ? new HashMap() : (Map) newInstance(type);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, convert(object.opt(key), rawClass(valueType), valueType));
            }
            return map;
        }
        if (value instanceof JSONObject) {
            return fromJsonObject(type, (JSONObject) value);
        }
        return null;
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        String s = value.toString().trim();
        try {
            return Long.valueOf(s);
        } catch (NumberFormatException e) {
            try {
                return Double.valueOf(s);
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }

    private static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String s = value.toString().trim();
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    private static Type typeArgument(Type genericType, int index) {
        if (genericType instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) genericType).getActualTypeArguments();
            if (index < args.length) {
                return args[index];
            }
        }
        return Object.class;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof WildcardType) {
            Type[] upper = ((WildcardType) type).getUpperBounds();
            return upper.length > 0 ? rawClass(upper[0]) : Object.class;
        }
        return Object.class;
    }
}
