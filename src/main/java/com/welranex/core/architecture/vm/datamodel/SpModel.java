/*
 * Maps a DataPersistentObject class onto a SharedPreferences file by reflection, taking the data
 * class from the subclass's generic type argument. The constructor reads the file name from
 * @SpName on that class, opens the file and calls load, which builds a new instance and fills each
 * field from its @SpKey key or a default. save writes the supported fields in one commit and only
 * then replaces the cached object that get returns; clear wipes both the file and the cache. Every
 * declared field of the data class needs @SpKey, or load of a non-empty file and save throw.
 */
package com.welranex.core.architecture.vm.datamodel;

import android.content.Context;
import android.content.SharedPreferences;

import com.welranex.core.architecture.vm.DataPersistentObject;
import com.welranex.core.architecture.vm.ILocalDataModel;
import com.welranex.core.architecture.vm.SpKey;
import com.welranex.core.architecture.vm.SpName;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.Map;

public abstract class SpModel<T extends DataPersistentObject> implements ILocalDataModel<T> {
    private Context mContext;
    private T mData;
    private SharedPreferences mSharedPreferences;
    private String mSpName;

    public SpModel(Context context) {
        // The application context is kept so the model does not hold a shorter-lived context
        // reachable.
        mContext = context.getApplicationContext();
        init();
    }

    private void init() {
        // This cast works only when the concrete class directly extends SpModel with a concrete
        // argument, e.g. class UserSp extends SpModel<User>; an intermediate subclass or raw
        // extension breaks the cast or picks the wrong type.
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        Class<T> dataClass = (Class) type.getActualTypeArguments()[0];
        if (dataClass.isAnnotationPresent(SpName.class)) {
            SpName spName = dataClass.getAnnotation(SpName.class);
            mSpName = spName.value();
            if (mSpName == null || mSpName.length() == 0) {
                throw new RuntimeException("SpName can't be null or the length=0!");
            }
        } else throw new RuntimeException("SpModel init() failure, because can't find SharedPreference name!");

        mSharedPreferences = mContext.getSharedPreferences(mSpName, Context.MODE_PRIVATE);
        // load runs inside the SpModel constructor, before any subclass constructor body, so an
        // override of load would see uninitialized subclass fields.
        load();
    }

    /**
     * 加载数据到 mData
     *
     * @return 加载后的对象，失败时为 null
     */
    public T load() {
        // Resolves the data class the same way as init, so the same direct-subclass rule applies.
        ParameterizedType type = (ParameterizedType) this.getClass().getGenericSuperclass();
        Class<T> dataClass = (Class) type.getActualTypeArguments()[0];
        // newInstance needs an accessible no-argument constructor; mData is replaced by a fresh
        // instance before reading, so earlier cached values are discarded.
        try {
            //创建存储类的对象
            mData = dataClass.newInstance();
            //获取sp文件中已存取的值的集合
            Map<String, ?> map = mSharedPreferences.getAll();
            // An empty file returns the instance as its constructor and field initializers left
            // it, without applying @SpKey defaults or checking annotations.
            if (map.isEmpty()) {
                return mData;
            }
            //获取存储类中的所有域
            Field[] fields = dataClass.getDeclaredFields();
            // getDeclaredFields covers only fields declared on the data class itself, static ones
            // included, and each of them must carry @SpKey.
            for (Field f : fields) {
                f.setAccessible(true);
                //对域进行校验
                String keyName;
                String defValue;
                if (f.isAnnotationPresent(SpKey.class)) {
                    SpKey spKey = f.getAnnotation(SpKey.class);
                    keyName = spKey.keyName();
                    defValue = spKey.defaultValue();
                } else {
                    throw new RuntimeException("All fields must contain SpKey Annotation!");
                }
                // Example: an int field with @SpKey(keyName = "age", defaultValue = "18") gets 18
                // when the file lacks "age", and 0 when defaultValue is left empty.
                if (!map.containsKey(keyName)) {
                    //sp中没有该键时设置成默认值
                    f.set(mData, getDefaultValue(f.getType(), defValue));
                    continue;
                }
                //存储类中的域的值
                Object value = map.get(keyName);
                //如果域的值是null则指定默认值
                if (null == value) {
                    f.set(mData, getDefaultValue(f.getType(), defValue));
                    continue;
                } else {
                    // The stored object is set as is, so its type must fit the field: a String
                    // stored under a boolean field's key, or a Long under an int field's key,
                    // makes set throw IllegalArgumentException, which is not caught here.
                    f.set(mData, value);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            // On a reflection failure null is returned while mData may be left as a partly filled
            // instance.
            return null;
        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        }
        return mData;
    }

    /**
     * 获取类型的默认值
     *
     * @param clazz 类型
     * @return 默认值
     */
    private Object getDefaultValue(Class clazz, String defValue) {
        // An empty defValue, the @SpKey default, selects the type's zero value; otherwise the text
        // is parsed, so a non-numeric default on an int field throws NumberFormatException out of
        // load, and any boolean text other than "true" in any case gives false.
        if (null == defValue || defValue.length() == 0) {
            //设置默认值
            if (clazz == boolean.class || clazz == Boolean.class) {
                return false;
            } else if (clazz == int.class || clazz == Integer.class) {
                return 0;
            } else if (clazz == float.class || clazz == Float.class) {
                return 0f;
            } else if (clazz == long.class || clazz == Long.class) {
                return 0L;
            } else if (clazz == String.class) {
                return "";
            }
        } else {
            //设置指定的默认值
            if (clazz == boolean.class || clazz == Boolean.class) {
                return Boolean.parseBoolean(defValue);
            } else if (clazz == int.class || clazz == Integer.class) {
                return Integer.parseInt(defValue);
            } else if (clazz == float.class || clazz == Float.class) {
                return Float.parseFloat(defValue);
            } else if (clazz == long.class || clazz == Long.class) {
                return Long.parseLong(defValue);
            } else if (clazz == String.class) {
                return defValue;
            }
        }

        // Types outside these five, such as double, get null, which set rejects for a primitive
        // field and stores as null for a reference field.
        return null;
    }

    /**
     * Returns the cached object from the last load or successful save, or null after a successful
     * clear.
     */
    protected T get() {
        return mData;
    }

    protected boolean save(T t) {
        // A null argument clears the file instead, and the method reports true whatever clear
        // returns.
        if (t == null) {
            clear();
            return true;
        }
        try {
            SharedPreferences.Editor edit;
            edit = mSharedPreferences.edit();
            //获取存储类中的域
            Field[] fields = t.getClass().getDeclaredFields();
            for (Field f : fields) {
                f.setAccessible(true);
                //校验域
                String keyName;
                if (f.isAnnotationPresent(SpKey.class)) {
                    keyName = f.getAnnotation(SpKey.class).keyName();
                } else {
                    throw new RuntimeException("All fields must contain SpKey Annotation!");
                }
                // The cast unboxes into the put call, so a null Boolean, Integer, Float or Long
                // field throws NullPointerException; fields of any other type, such as double, are
                // never written.
                if (f.getType() == Boolean.class || f.getType() == boolean.class) {
                    edit.putBoolean(keyName, (Boolean) f.get(t));
                } else if (f.getType() == Integer.class || f.getType() == int.class) {
                    edit.putInt(keyName, (Integer) f.get(t));
                } else if (f.getType() == Float.class || f.getType() == float.class) {
                    edit.putFloat(keyName, (Float) f.get(t));
                } else if (f.getType() == Long.class || f.getType() == long.class) {
                    edit.putLong(keyName, (Long) f.get(t));
                } else if (f.getType() == String.class) {
                    edit.putString(keyName, (String) f.get(t));
                }
            }
            // mData is replaced only after commit succeeds, so a failed write keeps the previous
            // cached object.
            boolean isOk = edit.commit();
            if (isOk) {
                mData = t;
                return true;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean clear() {
        // commit writes synchronously, and the cache is dropped only when it succeeds, so get
        // keeps the old object if the write fails.
        boolean isOk = mSharedPreferences.edit().clear().commit();
        if (isOk) {
            mData = null;
            return true;
        }
        return false;
    }


}
