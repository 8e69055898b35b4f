/*
 * Injects a DialogsManager into a VideoFullscreenActivity. The Provider is kept and asked for a
 * value on each injectMembers call. The static injectDialogsManager lets a caller set one
 * directly.
 */
package com.melmetro.app.activities;

import com.melmetro.app.application.dialog.DialogsManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class VideoFullscreenActivityNew_MembersInjector implements dagger.MembersInjector<VideoFullscreenActivity> {
    public final Provider<DialogsManager> dialogsManagerProvider;

    public VideoFullscreenActivityNew_MembersInjector(Provider<DialogsManager> dialogsManagerProvider) {
        this.dialogsManagerProvider = dialogsManagerProvider;
    }

    public static dagger.MembersInjector<VideoFullscreenActivity> create(Provider<DialogsManager> dialogsManagerProvider) {
        return new VideoFullscreenActivityNew_MembersInjector(dialogsManagerProvider);
    }

    /**
     * Goes through setDialogManager rather than assigning the dialogManager field named in the
     * signature, so any logic in that setter runs on injection.
     */
    @InjectedFieldSignature("com.melmetro.app.activities.VideoFullscreenActivity.dialogManager")
    public static void injectDialogsManager(VideoFullscreenActivity instance, DialogsManager dialogsManager) {
        instance.setDialogManager(dialogsManager);
    }

    @Override
    public void injectMembers(VideoFullscreenActivity instance) {
        // Fetches a DialogsManager from the provider each time, so repeated injection may hand
        // over a different object, depending on the binding's scope.
        injectDialogsManager(instance, this.dialogsManagerProvider.get());
    }
}
