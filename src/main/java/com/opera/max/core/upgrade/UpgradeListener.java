package com.opera.max.core.upgrade;

/**
 * Callbacks for the stages of an upgrade download. onProgress receives a percentage.
 */
public interface UpgradeListener {

    void onStart();

    void onProgress(int percent);

    void onFailure(String hint);

    void onPause();

    void onFileReady(String filePath);

    void onCancel();

    void onMessage(String hint);

    void onFinish();
}
