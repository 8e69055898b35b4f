/*
 * Supplies the Moshi instance by calling NetworkModule.provideMoshi() with no inputs. One
 * stateless factory is shared through the holder, but with empty scope metadata and no caching,
 * every get() calls the module again. The result feeds MoshiConverterFactoryFactory.
 */
package app.injection2;

import com.squareup.moshi.Moshi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class MoshiFactory implements Factory<Moshi> {
  @Override
  public Moshi get() {
    return provideMoshi();
  }

  public static MoshiFactory create() {
    return MoshiHolder.getInstance();
  }

  public static Moshi provideMoshi() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideMoshi());
  }

  public static final class MoshiHolder {
    public static final MoshiFactory INSTANCE = new MoshiFactory();

    public static MoshiFactory getInstance() {
      return INSTANCE;
    }
  }
}
