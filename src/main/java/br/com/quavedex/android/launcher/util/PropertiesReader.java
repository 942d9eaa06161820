/*
 * Reads key-value properties from files in the app's assets and keeps the last loaded set in a
 * field. readProperty and loadProperties both reload the named file on every call and replace that
 * set. getProperty only queries whatever was loaded last, so it needs one of those calls first.
 */
package br.com.quavedex.android.launcher.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * This class is responsible for reading any type of properties from a file
 */
public class PropertiesReader {
    /**
     * Context of Activity doing reading
     */
    private Context context;

    /**
     * Field with application properties
     */
    private Properties properties;

    /**
     * Constructor with tranformation context
     *
     * @param context variable with activity
     */
    public PropertiesReader(Context context) {
        this.context = context;
    }

    /**
     * Reads a determine property from a determine file.
     *
     * @param file property file
     * @param key property key
     * @return string with property
     */
    public String readProperty(String file, String key) {
        properties = loadProperties(file);
        // Returns null when the key is missing or when the file could not be read, since a failed
        // load still leaves a property set in place.
        return properties.getProperty(key);
    }

    /**
     * Loads all properties from the given assets file and keeps them in the field
     *
     * @param file path of properties file
     * @return the loaded properties
     */
    public Properties loadProperties(String file) {
        try {
            /* Create object of Properties */
            properties = new Properties();
            AssetManager assetManager = context.getAssets();

            /* Getting Values from assets Properties file */
            InputStream inputStream = assetManager.open(file);
            try {
                properties.load(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            Logger.getInstance().logErrorWithTag("ASSETS_PROPERTY_READER", "Fail on getting properties: "
                                                                                            + e.getMessage());
        }
        return properties;
    }

    /**
     * Get properties from the attribute
     *
     * @param name name of the property
     * @return string with property value
     */
    public String getProperty(String name) {
        // properties is assigned only in loadProperties, so before any load this field is null.
        return properties.getProperty(name);
    }
}
