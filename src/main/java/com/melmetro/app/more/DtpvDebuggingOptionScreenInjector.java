/*
 * Fragment-component entry point, cast from generatedComponent in DtpvDebuggingOptionScreenBase to
 * inject the screen's members.
 */
package com.melmetro.app.more;

@dagger.hilt.codegen.OriginatingElement(
    topLevelClass = DtpvDebuggingOptionScreen.class
)
@dagger.hilt.internal.GeneratedEntryPoint
@dagger.hilt.InstallIn(dagger.hilt.android.components.FragmentComponent.class)
public interface DtpvDebuggingOptionScreenInjector {
  void injectDtpvDebuggingOptionScreen(DtpvDebuggingOptionScreen dtpvDebuggingOptionScreen);
}
