package com.lorleza.wifiair.cmd;

import com.lorleza.wifiair.utils.SD;

/**
 * Strings stay null and versionCode stays 0 until the matching setter is called.
 */
public class CmdAppVersion$Input implements SD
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
