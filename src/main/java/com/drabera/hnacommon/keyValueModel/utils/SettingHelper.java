/*
 * Stores settings as rows of a greenDAO key-value table in setting.db. init opens the database for
 * an application context, and every read or write goes through dao(), which throws until init has
 * run. Serializable objects are Java-serialized and stored as Base64 strings, and getObj reverses
 * those steps. Saving null deletes the row, so later reads give the default or null.
 */
package com.drabera.hnacommon.keyValueModel.utils;

import android.content.Context;
import android.util.Base64;

import com.drabera.hnacommon.keyValueModel.DaoMaster;
import com.drabera.hnacommon.keyValueModel.KeyValueModel;
import com.drabera.hnacommon.keyValueModel.KeyValueModelDao;
import com.drabera.hnacommon.utils.MLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 设置存储: strings and Serializable objects kept in the KEY_VALUE_MODEL table.
 */
public class SettingHelper {
    private static final String TAG = "SettingHelper";
    private static final String DB_NAME = "setting.db";

    private static SettingHelper instance;

    private Context appContext;
    private DaoMaster.DevOpenHelper openHelper;
    private KeyValueModelDao dao;

    public static synchronized SettingHelper getInstance() {
        if (instance == null) {
            instance = new SettingHelper();
        }
        return instance;
    }

    /**
     * Called by the Application; a new Application (another start of the app) opens the
     * database anew.
     */
    public synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        // Reopens only on the first call or for a different application context; an equal context
        // keeps the open database.
        if (dao == null || appContext != this.appContext) {
            // The old helper is closed before it is replaced, so its connection is not left open.
            if (openHelper != null) {
                openHelper.close();
            }
            this.appContext = appContext;
            openHelper = new DaoMaster.DevOpenHelper(appContext, DB_NAME, null);
            dao = new DaoMaster(openHelper.getWritableDatabase()).newSession().getKeyValueModelDao();
        }
    }

    private KeyValueModelDao dao() {
        if (dao == null) {
            throw new IllegalStateException("SettingHelper.init(context) has not been called");
        }
        return dao;
    }

    /**
     * A null value removes the key.
     */
    public void saveString(String key, String value) {
        if (value == null) {
            dao().deleteByKey(key);
        } else {
            // insertOrReplace overwrites a row with the same key, so saving twice leaves one row
            // holding the latest value.
            dao().insertOrReplace(new KeyValueModel(key, value));
        }
    }

    public String getString(String key, String defaultValue) {
        KeyValueModel model = dao().load(key);
        return model == null ? defaultValue : model.getValue();
    }

    /**
     * The object is Java-serialized and kept as Base64 text; null removes the key.
     */
    public void saveObj(String key, Serializable obj) {
        if (obj == null) {
            saveString(key, null);
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            // Closing flushes the object stream into bos before its bytes are read.
            oos.close();
            // NO_WRAP keeps the text on one line, and getObj decodes with the same flag.
            saveString(key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            MLog.e(TAG, "saveObj failed for " + key + ": " + e);
        }
    }

    /**
     * @return the stored object, or null when nothing (readable) is stored
     */
    public Object getObj(String key) {
        String text = getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return ois.readObject();
            } finally {
                ois.close();
            }
        } catch (Exception e) {
            // Bad Base64 or bytes that cannot be deserialized are logged and read as null, the
            // same as a missing key.
            MLog.e(TAG, "getObj failed for " + key + ": " + e);
            return null;
        }
    }
}
