package com.lorleza.wifiair.cmd;

import com.a.a.aa;
import com.a.a.ae;
import com.a.a.b.af;
import com.a.a.d.c;
import com.a.a.d.d;
import com.a.a.d.e;
import com.a.a.j;
import com.a.a.u;
import com.lorleza.wifiair.download.AltCipherJsonRequest;
import com.lorleza.wifiair.download.CipherJsonRequest;
import com.lorleza.wifiair.download.CodecJsonRequest;
import com.lorleza.wifiair.download.PlainJsonRequest;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;

/**
 * Static JSON helpers around one shared j instance, plus four starters that each hand their
 * arguments to a different request class.
 */
public final class JsonCodec
{
  private static j gson = new j();

  /**
   * Returns null for null input, for text left after the first value, and on any parse or cast
   * failure. Errors are only printed, never thrown.
   */
  public static <T> T fromJson(String json, Class<T> type)
  {
    Object result = null;
    try
    {
      j localGson = gson;
      Object parsed;
      if (json == null)
      {
        parsed = null;
      }
      else
      {
        StringReader reader = new StringReader(json);
        com.a.a.d.a jsonReader = new com.a.a.d.a(reader);
        parsed = localGson.a(jsonReader, type);
        // When the parse yields null, the end-of-document check is skipped, so trailing text after
        // a null value is not rejected.
        if (parsed != null)
        {
          // the whole document has to be consumed by the parse
          try
          {
            if (jsonReader.f() != c.END_DOCUMENT)
            {
              throw new u("JSON document was not fully consumed.");
            }
          }
          catch (e malformedException)
          {
            throw new aa(malformedException);
          }
          catch (IOException ioException)
          {
            throw new u(ioException);
          }
        }
      }
      result = af.a(type).cast(parsed);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    return (T) result;
  }

  /**
   * value must not be null, since getClass is called on it. Write failures are rethrown wrapped in
   * u rather than swallowed.
   */
  public static String toJson(Object value)
  {
    j localGson = gson;
    Class type = value.getClass();
    StringWriter stringWriter = new StringWriter();
    try
    {
      Writer writer = stringWriter;
      if (localGson.d)
      {
        // When localGson.d is set, the output starts with )]}' and a newline, ahead of the JSON
        // itself.
        writer.write(")]}'\n");
      }
      d jsonWriter = new d(writer);
      if (localGson.e_2)
      {
        if ("  ".length() == 0)
        {
          jsonWriter.c = null;
          jsonWriter.d = ":";
        }
        else
        {
          jsonWriter.c = "  ";
          jsonWriter.d = ": ";
        }
      }
      jsonWriter.g = localGson.b;
      ae adapter = localGson.a(com.a.a.c.a.a((Type) type));
      // e is forced to true for this write only. Its old value, with f and g, is saved for the
      // finally block.
      boolean previousE = jsonWriter.e;
      jsonWriter.e = true;
      boolean previousF = jsonWriter.f;
      jsonWriter.f = localGson.c;
      boolean previousG = jsonWriter.g;
      jsonWriter.g = localGson.b;
      try
      {
        adapter.a(jsonWriter, value);
      }
      catch (IOException writeException)
      {
        throw new u(writeException);
      }
      finally
      {
        // restore the writer's previous settings
        jsonWriter.e = previousE;
        jsonWriter.f = previousF;
        jsonWriter.g = previousG;
      }
    }
    catch (IOException ioException)
    {
      throw new u(ioException);
    }
    return stringWriter.toString();
  }

  /**
   * Each call builds a fresh request object and passes first, second and callback through
   * unchanged.
   */
  public static void runDownload(String first, String second, ResultCallback callback)
  {
    new PlainJsonRequest().execute(first, second, callback);
  }

  public static void runGet(String first, String second, ResultCallback callback)
  {
    new CodecJsonRequest().execute(first, second, callback);
  }

  public static void runPost(String first, String second, ResultCallback callback)
  {
    new AltCipherJsonRequest().execute(first, second, callback);
  }

  public static void runUpload(String first, String second, ResultCallback callback)
  {
    new CipherJsonRequest().execute(first, second, callback);
  }
}
