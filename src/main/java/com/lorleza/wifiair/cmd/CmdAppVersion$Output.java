package com.lorleza.wifiair.cmd;

import com.lorleza.wifiair.utils.SD;

/**
 * appVersion, intro and url stay null until set. forceFlag and versionCode default to 0, so an
 * unset value cannot be told apart from a real 0.
 */
public class CmdAppVersion$Output implements SD
{
  private String appVersion;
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
