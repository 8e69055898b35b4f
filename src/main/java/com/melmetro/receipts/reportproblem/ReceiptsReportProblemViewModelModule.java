/*
 * Registers the report-problem view model with Hilt in two halves. BindsModule puts the view model
 * into the view-model map under its class-name string. ReceiptsReportProblemViewModelKeys
 * contributes that same string to the key set in the activity-retained component.
 */
package com.melmetro.receipts.reportproblem;

import androidx.lifecycle.ViewModel;

import dagger.hilt.InstallIn;

import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import dagger.Module;
import dagger.Provides;

/**
 * The Hilt code-gen module.
 */
@dagger.hilt.codegen.OriginatingElement(topLevelClass = ReceiptsReportProblemViewModel.class)
public final class ReceiptsReportProblemViewModelModule {
  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    /**
     * The map key must stay identical to the string returned by the key provider below; if they
     * differ, the key set and the map no longer refer to the same entry.
     */
    @dagger.multibindings.IntoMap
    @dagger.multibindings.StringKey("com.melmetro.receipts.reportproblem.ReceiptsReportProblemViewModel")
    @dagger.Binds
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(ReceiptsReportProblemViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class ReceiptsReportProblemViewModelKeys {
    @dagger.multibindings.IntoSet
    @Provides
    @HiltViewModelMap.KeySet
    public static String provideReceiptsReportProblemViewModelKey() {
      return "com.melmetro.receipts.reportproblem.ReceiptsReportProblemViewModel";
    }
  }
}
