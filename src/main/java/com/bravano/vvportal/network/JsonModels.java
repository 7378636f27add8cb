/*
 * Fills model objects from org.json records by reflection, matching each public, non-static,
 * non-final field to the key of the same name. read and readList create new instances through a
 * no-argument constructor; fill updates an existing one. convert turns each JSON value into the
 * field's type, and it recurses into nested objects, lists and maps using the field's generic type
 * arguments. Values that cannot be turned into the field's type are skipped, except for numeric
 * fields, which fall back to 0.
 */
package com.bravano.vvportal.network;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Copies the values of a server record into a model: each public field takes the JSON value of
 * the same name, so the server's records are written with the field names the screens read.
 * Numbers, text and true/false (also 0/1), nested models, lists of either and maps by name are
 * read; fields the record does not name keep their value.
 */
public final class JsonModels {

    private JsonModels() {
    }

    /** A new model (it needs a constructor without arguments) filled from the record. */
    public static <T> T read(Class<T> type, JSONObject json) {
        // A missing constructor without arguments throws IllegalArgumentException here; it is not
        // caught.
        return json == null ? null : fill(newInstance(type), json);
    }

    /** One new model per record of the array; an absent array gives an empty list. */
    public static <T> ArrayList<T> readList(Class<T> type, JSONArray array) {
        ArrayList<T> list = new ArrayList<>();
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            // Items are converted with the element type itself, so a list of String or Integer
            // works as well as a list of models. Items that give null, such as JSON nulls or
            // objects whose class cannot be created, are left out, so the list can be shorter than
            // the array.
            Object value = convert(type, type, item);
            if (value != null) list.add(type.cast(value));
        }
        return list;
    }

    /** Sets every public field of the model that the record names. */
    public static <T> T fill(T target, JSONObject json) {
        if (target == null || json == null) return target;
        // The loop walks from the model's own class up through its superclasses, so inherited
        // public fields are filled too.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isPublic(mod) || Modifier.isStatic(mod) || Modifier.isFinal(mod)) continue;
                // A missing or JSON-null key leaves the field as it was; a record can never clear
                // a field to null.
                if (!json.has(field.getName()) || json.isNull(field.getName())) continue;
                Object value = convert(field.getType(), field.getGenericType(), json.opt(field.getName()));
                if (value == null) continue;
                try {
                    field.set(target, value);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    // A field of a type the record can't give keeps its value.
                }
            }
        }
        return target;
    }

    private static Object convert(Class<?> type, Type generic, Object value) {
        if (value == null || value == JSONObject.NULL) return null;
        if (type == String.class) return String.valueOf(value);
        // Non-numeric text becomes 0, not a skip: "12.7" gives 12, "abc" gives 0, and so the field
        // is overwritten.
        if (type == int.class || type == Integer.class) return value instanceof Number ? ((Number) value).intValue() : parseNumber(value, 0).intValue();
        // Whole numbers are tried with Long.parseLong first, so "9007199254740993" keeps every
        // digit that a double would round off; "12.5" falls back to the double path and gives 12.
        if (type == long.class || type == Long.class) return value instanceof Number ? ((Number) value).longValue() : parseLong(value);
        if (type == double.class || type == Double.class) return value instanceof Number ? ((Number) value).doubleValue() : parseNumber(value, 0).doubleValue();
        if (type == float.class || type == Float.class) return value instanceof Number ? ((Number) value).floatValue() : parseNumber(value, 0).floatValue();
        if (type == boolean.class || type == Boolean.class) {
            if (value instanceof Boolean) return value;
            // Any non-zero number is true: 2 gives true and 0 gives false. Any text other than
            // "true" (in any case) or "1" gives false.
            if (value instanceof Number) return ((Number) value).intValue() != 0;
            return "true".equalsIgnoreCase(String.valueOf(value)) || "1".equals(String.valueOf(value));
        }
        if (List.class.isAssignableFrom(type) && value instanceof JSONArray) {
            Class<?> itemType = Object.class;
            Type itemGeneric = Object.class;
            if (generic instanceof ParameterizedType) {
                itemGeneric = ((ParameterizedType) generic).getActualTypeArguments()[0];
                // A nested generic element such as List<List<X>> is not a Class, so itemType stays
                // Object and the raw JSON values are kept.
                if (itemGeneric instanceof Class) itemType = (Class<?>) itemGeneric;
            }
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Object item = itemType == Object.class ? array.opt(i) : convert(itemType, itemGeneric, array.opt(i));
                if (item != null) list.add(item);
            }
            // The field must accept an ArrayList (List, Collection or ArrayList); any other list
            // type gets null and keeps its value.
            return type.isAssignableFrom(ArrayList.class) ? list : null;
        }
        if (Map.class.isAssignableFrom(type) && value instanceof JSONObject) {
            Type valueGeneric = generic instanceof ParameterizedType
                    ? ((ParameterizedType) generic).getActualTypeArguments()[1] : Object.class;
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Only a plain class as the value type is converted; Object or a generic value
                // type keeps the raw JSON value.
                Object item = valueGeneric instanceof Class && valueGeneric != Object.class
                        ? convert((Class<?>) valueGeneric, valueGeneric, object.opt(key)) : object.opt(key);
                if (item != null) map.put(key, item);
            }
            return type.isAssignableFrom(HashMap.class) ? map : null;
        }
        // An abstract class or a class without a no-argument constructor fails in newInstance, and
        // the IllegalArgumentException turns that into null, so the field is skipped.
        if (value instanceof JSONObject && !type.isPrimitive() && !type.isInterface()) {
            try {
                return fill(newInstance(type), (JSONObject) value);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    private static Number parseNumber(Object value, Number otherwise) {
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static long parseLong(Object value) {
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return parseNumber(value, 0).longValue();
        }
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            // setAccessible lets private no-argument constructors be used.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName() + " has no constructor without arguments", e);
        }
    }
}
