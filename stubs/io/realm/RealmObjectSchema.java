// Working replacement for Realm's RealmObjectSchema: the fields of one class of a Realm.
package io.realm;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RealmObjectSchema {

    private final String className;
    private final Map<String, Class<?>> fieldTypes = new LinkedHashMap<String, Class<?>>();
    private final Map<String, Set<FieldAttribute>> fieldAttributes = new LinkedHashMap<String, Set<FieldAttribute>>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (fieldTypes.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in " + className + ": " + fieldName);
        }
        fieldTypes.put(fieldName, fieldType);
        Set<FieldAttribute> set = EnumSet.noneOf(FieldAttribute.class);
        if (attributes != null) {
            set.addAll(Arrays.asList(attributes));
        }
        fieldAttributes.put(fieldName, set);
        return this;
    }

    public boolean hasField(String fieldName) {
        return fieldTypes.containsKey(fieldName);
    }
}
