/*
 * Gson factory that gives StringNullAdapter for String values and returns null for every other
 * type, so Gson uses its other factories for those types.
 */
package www.yiba.com.wifimap.map.utils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {

   @Override
   @SuppressWarnings("unchecked")
   public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      Class<T> rawType = (Class<T>) type.getRawType();
      // Matches the raw class exactly, so only fields and values declared as String are affected.
      if (rawType != String.class) {
         return null;
      }
      return (TypeAdapter<T>) new StringNullAdapter();
   }
}
