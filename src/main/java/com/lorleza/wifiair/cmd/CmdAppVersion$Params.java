package com.lorleza.wifiair.cmd;

import com.lorleza.wifiair.utils.SD;

/**
 * Wraps a single Input, which stays null until setInput is called.
 */
public class CmdAppVersion$Params implements SD
{
  private CmdAppVersion$Input input;

  public CmdAppVersion$Input getInput()
  {
    return this.input;
  }

  public void setInput(CmdAppVersion$Input input)
  {
    this.input = input;
  }
}
