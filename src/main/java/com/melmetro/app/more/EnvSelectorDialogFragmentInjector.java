package com.melmetro.app.more;

@pp.a_2(
    topLevelClass = EnvSelectorDialogFragment.class
)
@rp.e_2
@ap.e_2(cp.c_2.class)
public interface EnvSelectorDialogFragmentInjector {
  /**
   * Called once per dialog from injectIfNeeded in the base class to fill its injected members.
   */
  void injectEnvSelectorDialogFragment(EnvSelectorDialogFragment envSelectorDialogFragment);
}
