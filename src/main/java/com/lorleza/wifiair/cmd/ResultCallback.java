package com.lorleza.wifiair.cmd;

/**
 * onResponse gets the response body; onError carries no data and comes when the request fails
 * or the response is empty.
 */
public interface ResultCallback
{
  public abstract void onResponse(String response);

  public abstract void onError();
}
