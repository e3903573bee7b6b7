/*
 * Holds notification parameters in two insertion-ordered maps, one of strings and one of arbitrary
 * objects, and turns a key into text through getString; get then converts that text to the type of
 * a caller-supplied default. A lookup tries an exact match in the string map, then in the object
 * map (via toString), then a case-insensitive scan of each map. Only after that does it use
 * reflection on public, non-static, non-final fields of the runtime class. The getters hand out
 * the live maps, so changes made through them affect later lookups and toString.
 */
package com.lanvelor.common.notification.param;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class NotificationParam
{
	private final Map<String, String> stringValues = new LinkedHashMap<String, String>(); //参数配置

	private final Map<String, Object> objectValues = new LinkedHashMap<String, Object>(); //其他参数配置

	/**
	 * Captured once from the runtime class in the constructor and reused by toString;
	 * getDeclaredFields covers only that class's own fields, not inherited ones.
	 */
	private final Field[] declaredFields;

	private static Field[] collectFields(Class clazz)
	{
		return clazz != null ? clazz.getDeclaredFields() : new Field[0];
	}

	public NotificationParam()
	{
		declaredFields = collectFields(getClass());
	}

	/**
	 * Converts the text found by getString into the boxed type of defaultValue. When the key is
	 * missing, blank or fails to parse, defaultValue comes back unchanged. Example: a stored "12"
	 * with default 0 yields Integer 12, while "abc" throws NumberFormatException, which is
	 * swallowed, and yields 0.
	 */
	public <T> T get(String key, T defaultValue)
	{
		// With a null default every instanceof test below fails, so the call returns null whatever
		// is stored.
		if(defaultValue == null){
			Log.e("", "NotificationParam" +
					" 的 get 默认值不能为null，因为null无法识别类型，导致返回值也返回null -> NotificationParam.get(" + key + ", " + defaultValue + ")");
		}

		String value = getString(key);

		if (value != null && value.trim().length() > 0)
		{
			try
			{
				if(defaultValue instanceof Integer){
					defaultValue = (T) Integer.valueOf(value);
				}else if(defaultValue instanceof Boolean){
					// Only "true" or "1", in any case, give true; any other non-blank text gives
					// false and never throws.
					defaultValue = (T) Boolean.valueOf("true".equalsIgnoreCase(value) ? true : "1".equalsIgnoreCase(value));
				}else if(defaultValue instanceof Long){
					defaultValue = (T) Long.valueOf(value);
				}else if(defaultValue instanceof Float){
					defaultValue = (T) Float.valueOf(value);
				}else if(defaultValue instanceof Double){
					defaultValue = (T) Double.valueOf(value);
				}else if(defaultValue instanceof Short){
					defaultValue = (T) Short.valueOf(value);
				}else if(defaultValue instanceof Byte){
					defaultValue = (T) Byte.valueOf(value);
				}else if(defaultValue instanceof String){
					// A default of any other type is returned as is, even when a value exists.
					defaultValue = (T) value;
				}
			}
			catch (Exception e){}
		}

		return defaultValue;
	}

	public String getString(String key)
	{
		// Returning early on a null key keeps the equalsIgnoreCase scans below from ever running
		// with a null receiver.
		if (key == null)
		{
			return null;
		}

		String strResult = stringValues.get(key);
		// A key that maps to null in stringValues falls through to objectValues.
		if (strResult == null)
		{
			Object value = objectValues.get(key);
			if (value != null)
			{
				strResult = value.toString();
			}
		}

		// Case-insensitive fallback: because the maps are LinkedHashMaps, the first matching entry
		// in insertion order wins.
		if (strResult == null)
		{
			Set<Map.Entry<String, String>> stringEntries = stringValues.entrySet();
			if (stringEntries != null)
			{
				for (Map.Entry<String, String> entry : stringEntries)
				{
					if (key.equalsIgnoreCase(entry.getKey()))
					{
						strResult = entry.getValue();
						break;
					}
				}
			}
		}

		if (strResult == null)
		{
			Set<Map.Entry<String, Object>> objectEntries = objectValues.entrySet();
			if (objectEntries != null)
			{
				for (Map.Entry<String, Object> entry : objectEntries)
				{
					if (key.equalsIgnoreCase(entry.getKey()) && entry.getValue() != null)
					{
						strResult = entry.getValue().toString();

						break;
					}
				}
			}
		}

		if (strResult == null)
		{
			// Reflection runs only when the key is absent from both maps; a key stored with a null
			// value blocks the field lookup, so the result stays null.
			if (!stringValues.containsKey(key) && !objectValues.containsKey(key))
			{
				try
				{
					Field field = null;
					try
					{
						field = getClass().getField(key);
					}
					catch (Exception e){}

					if (field != null)
					{
						int modifiers = field.getModifiers();
						// An exact-name field that is static, final or private ends the lookup
						// with null; the case-insensitive scan is not tried.
						if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || Modifier.isPrivate(modifiers))
						{
							return strResult;
						}

						Object value = field.get(this);
						if (value != null)
						{
							strResult = value + "";
						}
					}
					else
					{
						// No public field has the exact name, so public fields, including
						// inherited ones, are scanned case-insensitively and the first match is
						// used.
						Field[] fields = getClass().getFields();
						if (fields != null && fields.length > 0)
						{
							for (Field f : fields)
							{
								int modifiers = f.getModifiers();
								if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || Modifier.isPrivate(modifiers))
								{
									continue;
								}

								if (key.equalsIgnoreCase(f.getName()))
								{
									Object value = f.get(this);
									if (value != null)
									{
										strResult = value + "";
									}

									break;
								}
							}
						}
					}
				}
				catch (Throwable t){}
			}
		}

		return strResult;
	}

	public Map<String, String> getStringValues()
	{
		return stringValues;
	}

	/**
	 * Null keys are ignored. Null values are stored, and such an entry hides a field of the same
	 * name from getString.
	 */
	public void putString(String key, String value)
	{
		if (key != null)
		{
			stringValues.put(key, value);
		}
	}

	public Map<String, Object> getObjectValues()
	{
		return objectValues;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(1024);
		sb.append("[");

		// Falls back to public fields when the runtime class declares none of its own.
		Field[] fields = declaredFields;
		if (fields == null || fields.length == 0)
		{
			fields = getClass().getFields();
		}

		if (fields != null)
		{
			for (Field f : fields)
			{
				int modifiers = f.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || Modifier.isPrivate(modifiers))
				{
					continue;
				}

				try
				{
					Object value = f.get(this);
					String strValue = value + "";

					sb.append(f.getName());
					sb.append("=");
					sb.append(strValue);
					sb.append(", ");
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
		}

		Set<Map.Entry<String, String>> stringEntries = getStringValues().entrySet();
		if (stringEntries != null)
		{
			for (Map.Entry<String, String> entry : stringEntries)
			{
				sb.append(entry.getKey());
				sb.append("=");
				sb.append(entry.getValue());
				sb.append(", ");
			}
		}

		Set<Map.Entry<String, Object>> objectEntries = getObjectValues().entrySet();
		if (objectEntries != null)
		{
			for (Map.Entry<String, Object> entry : objectEntries)
			{
				sb.append(entry.getKey());
				sb.append("=");
				sb.append(entry.getValue());
				sb.append(", ");
			}
		}

		// Trims the ", " left by the last entry: "[a=1, " becomes "[a=1" and then "[a=1]". With
		// nothing appended the builder holds only "[", so the result is "[]".
		if (sb.length() > 2 && sb.charAt(sb.length() - 2) == ',')
		{
			sb.delete(sb.length() - 2, sb.length());
		}

		sb.append("]");

		return sb.toString();
	}
}
