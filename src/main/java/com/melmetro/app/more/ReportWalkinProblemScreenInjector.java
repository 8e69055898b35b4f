package com.melmetro.app.more;

@pp.a_2(
    topLevelClass = ReportWalkinProblemScreen.class
)
@rp.e_2
@ap.e_2(cp.c_2.class)
public interface ReportWalkinProblemScreenInjector {
  /**
   * Called once per screen from injectIfNeeded in the base class to fill its injected members.
   */
  void injectReportWalkinProblemScreen(ReportWalkinProblemScreen reportWalkinProblemScreen);
}
