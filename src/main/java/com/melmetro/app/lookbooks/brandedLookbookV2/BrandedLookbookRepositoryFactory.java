/*
 * Builds BrandedLookbookRepository instances for Dagger from four providers: the network service
 * and three cache DAOs. The constructor and create only store the providers, so nothing is
 * resolved until get() runs. get() then resolves each provider and passes the results to the
 * static newInstance, which calls the repository constructor directly. Code that already holds
 * concrete dependencies can call newInstance without building a factory. Arguments always go in
 * the same order: service, lookbook DAO, quiz DAO, bonus DAO.
 */
package com.melmetro.app.lookbooks.brandedLookbookV2;

import app.cache.AwardInstantBonusDao;
import app.cache.BrandedLookbookDao;
import app.cache.QuizCompletedDao;

import com.melmetro.network.api.MelmetroServiceV2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class BrandedLookbookRepositoryFactory implements Factory<BrandedLookbookRepository> {
  public final Provider<MelmetroServiceV2> melmetroServiceProvider;

  public final Provider<BrandedLookbookDao> daoProvider;

  public final Provider<QuizCompletedDao> quizCompletedDaoProvider;

  public final Provider<AwardInstantBonusDao> awardInstantBonusDaoProvider;

  /**
   * The first argument is stored as melmetroServiceProvider. The constructor only keeps the
   * providers and resolves nothing, so building the factory never triggers any dependency
   * creation.
   */
  public BrandedLookbookRepositoryFactory(Provider<MelmetroServiceV2> apiProvider,
      Provider<BrandedLookbookDao> daoProvider, Provider<QuizCompletedDao> quizCompletedDaoProvider,
      Provider<AwardInstantBonusDao> awardInstantBonusDaoProvider) {
    this.melmetroServiceProvider = apiProvider;
    this.daoProvider = daoProvider;
    this.quizCompletedDaoProvider = quizCompletedDaoProvider;
    this.awardInstantBonusDaoProvider = awardInstantBonusDaoProvider;
  }

  @Override
  public BrandedLookbookRepository get() {
    // Every get() call asks each provider again and caches nothing here, so whether two
    // repositories share a DAO depends only on how those providers are scoped.
    return newInstance(melmetroServiceProvider.get(), daoProvider.get(), quizCompletedDaoProvider.get(), awardInstantBonusDaoProvider.get());
  }

  /**
   * Same result as calling the constructor; this static entry point keeps the argument order
   * identical to newInstance.
   */
  public static BrandedLookbookRepositoryFactory create(Provider<MelmetroServiceV2> apiProvider,
      Provider<BrandedLookbookDao> daoProvider, Provider<QuizCompletedDao> quizCompletedDaoProvider,
      Provider<AwardInstantBonusDao> awardInstantBonusDaoProvider) {
    return new BrandedLookbookRepositoryFactory(apiProvider, daoProvider, quizCompletedDaoProvider, awardInstantBonusDaoProvider);
  }

  /**
   * The argument order must match the BrandedLookbookRepository constructor exactly, because the
   * values are forwarded positionally.
   */
  public static BrandedLookbookRepository newInstance(MelmetroServiceV2 api, BrandedLookbookDao dao,
      QuizCompletedDao quizCompletedDao, AwardInstantBonusDao awardInstantBonusDao) {
    return new BrandedLookbookRepository(api, dao, quizCompletedDao, awardInstantBonusDao);
  }
}
