/*
 * Declares what the loading screen exposes: launch options (media playlist, lesson id), error and
 * progress display, window access, starting the viewer with a request code, and closing itself.
 */
package com.bravano.vvportal.loading;

import android.content.Intent;
import android.view.WindowManager;

import com.bravano.vvportal.Presenter;

public interface LoadingView extends Presenter<LoadingPresenter> {

    boolean isOpenMediaPlaylist();

    void showLoadError();

    int getLessonId();

    void finishAndExit();

    WindowManager getWindowManagerView();

    void startViewer(Intent intent, int requestCode);

    void onDownloadProgress(int bookId, int progress);
}
