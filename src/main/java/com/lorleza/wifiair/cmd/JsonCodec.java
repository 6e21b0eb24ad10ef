package com.lorleza.wifiair.cmd;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.Primitives;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;
import com.lorleza.wifiair.download.AltCipherJsonRequest;
import com.lorleza.wifiair.download.CipherJsonRequest;
import com.lorleza.wifiair.download.CodecJsonRequest;
import com.lorleza.wifiair.download.PlainJsonRequest;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;

/**
 * Static JSON helpers around one shared Gson instance, plus four starters that each hand their
 * arguments to a different request class.
 */
public final class JsonCodec
{
  private static Gson gson = new Gson();

  /**
   * Returns null for null input, for text left after the first value, and on any parse or cast
   * failure. Errors are only printed, never thrown.
   */
  public static <T> T fromJson(String json, Class<T> type)
  {
    Object result = null;
    try
    {
      Object parsed;
      if (json == null)
      {
        parsed = null;
      }
      else
      {
        StringReader reader = new StringReader(json);
        JsonReader jsonReader = new JsonReader(reader);
        parsed = gson.fromJson(jsonReader, type);
        // When the parse yields null, the end-of-document check is skipped, so trailing text after
        // a null value is not rejected.
        if (parsed != null)
        {
          // the whole document has to be consumed by the parse
          try
          {
            if (jsonReader.peek() != JsonToken.END_DOCUMENT)
            {
              throw new JsonIOException("JSON document was not fully consumed.");
            }
          }
          catch (MalformedJsonException malformedException)
          {
            throw new JsonSyntaxException(malformedException);
          }
          catch (IOException ioException)
          {
            throw new JsonIOException(ioException);
          }
        }
      }
      result = Primitives.wrap(type).cast(parsed);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    return (T) result;
  }

  /**
   * value must not be null, since getClass is called on it. Write failures are rethrown wrapped in
   * JsonIOException rather than swallowed.
   */
  public static String toJson(Object value)
  {
    Class type = value.getClass();
    StringWriter stringWriter = new StringWriter();
    try
    {
      JsonWriter jsonWriter = gson.newJsonWriter(stringWriter);
      TypeAdapter adapter = gson.getAdapter(TypeToken.get((Type) type));
      // Lenient is forced to true for this write only. Its old value, with html-safe and
      // serialize-nulls, is saved for the finally block.
      boolean previousLenient = jsonWriter.isLenient();
      jsonWriter.setLenient(true);
      boolean previousHtmlSafe = jsonWriter.isHtmlSafe();
      jsonWriter.setHtmlSafe(gson.htmlSafe());
      boolean previousSerializeNulls = jsonWriter.getSerializeNulls();
      jsonWriter.setSerializeNulls(gson.serializeNulls());
      try
      {
        adapter.write(jsonWriter, value);
      }
      catch (IOException writeException)
      {
        throw new JsonIOException(writeException);
      }
      finally
      {
        // restore the writer's previous settings
        jsonWriter.setLenient(previousLenient);
        jsonWriter.setHtmlSafe(previousHtmlSafe);
        jsonWriter.setSerializeNulls(previousSerializeNulls);
      }
    }
    catch (IOException ioException)
    {
      throw new JsonIOException(ioException);
    }
    return stringWriter.toString();
  }

  /**
   * Each call builds a fresh request object and passes url, requestJson and callback through
   * unchanged.
   */
  public static void postPlain(String url, String requestJson, ResultCallback callback)
  {
    new PlainJsonRequest().sendRequest(url, requestJson, callback);
  }

  public static void postCodec(String url, String requestJson, ResultCallback callback)
  {
    new CodecJsonRequest().sendRequest(url, requestJson, callback);
  }

  public static void postAltCipher(String url, String requestJson, ResultCallback callback)
  {
    new AltCipherJsonRequest().sendRequest(url, requestJson, callback);
  }

  public static void postCipher(String url, String requestJson, ResultCallback callback)
  {
    new CipherJsonRequest().sendRequest(url, requestJson, callback);
  }
}
