/*
 * Entry point in the fragment component, used by EnvSelectorDialogFragmentBase to inject the
 * dialog's members.
 */
package com.melmetro.app.more;

@dagger.hilt.codegen.OriginatingElement(
    topLevelClass = EnvSelectorDialogFragment.class
)
@dagger.hilt.internal.GeneratedEntryPoint
@dagger.hilt.InstallIn(dagger.hilt.android.components.FragmentComponent.class)
public interface EnvSelectorDialogFragmentInjector {
  void injectEnvSelectorDialogFragment(EnvSelectorDialogFragment envSelectorDialogFragment);
}
