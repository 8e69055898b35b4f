/*
 * Entry point installed in the fragment component. Hilt_SavesScreen.injectIfNeeded casts the
 * generated component to it and calls inject to fill SavesScreen's fields.
 */
package com.melmetro.app.ui.saves;

import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.internal.GeneratedEntryPoint;
import com.melmetro.app.saves.SavesScreen;
import dagger.hilt.InstallIn;

@InstallIn(FragmentComponent.class)
@OriginatingElement(
    topLevelClass = SavesScreen.class
)
@GeneratedEntryPoint
public interface SavesScreenComponent {
  void inject(
      SavesScreen savesScreen);
}
