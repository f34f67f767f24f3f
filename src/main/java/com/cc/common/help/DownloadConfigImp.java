package com.cc.common.help;

/**
 * Told when a downloaded config has been parsed.
 */
public interface DownloadConfigImp {

    void downloadSucess();
}
