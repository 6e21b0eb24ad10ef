package com.lorleza.wifiair.cmd;

import com.lorleza.wifiair.utils.SD;

/**
 * resultCode defaults to 0. desc and output stay null until set.
 */
public class CmdAppVersion$Results implements SD
{
  private String desc;
  private CmdAppVersion$Output output;
  private int resultCode;

  public String getDesc()
  {
    return this.desc;
  }

  public CmdAppVersion$Output getOutput()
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

  public void setOutput(CmdAppVersion$Output output)
  {
    this.output = output;
  }

  public void setResultCode(int resultCode)
  {
    this.resultCode = resultCode;
  }
}
