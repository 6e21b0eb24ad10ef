/*
 * Plain data holders for an app version check. A request Params wraps one Input carrying the OS,
 * package name and version code. A reply Results carries a result code, a description and one
 * Output with the offered app version, force flag, intro text, URL and version code. Nothing is
 * validated, and every field stays null or 0 until its setter runs. When these objects go through
 * the Gson in JsonCodec, the field names are the JSON keys, so renaming a field changes the
 * message format.
 */
package com.lorleza.wifiair.cmd;

import com.lorleza.wifiair.utils.SD;

/**
 * Request and reply of the app version check.
 */
public final class CmdAppVersion {

  public static class Params implements SD
  {
    /**
     * Null until setInput is called, and while it is null the default Gson settings leave it out
     * of the JSON.
     */
    private Input input;

    public Input getInput()
    {
      return this.input;
    }

    public void setInput(Input input)
    {
      this.input = input;
    }
  }

  public static class Input implements SD
  {
    private String os;
    private String packageName;
    private int versionCode;

    public String getOs()
    {
      return this.os;
    }

    public String getPackageName()
    {
      return this.packageName;
    }

    public int getVersionCode()
    {
      return this.versionCode;
    }

    public void setOs(String os)
    {
      this.os = os;
    }

    public void setPackageName(String packageName)
    {
      this.packageName = packageName;
    }

    public void setVersionCode(int versionCode)
    {
      this.versionCode = versionCode;
    }
  }

  public static class Results implements SD
  {
    private String desc;
    private Output output;
    /**
     * Stays 0 when the reply has no resultCode key, so a code of 0 cannot be told apart from a
     * missing one.
     */
    private int resultCode;

    public String getDesc()
    {
      return this.desc;
    }

    public Output getOutput()
    {
      return this.output;
    }

    public int getResultCode()
    {
      return this.resultCode;
    }

    public void setDesc(String desc)
    {
      this.desc = desc;
    }

    public void setOutput(Output output)
    {
      this.output = output;
    }

    public void setResultCode(int resultCode)
    {
      this.resultCode = resultCode;
    }
  }

  public static class Output implements SD
  {
    private String appVersion;
    /**
     * Kept as the raw int from the reply, because no code here gives meaning to its values.
     */
    private int forceFlag;
    private String intro;
    private String url;
    private int versionCode;

    public String getAppVersion()
    {
      return this.appVersion;
    }

    public int getForceFlag()
    {
      return this.forceFlag;
    }

    public String getIntro()
    {
      return this.intro;
    }

    public String getUrl()
    {
      return this.url;
    }

    public int getVersionCode()
    {
      return this.versionCode;
    }

    public void setAppVersion(String appVersion)
    {
      this.appVersion = appVersion;
    }

    public void setForceFlag(int forceFlag)
    {
      this.forceFlag = forceFlag;
    }

    public void setIntro(String intro)
    {
      this.intro = intro;
    }

    public void setUrl(String url)
    {
      this.url = url;
    }

    public void setVersionCode(int versionCode)
    {
      this.versionCode = versionCode;
    }
  }
}
