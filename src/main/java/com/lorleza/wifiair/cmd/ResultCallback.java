package com.lorleza.wifiair.cmd;

/**
 * onFailure gets the response body; onSuccess carries no data and comes when the request fails
 * or the response is empty.
 */
public interface ResultCallback
{
  public abstract void onFailure(String response);

  public abstract void onSuccess();
}
