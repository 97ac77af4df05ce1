/*
 * Tells the game whether the player confirmed or cancelled the exit.
 */
package com.norsadex.gamesdk.core.open.listener;

/**
 * 退出游戏回调
 */
public interface NorsaDexExitCallback {
    void onExitConfirm();

    void onExitCancel();
}
