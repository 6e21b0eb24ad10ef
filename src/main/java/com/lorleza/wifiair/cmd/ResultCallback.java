package com.lorleza.wifiair.cmd;

/**
 * onSuccess carries no data. Only onFailure gets a reason string.
 */
public interface ResultCallback
{
  public abstract void onFailure(String reason);

  public abstract void onSuccess();
}
