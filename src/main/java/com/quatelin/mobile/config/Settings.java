/*
 * Wraps one SharedPreferences file with typed getters and setters, and each setter writes at once
 * with commit. Any Serializable object goes through put and get, which store it as a string entry
 * in the same file holding the Base64 text of its Java serialization. One application-wide
 * instance can be registered with setInstance and fetched with getInstance, which returns null
 * until then.
 */
package com.quatelin.mobile.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Persistent settings over a named SharedPreferences file. Objects are stored in the same file as
 * the Base64 text of their Java serialization.
 */
public class Settings {

	/** The settings shared by the application. */
	private static Settings instance = null;

	/** The preferences file. */
	private SharedPreferences preferences;

	/**
	 * Constructor.
	 * 
	 * @param context the context.
	 * @param name the preferences file name.
	 * @param mode the preferences file mode, e.g. Context.MODE_PRIVATE.
	 */
	public Settings(Context context, String name, int mode) {
		preferences = context.getSharedPreferences(name, mode);
	}

	/**
	 * Sets the settings shared by the application.
	 * 
	 * @param settings the shared settings.
	 */
	public static void setInstance(Settings settings) {
		instance = settings;
	}

	/**
	 * Returns the settings shared by the application.
	 * 
	 * @return the shared settings, null until set.
	 */
	public static Settings getInstance() {
		return instance;
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// commit writes synchronously, so this setter blocks the calling thread until the write
		// finishes, and the other setters and remove do the same.
		preferences.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	/**
	 * Stores an object.
	 * 
	 * @param key the key.
	 * @param value the object, which must be Serializable throughout, e.g. an ArrayList of
	 *        Serializable items.
	 * @throws IllegalArgumentException when the object can't be serialized.
	 */
	public void put(String key, Object value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// A non-Serializable object anywhere in the graph raises NotSerializableException,
			// which is an IOException, so it comes out as the IllegalArgumentException below.
			out.writeObject(value);
			out.close();
			// NO_WRAP keeps the text on one line, and get decodes it with the same flag.
			putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
		} catch (IOException e) {
			throw new IllegalArgumentException("Can't serialize " + key, e);
		}
	}

	/**
	 * Reads an object stored by {@link #put(String, Object)}.
	 * 
	 * @param key the key.
	 * @param defValue returned when nothing readable is stored under the key.
	 * @return the stored object, or defValue.
	 */
	public Object get(String key, Object defValue) {
		try {
			// If the key holds a value that is not a string, getString throws ClassCastException,
			// and the catch below turns that into defValue.
			String text = getString(key, null);
			if (text == null)
				return defValue;

			// Malformed Base64 (IllegalArgumentException) and bytes that are not a Java
			// serialization stream (IOException) both reach the catch below and return defValue.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
			try {
				return in.readObject();
			} finally {
				// Closing in finally releases the stream whether readObject returns or throws, for
				// example ClassNotFoundException when the stored class is not on the classpath.
				in.close();
			}
		} catch (Exception e) {
			return defValue;
		}
	}

	public boolean contains(String key) {
		return preferences.contains(key);
	}

	public void remove(String key) {
		preferences.edit().remove(key).commit();
	}

	public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		preferences.registerOnSharedPreferenceChangeListener(listener);
	}

	public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		preferences.unregisterOnSharedPreferenceChangeListener(listener);
	}
}
