package com.lorleza.wifiair.cmd;

/**
 * Has no members. The request and reply types for this command are the CmdAppVersion$ classes in
 * this package.
 */
public final class CmdAppVersion {
}
