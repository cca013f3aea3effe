/*
 * Builds and holds the Hilt dependency graph for the app as a chain of nested components: one
 * application-wide component, an activity-retained one, and view model, activity, fragment, view
 * and service components beneath them. Each child keeps references to its parents and reads their
 * providers, so shared objects such as the database, the HTTP clients and the repositories always
 * come from the application component. Application bindings are created on first request through
 * id-driven SwitchingProvider classes and then cached. View models are built new on every request
 * from those cached singletons. AppComponentBuilder must receive an ApplicationContextModule
 * before build(), and injectApp hands the worker factory to the application, which is how
 * SyncWorker instances get their dependencies.
 */
package app.di;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.tenant.data.AuthRepositoryImpl;
import app.tenant.data.CustomerRepositoryImpl;
import app.tenant.data.DiscountRepositoryImpl;
import app.tenant.data.EmployeeRepositoryImpl;
import app.tenant.data.OnlineOrderRepositoryImpl;
import app.tenant.data.ProductRepositoryImpl;
import app.tenant.data.RestaurantRepositoryImpl;
import app.tenant.data.RewardRepositoryImpl;
import app.tenant.data.SaleRepositoryImpl;
import app.tenant.data.SalesHistoryRepositoryImpl;
import app.tenant.data.ShiftRepositoryImpl;
import app.tenant.data.TenantConfigRepositoryImpl;

import app.fenvelor.pos.MainActivity;
import app.fenvelor.pos.FenvelorApp;
import app.fenvelor.pos.core.sync.SyncWorker;
import app.fenvelor.pos.data.local.AppDatabase;
import app.fenvelor.pos.data.local.dao.CategoryDao;
import app.fenvelor.pos.data.local.dao.PendingSaleDao;
import app.fenvelor.pos.data.local.dao.ProductDao;


import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;

import okhttp3.OkHttpClient;

import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import network.service.AuthApi;
import network.service.AuthInterceptor;
import network.service.CustomerApi;
import network.service.DiscountApi;
import network.service.EmployeeApi;
import network.service.NetworkMonitor;
import network.service.OnlineOrderApi;
import network.service.PaymentApi;
import network.service.ProductApi;
import network.service.RewardApi;
import network.service.SaleApi;
import network.service.SaleHistoryApi;
import network.service.ShiftApi;
import network.service.TableApi;
import network.service.TenantApi;

import notifier.OrderNotifier;

import providers.AuthApiProvider;
import providers.AuthenticatedHttpClientProvider;
import providers.CategoryDaoProvider;
import providers.CustomerApiProvider;
import providers.DatabaseProvider;
import providers.DiscountApiProvider;
import providers.EmployeeApiProvider;
import providers.HttpClientProvider;
import providers.JsonProvider;
import providers.OnlineOrderApiProvider;
import providers.PaymentApiProvider;
import providers.PaymentRestClientProvider;
import providers.PendingSaleDaoProvider;
import providers.ProductApiProvider;
import providers.ProductDaoProvider;
import providers.RestClientProvider;
import providers.RewardApiProvider;
import providers.SaleApiProvider;
import providers.SaleHistoryApiProvider;
import providers.ShiftApiProvider;
import providers.TableApiProvider;
import providers.TenantApiProvider;

import cartpanel.CartManager;

import retrofit2.Retrofit;

import printer.PrinterManager;

import kotlinx.serialization.json.Json;

import session.FeatureGate;
import session.SessionManager;
import session.TokenManager;

import sync.SyncScheduler;

import update.AppUpdater;
import update.UpdateChecker;

import tables.TableCartManager;

import androidx.hilt.work.HiltWorkerFactory;
import androidx.hilt.work.WorkerAssistedFactory;
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory;

/**
 * Entry point of the graph. Only builder() is exposed and every component class below is private,
 * so callers reach child components through the builder objects each parent returns.
 */
public final class HiltAppComponent {

  /**
   * Returns a fresh builder on each call. Nothing is shared between builders until build() creates
   * an AppComponentImpl.
   */
  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  /**
   * Collects the one required module for the application component. That module supplies the
   * application Context given to the database, TokenManager, SessionManager, PrinterManager,
   * NetworkMonitor, SyncScheduler and several other bindings.
   */
  public static final class AppComponentBuilder {
    private ApplicationContextModule applicationContextModule;

    private AppComponentBuilder() {
    }

    public AppComponentBuilder applicationContextModule(
        ApplicationContextModule applicationContextModule) {
      // Preconditions.checkNotNull rejects null here with a NullPointerException, so a bad
      // argument fails at the call rather than later inside build().
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public SingletonComponentHolder build() {
      // checkBuilderRequirement throws IllegalStateException if applicationContextModule was never
      // set, so calling build() straight after builder() fails.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new AppComponentImpl(applicationContextModule);
    }
  }

  /**
   * Builds the activity-retained component that sits between the application component and the
   * activity and view model components. A SavedStateHandleHolder must be supplied before build().
   */
  private static final class ActivityRetainedCBuilder implements ActivityRetainedComponentBuilder {
    private final AppComponentImpl appComponentImpl;

    private SavedStateHandleHolder holder;

    private ActivityRetainedCBuilder(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
      this.holder = Preconditions.checkNotNull(holder);
      return this;
    }

    @Override
    public ActivityRetainedComponentHolder build() {
      Preconditions.checkBuilderRequirement(holder, SavedStateHandleHolder.class);
      // The new retained component gets this application component as its parent, so everything
      // built beneath it shares the same application bindings.
      return new ActivityRetainedComponentImpl(appComponentImpl, holder);
    }
  }

  /**
   * Builds an activity component tied to one retained component. Each activity gets its own
   * ActivityCImpl while sharing the retained parent passed in here.
   */
  private static final class ActivityCBuilder implements ActivityComponentBuilder {
    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private Activity activity;

    private ActivityCBuilder(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public ActivityComponentHolder build() {
      // Fails with IllegalStateException when activity() was not called before build().
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(appComponentImpl, activityRetainedComponentImpl, activity);
    }
  }

  /**
   * Builds a fragment component under the given application, retained and activity components.
   * Fragments therefore see the same activity-level view model keys as their host.
   */
  private static final class FragmentCBuilder implements FragmentComponentBuilder {
    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        ActivityCImpl activityCImpl) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public FragmentComponentHolder build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(appComponentImpl, activityRetainedComponentImpl, activityCImpl, fragment);
    }
  }

  /**
   * Builds a view component scoped under a fragment. It needs all four parent components, plus the
   * View set through view() before build().
   */
  private static final class ViewWithFragmentCBuilder implements ViewWithFragmentComponentBuilder {
    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        ActivityCImpl activityCImpl, FragmentCImpl fragmentCImpl) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public ViewWithFragmentScopedComponent build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(appComponentImpl, activityRetainedComponentImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Builds a view component scoped directly under an activity, without a fragment parent.
   */
  private static final class ViewCBuilder implements ViewComponentBuilder {
    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        ActivityCImpl activityCImpl) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public ViewComponentHolder build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(appComponentImpl, activityRetainedComponentImpl, activityCImpl, view);
    }
  }

  /**
   * Builds a view model component. Both a SavedStateHandle and a ViewModelLifecycle are required,
   * and each build() makes a new ViewModelComponentImpl, so view models from different builds do
   * not share a handle.
   */
  private static final class ViewModelCBuilder implements ViewModelComponentBuilder {
    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle lifecycle;

    private ViewModelCBuilder(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.lifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public ViewModelComponentHolder build() {
      // The two requirements are checked one after the other, so a builder missing the handle
      // fails on the first check even if the lifecycle was set.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(lifecycle, ViewModelLifecycle.class);
      return new ViewModelComponentImpl(appComponentImpl, activityRetainedComponentImpl, savedStateHandle, lifecycle);
    }
  }

  /**
   * Builds a service component whose only parent is the application component, skipping the
   * activity-retained layer.
   */
  private static final class ServiceCBuilder implements ServiceComponentBuilder {
    private final AppComponentImpl appComponentImpl;

    private Service service;

    private ServiceCBuilder(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public ServiceComponentHolder build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      // Throws IllegalStateException if service() was not called first. Otherwise the service
      // component receives this application component as its only parent.
      return new ServiceCImpl(appComponentImpl, service);
    }
  }

  /**
   * Holds every application-wide binding. Each provider field below is wrapped in DoubleCheck, or
   * in SingleCheck for the worker factory, so a binding is created on its first get() and the same
   * instance is returned afterwards for the life of this component. Child components reach these
   * fields through their appComponentImpl reference.
   */
  private static final class AppComponentImpl extends SingletonComponentHolder {
    private final ApplicationContextModule applicationContextModule;

    /**
     * Self-reference passed to each SwitchingProvider so the providers can read this instance's
     * fields when get() runs, after initialize() has assigned them.
     */
    private final AppComponentImpl appComponentImpl = this;

    /**
     * One database instance for the app. The three DAO methods below all read from it.
     */
    private Provider<AppDatabase> appDatabaseProvider;

    /**
     * Plain OkHttpClient without AuthInterceptor. In the shown code it is passed only to AuthApi
     * and into the authenticated client.
     */
    private Provider<OkHttpClient> httpClientProvider;

    private Provider<Json> jsonProvider;

    private Provider<AuthApi> authApiProvider;

    private Provider<TokenManager> tokenManagerProvider;

    private Provider<AuthInterceptor> authInterceptorProvider;

    /**
     * Client that adds AuthInterceptor on top of the plain one. It feeds both Retrofit instances
     * and AppUpdater.
     */
    private Provider<OkHttpClient> authenticatedHttpClientProvider;

    private Provider<Retrofit> restClientProvider;

    private Provider<SaleApi> saleApiProvider;

    /**
     * Typed as Object because the stored value is an anonymous WorkerAssistedFactory. workerMap()
     * casts it back to the raw Provider type when building the map.
     */
    private Provider<Object> syncWorkerFactoryProvider;

    private Provider<AuthRepositoryImpl> authRepositoryImplProvider;

    private Provider<SessionManager> sessionManagerProvider;

    private Provider<OnlineOrderApi> onlineOrderApiProvider;

    private Provider<PrinterManager> printerManagerProvider;

    private Provider<TenantApi> tenantApiProvider;

    private Provider<TenantConfigRepositoryImpl> tenantConfigRepositoryImplProvider;

    private Provider<OrderNotifier> orderNotifierProvider;

    private Provider<OnlineOrderRepositoryImpl> onlineOrderRepositoryImplProvider;

    private Provider<FeatureGate> featureGateProvider;

    private Provider<TableApi> tableApiProvider;

    private Provider<RestaurantRepositoryImpl> restaurantRepositoryImplProvider;

    /**
     * Single TableCartManager shared by CheckoutViewModel and TableOrderViewModel. Both view
     * models work on the same instance, and any state it holds outlives either of them.
     */
    private Provider<TableCartManager> tableCartManagerProvider;

    private Provider<CustomerApi> customerApiProvider;

    private Provider<CustomerRepositoryImpl> customerRepositoryImplProvider;

    private Provider<EmployeeApi> employeeApiProvider;

    private Provider<EmployeeRepositoryImpl> employeeRepositoryImplProvider;

    private Provider<Retrofit> paymentRestClientProvider;

    private Provider<PaymentApi> paymentApiProvider;

    private Provider<SaleRepositoryImpl> saleRepositoryImplProvider;

    /**
     * Single CartManager shared by PaymentViewModel, PosViewModel and SettingsViewModel. Any state
     * it holds is seen by all three and outlives each of them.
     */
    private Provider<CartManager> cartManagerProvider;

    private Provider<NetworkMonitor> networkMonitorProvider;

    private Provider<ShiftApi> shiftApiProvider;

    private Provider<ShiftRepositoryImpl> shiftRepositoryImplProvider;

    private Provider<ProductApi> productApiProvider;

    private Provider<ProductRepositoryImpl> productRepositoryImplProvider;

    private Provider<SaleHistoryApi> saleHistoryApiProvider;

    private Provider<SalesHistoryRepositoryImpl> salesHistoryRepositoryImplProvider;

    private Provider<SyncScheduler> syncSchedulerProvider;

    private Provider<DiscountApi> discountApiProvider;

    private Provider<DiscountRepositoryImpl> discountRepositoryImplProvider;

    private Provider<RewardApi> rewardApiProvider;

    private Provider<RewardRepositoryImpl> rewardRepositoryImplProvider;

    private Provider<UpdateChecker> updateCheckerProvider;

    private Provider<AppUpdater> appUpdaterProvider;

    /**
     * Stores the module before initialize() runs, so it is in place before any provider can be
     * asked for a value that needs the application Context.
     */
    private AppComponentImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);

    }

    /**
     * Builds a new HiltWorkerFactory on each call from the single-entry worker map. In the shown
     * code it is called once per injectApp.
     */
    private HiltWorkerFactory workerFactory() {
      return WorkerFactoryModule_ProvideFactoryFactory.provideFactory(workerMap());
    }

    /**
     * Maps a worker's fully qualified class name to the provider of its assisted factory.
     * HiltWorkerFactory looks workers up by that name string, so the key must match SyncWorker's
     * real package and class name. Moving or renaming the class without changing this key leaves
     * SyncWorker out of the map. Only SyncWorker is registered here.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Provider<WorkerAssistedFactory<? extends ListenableWorker>>> workerMap() {
      return Collections.<String, Provider<WorkerAssistedFactory<? extends ListenableWorker>>>singletonMap("app.fenvelor.pos.core.sync.SyncWorker", ((Provider) syncWorkerFactoryProvider));
    }

    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // Every provider is lazy, so the order of these assignments does not set the order of
      // construction. That order follows from which providers each switch case calls. All fields
      // must still be assigned before any get(), which holds because this runs inside the
      // constructor. The id passed to each SwitchingProvider picks its switch case. If an id
      // points at the wrong case, the unchecked (T) cast hands back the wrong type, and that fails
      // with ClassCastException only where the value is used.
      this.appDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<AppDatabase>(appComponentImpl, 1));
      this.httpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(appComponentImpl, 8));
      this.jsonProvider = DoubleCheck.provider(new SwitchingProvider<Json>(appComponentImpl, 9));
      this.authApiProvider = DoubleCheck.provider(new SwitchingProvider<AuthApi>(appComponentImpl, 7));
      this.tokenManagerProvider = DoubleCheck.provider(new SwitchingProvider<TokenManager>(appComponentImpl, 6));
      this.authInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<AuthInterceptor>(appComponentImpl, 5));
      this.authenticatedHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(appComponentImpl, 4));
      this.restClientProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(appComponentImpl, 3));
      this.saleApiProvider = DoubleCheck.provider(new SwitchingProvider<SaleApi>(appComponentImpl, 2));
      // The worker factory is declared as Object and wrapped in SingleCheck, not
      // DoubleCheck. Reuse is allowed but not guaranteed, so the factory must hold no state of
      // its own. Every call to create() builds a fresh SyncWorker.
      this.syncWorkerFactoryProvider = SingleCheck.provider(new SwitchingProvider<Object>(appComponentImpl, 0));
      this.authRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<AuthRepositoryImpl>(appComponentImpl, 10));
      this.sessionManagerProvider = DoubleCheck.provider(new SwitchingProvider<SessionManager>(appComponentImpl, 11));
      this.onlineOrderApiProvider = DoubleCheck.provider(new SwitchingProvider<OnlineOrderApi>(appComponentImpl, 13));
      this.printerManagerProvider = DoubleCheck.provider(new SwitchingProvider<PrinterManager>(appComponentImpl, 15));
      this.tenantApiProvider = DoubleCheck.provider(new SwitchingProvider<TenantApi>(appComponentImpl, 17));
      this.tenantConfigRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<TenantConfigRepositoryImpl>(appComponentImpl, 16));
      this.orderNotifierProvider = DoubleCheck.provider(new SwitchingProvider<OrderNotifier>(appComponentImpl, 14));
      this.onlineOrderRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<OnlineOrderRepositoryImpl>(appComponentImpl, 12));
      this.featureGateProvider = DoubleCheck.provider(new SwitchingProvider<FeatureGate>(appComponentImpl, 18));
      this.tableApiProvider = DoubleCheck.provider(new SwitchingProvider<TableApi>(appComponentImpl, 20));
      this.restaurantRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<RestaurantRepositoryImpl>(appComponentImpl, 19));
      this.tableCartManagerProvider = DoubleCheck.provider(new SwitchingProvider<TableCartManager>(appComponentImpl, 21));
      this.customerApiProvider = DoubleCheck.provider(new SwitchingProvider<CustomerApi>(appComponentImpl, 23));
      this.customerRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<CustomerRepositoryImpl>(appComponentImpl, 22));
      this.employeeApiProvider = DoubleCheck.provider(new SwitchingProvider<EmployeeApi>(appComponentImpl, 25));
      this.employeeRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<EmployeeRepositoryImpl>(appComponentImpl, 24));
      this.paymentRestClientProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(appComponentImpl, 28));
      this.paymentApiProvider = DoubleCheck.provider(new SwitchingProvider<PaymentApi>(appComponentImpl, 27));
      this.saleRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<SaleRepositoryImpl>(appComponentImpl, 26));
      this.cartManagerProvider = DoubleCheck.provider(new SwitchingProvider<CartManager>(appComponentImpl, 29));
      this.networkMonitorProvider = DoubleCheck.provider(new SwitchingProvider<NetworkMonitor>(appComponentImpl, 30));
      this.shiftApiProvider = DoubleCheck.provider(new SwitchingProvider<ShiftApi>(appComponentImpl, 32));
      this.shiftRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<ShiftRepositoryImpl>(appComponentImpl, 31));
      this.productApiProvider = DoubleCheck.provider(new SwitchingProvider<ProductApi>(appComponentImpl, 34));
      this.productRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<ProductRepositoryImpl>(appComponentImpl, 33));
      this.saleHistoryApiProvider = DoubleCheck.provider(new SwitchingProvider<SaleHistoryApi>(appComponentImpl, 36));
      this.salesHistoryRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<SalesHistoryRepositoryImpl>(appComponentImpl, 35));
      this.syncSchedulerProvider = DoubleCheck.provider(new SwitchingProvider<SyncScheduler>(appComponentImpl, 37));
      this.discountApiProvider = DoubleCheck.provider(new SwitchingProvider<DiscountApi>(appComponentImpl, 39));
      this.discountRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<DiscountRepositoryImpl>(appComponentImpl, 38));
      this.rewardApiProvider = DoubleCheck.provider(new SwitchingProvider<RewardApi>(appComponentImpl, 41));
      this.rewardRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<RewardRepositoryImpl>(appComponentImpl, 40));
      this.updateCheckerProvider = DoubleCheck.provider(new SwitchingProvider<UpdateChecker>(appComponentImpl, 42));
      this.appUpdaterProvider = DoubleCheck.provider(new SwitchingProvider<AppUpdater>(appComponentImpl, 43));
    }

    /**
     * Called from the application class during Hilt injection. The only thing injected is the
     * worker factory.
     */
    @Override
    public void injectApp(FenvelorApp fenvelorApp) {
      injectFenvelorApp(fenvelorApp);
    }

    /**
     * Returns no contributed flags, so the library's default for this fragment context behavior
     * applies.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return Collections.<Boolean>emptySet();
    }

    /**
     * Creates a new builder per call. Each retained component built from it shares this
     * application component.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(appComponentImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(appComponentImpl);
    }

    private FenvelorApp injectFenvelorApp(FenvelorApp instance) {
      // AppFieldInjector sets the worker factory on the application. A fresh HiltWorkerFactory is
      // built here, but the SyncWorker factory inside it comes from the cached
      // syncWorkerFactoryProvider.
      AppFieldInjector.injectWorkerFactory(instance, workerFactory());
      return instance;
    }

    /**
     * No provider wraps this DAO, so each call asks CategoryDaoProvider again. The database passed
     * in is the one shared instance.
     */
    private CategoryDao categoryDao() {
      return CategoryDaoProvider.provide(appDatabaseProvider.get());
    }

    /**
     * Called both when a SyncWorker is created and when SaleRepositoryImpl is built, so the worker
     * and the repository read pending sales from the same database.
     */
    private PendingSaleDao pendingSaleDao() {
      return PendingSaleDaoProvider.provide(appDatabaseProvider.get());
    }

    /**
     * Used, together with categoryDao(), only by ProductRepositoryImpl (id 33).
     */
    private ProductDao productDao() {
      return ProductDaoProvider.provide(appDatabaseProvider.get());
    }

    // Creates the application-wide binding selected by id.
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final AppComponentImpl appComponentImpl;

      /**
       * Selects the switch case in get(). Ids 0 to 43 are handled, and any other value throws
       * AssertionError.
       */
      private final int id;

      SwitchingProvider(AppComponentImpl appComponentImpl, int id) {
        this.appComponentImpl = appComponentImpl;
        this.id = id;
      }

      /**
       * Each case builds one binding by calling get() on the cached providers of its dependencies,
       * so a first request can build a whole chain. For example, the first ProductRepositoryImpl
       * (33) builds the database (1), ProductApi (34), the main Retrofit (3), the authenticated
       * client (4), AuthInterceptor (5), TokenManager (6), AuthApi (7), the plain client (8), Json
       * (9) and AuthRepositoryImpl (10). A later request returns the cached repository without
       * touching any of them.
       */
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0:
          // Returns a factory rather than a worker. WorkManager supplies the Context and
          // WorkerParameters for each run, and the factory adds the app's own dependencies.
          return (T) new WorkerAssistedFactory() {
            @Override
            public SyncWorker create(Context context, WorkerParameters parameters) {
              // The SaleApi and Json passed here are the same instances SaleRepositoryImpl uses.
              // The DAO is fetched anew through pendingSaleDao() for each worker.
              return new SyncWorker(context, parameters, appComponentImpl.pendingSaleDao(), appComponentImpl.saleApiProvider.get(), appComponentImpl.jsonProvider.get());
            }
          };

          case 1:
          // Uses the application Context from the module rather than an activity, so the database
          // is not tied to any screen's lifetime.
          return (T) DatabaseProvider.provide(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationContextModule));

          case 2:
          return (T) SaleApiProvider.provide(appComponentImpl.restClientProvider.get());

          // This is the single Retrofit behind the sale, online order, tenant, table, customer,
          // employee, shift, product, sale history, discount and reward APIs. Changing its setup
          // affects all of them at once.
          case 3:
          return (T) RestClientProvider.provide(appComponentImpl.authenticatedHttpClientProvider.get(), appComponentImpl.jsonProvider.get());

          // This client wraps the plain OkHttpClient with AuthInterceptor. Every API built on
          // restClientProvider or paymentRestClientProvider sends requests through the same
          // interceptor and TokenManager.
          case 4:
          return (T) AuthenticatedHttpClientProvider.provide(appComponentImpl.authInterceptorProvider.get(), appComponentImpl.httpClientProvider.get());

          case 5:
          // AuthInterceptor receives the cached TokenManager, the same instance that
          // AuthRepositoryImpl and MainActivity hold, so they all share whatever state it keeps.
          return (T) new AuthInterceptor(appComponentImpl.tokenManagerProvider.get());

          case 6:
          return (T) new TokenManager(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationContextModule), appComponentImpl.authApiProvider.get());

          // AuthApi is built on the plain OkHttpClient (id 8), not the authenticated one. The
          // authenticated client needs AuthInterceptor (5), which needs TokenManager (6), which
          // needs AuthApi (7). If AuthApi used the authenticated client, that chain would loop
          // back on itself and never finish building.
          case 7:
          return (T) AuthApiProvider.provide(appComponentImpl.httpClientProvider.get(), appComponentImpl.jsonProvider.get());

          case 8:
          // Takes no arguments. It is the base of both the plain path used by AuthApi and the
          // authenticated path through AuthenticatedHttpClientProvider.
          return (T) HttpClientProvider.provide();

          case 9:
          return (T) JsonProvider.provide();

          case 10:
          // AuthRepositoryImpl is a dependency of most repositories below, of FeatureGate and of
          // several view models. Its first use triggers the auth chain through TokenManager (6)
          // and AuthApi (7).
          return (T) new AuthRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationContextModule), appComponentImpl.authApiProvider.get(), appComponentImpl.tokenManagerProvider.get());

          case 11:
          return (T) new SessionManager(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationContextModule));

          case 12:
          // Building this pulls in OrderNotifier (14), which in turn needs PrinterManager (15) and
          // TenantConfigRepositoryImpl (16). The first online order request may therefore create
          // the printer manager and the tenant config repository as well.
          return (T) new OnlineOrderRepositoryImpl(appComponentImpl.onlineOrderApiProvider.get(), appComponentImpl.jsonProvider.get(), appComponentImpl.orderNotifierProvider.get());

          case 13:
          return (T) OnlineOrderApiProvider.provide(appComponentImpl.restClientProvider.get());

          case 14:
          // The PrinterManager and TenantConfigRepositoryImpl given here are the same instances
          // the view models receive, because both bindings are cached.
          return (T) new OrderNotifier(appComponentImpl.printerManagerProvider.get(), appComponentImpl.tenantConfigRepositoryImplProvider.get());

          case 15:
          return (T) new PrinterManager(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationContextModule));

          case 16:
          // Depends on AuthRepositoryImpl (10) as well as TenantApi (17) and Json, so tenant
          // config cannot be built without the auth chain.
          return (T) new TenantConfigRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationContextModule), appComponentImpl.tenantApiProvider.get(), appComponentImpl.authRepositoryImplProvider.get(), appComponentImpl.jsonProvider.get());

          case 17:
          return (T) TenantApiProvider.provide(appComponentImpl.restClientProvider.get());

          case 18:
          // FeatureGate reads from the same AuthRepositoryImpl instance that LoginViewModel and
          // MainActivity receive.
          return (T) new FeatureGate(appComponentImpl.authRepositoryImplProvider.get());

          case 19:
          return (T) new RestaurantRepositoryImpl(appComponentImpl.tableApiProvider.get(), appComponentImpl.jsonProvider.get());

          case 20:
          return (T) TableApiProvider.provide(appComponentImpl.restClientProvider.get());

          case 21:
          return (T) new TableCartManager();

          case 22:
          return (T) new CustomerRepositoryImpl(appComponentImpl.customerApiProvider.get(), appComponentImpl.authRepositoryImplProvider.get());

          case 23:
          return (T) CustomerApiProvider.provide(appComponentImpl.restClientProvider.get());

          case 24:
          return (T) new EmployeeRepositoryImpl(appComponentImpl.employeeApiProvider.get(), appComponentImpl.authRepositoryImplProvider.get());

          case 25:
          return (T) EmployeeApiProvider.provide(appComponentImpl.restClientProvider.get());

          case 26:
          // SaleRepositoryImpl uses both Retrofit instances: SaleApi on the main one (3) and
          // PaymentApi on the payment one (28). It also takes the pending sale DAO,
          // AuthRepositoryImpl and SessionManager.
          return (T) new SaleRepositoryImpl(appComponentImpl.saleApiProvider.get(), appComponentImpl.paymentApiProvider.get(), appComponentImpl.pendingSaleDao(), appComponentImpl.authRepositoryImplProvider.get(), appComponentImpl.sessionManagerProvider.get(), appComponentImpl.jsonProvider.get());

          case 27:
          return (T) PaymentApiProvider.provide(appComponentImpl.paymentRestClientProvider.get());

          // This is a second, separate Retrofit instance used only by PaymentApi (27). It shares
          // the same authenticated HTTP client and serializer as the main Retrofit (3). Settings
          // on one Retrofit do not carry over to the other.
          case 28:
          return (T) PaymentRestClientProvider.provide(appComponentImpl.authenticatedHttpClientProvider.get(), appComponentImpl.jsonProvider.get());

          case 29:
          return (T) new CartManager();

          case 30:
          return (T) new NetworkMonitor(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationContextModule));

          case 31:
          return (T) new ShiftRepositoryImpl(appComponentImpl.shiftApiProvider.get(), appComponentImpl.authRepositoryImplProvider.get(), appComponentImpl.sessionManagerProvider.get());

          case 32:
          return (T) ShiftApiProvider.provide(appComponentImpl.restClientProvider.get());

          case 33:
          // The only binding that takes two DAOs. Both come from the one database (1).
          return (T) new ProductRepositoryImpl(appComponentImpl.productDao(), appComponentImpl.categoryDao(), appComponentImpl.productApiProvider.get(), appComponentImpl.authRepositoryImplProvider.get());

          case 34:
          return (T) ProductApiProvider.provide(appComponentImpl.restClientProvider.get());

          case 35:
          return (T) new SalesHistoryRepositoryImpl(appComponentImpl.saleHistoryApiProvider.get(), appComponentImpl.authRepositoryImplProvider.get(), appComponentImpl.sessionManagerProvider.get());

          case 36:
          return (T) SaleHistoryApiProvider.provide(appComponentImpl.restClientProvider.get());

          case 37:
          // SyncScheduler gets only the application Context. SyncWorker itself is created
          // separately through the worker factory (id 0).
          return (T) new SyncScheduler(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationContextModule));

          case 38:
          return (T) new DiscountRepositoryImpl(appComponentImpl.discountApiProvider.get(), appComponentImpl.authRepositoryImplProvider.get());

          case 39:
          return (T) DiscountApiProvider.provide(appComponentImpl.restClientProvider.get());

          case 40:
          return (T) new RewardRepositoryImpl(appComponentImpl.rewardApiProvider.get(), appComponentImpl.authRepositoryImplProvider.get());

          case 41:
          return (T) RewardApiProvider.provide(appComponentImpl.restClientProvider.get());

          case 42:
          // UpdateChecker needs only Json. Unlike AppUpdater (43), it takes no HTTP client here.
          return (T) new UpdateChecker(appComponentImpl.jsonProvider.get());

          case 43:
          // AppUpdater uses the authenticated HTTP client directly, not a Retrofit, so update
          // downloads go through the same AuthInterceptor.
          return (T) new AppUpdater(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationContextModule), appComponentImpl.authenticatedHttpClientProvider.get());

          // Reached only if a SwitchingProvider is built with an id outside 0 to 43. initialize()
          // uses each of those ids exactly once.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Retained component whose only binding is the ActivityRetainedLifecycle. It passes the
   * application component on to the activity and view model builders created beneath it.
   */
  private static final class ActivityRetainedComponentImpl extends ActivityRetainedComponentHolder {
    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl = this;

    private Provider<ActivityRetainedLifecycle> activityRetainedLifecycleProvider;

    private ActivityRetainedComponentImpl(AppComponentImpl appComponentImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.appComponentImpl = appComponentImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // DoubleCheck keeps one lifecycle object per retained component, so
      // getActivityRetainedLifecycle returns the same instance on every call.
      this.activityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(appComponentImpl, activityRetainedComponentImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(appComponentImpl, activityRetainedComponentImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return activityRetainedLifecycleProvider.get();
    }

    // Creates the activity-retained binding selected by id.
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final AppComponentImpl appComponentImpl;

      private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

      private final int id;

      SwitchingProvider(AppComponentImpl appComponentImpl,
          ActivityRetainedComponentImpl activityRetainedComponentImpl, int id) {
        this.appComponentImpl = appComponentImpl;
        this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Only id 0 exists in this component. Any other id is a construction mistake and fails at
        // once.
        if (id != 0) {
          throw new AssertionError(id);
        }
        return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
      }
    }
  }

  /**
   * Per-view-model component. None of its providers are cached, so each get() builds a new view
   * model. The repositories, managers and APIs passed in come from the cached application bindings
   * and are shared by all view models.
   */
  private static final class ViewModelComponentImpl extends ViewModelComponentHolder {
    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    /**
     * Kept so that the two view models taking a SavedStateHandle, CheckoutViewModel and
     * TableOrderViewModel, receive the handle given to this component's builder.
     */
    private final SavedStateHandle savedStateHandle;

    private final ViewModelComponentImpl viewModelComponentImpl = this;

    private Provider<tables.CheckoutViewModel> checkoutViewModelProvider;

    private Provider<loyalty.CustomerViewModel> customerViewModelProvider;

    private Provider<cymero.CymeRoViewModel> cymeRoViewModelProvider;

    private Provider<app.di.SimpleViewModel> simpleViewModelProvider;

    private Provider<login.LoginViewModel> loginViewModelProvider;

    private Provider<online_orders.OnlineOrderViewModel> onlineOrderViewModelProvider;

    private Provider<app.payment.mixed.PaymentViewModel> paymentViewModelProvider;

    private Provider<cartpanel.PosViewModel> posViewModelProvider;

    private Provider<printer.PrinterViewModel> printerViewModelProvider;

    private Provider<app.sales_history.SalesHistoryViewModel> salesHistoryViewModelProvider;

    private Provider<app.settings.compose.SettingsViewModel> settingsViewModelProvider;

    private Provider<tables.TableOrderViewModel> tableOrderViewModelProvider;

    private Provider<tables.TablesViewModel> tablesViewModelProvider;

    private Provider<x3.UpdateViewModel> updateViewModelProvider;

    private ViewModelComponentImpl(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.savedStateHandle = savedStateHandleParam;

      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Ids 0 to 13 match the switch cases below. No DoubleCheck wraps these providers, so two
      // get() calls on the same provider give two view models.
      this.checkoutViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 0);
      this.customerViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 1);
      this.cymeRoViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 2);
      this.simpleViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 3);
      this.loginViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 4);
      this.onlineOrderViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 5);
      this.paymentViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 6);
      this.posViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 7);
      this.printerViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 8);
      this.salesHistoryViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 9);
      this.settingsViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 10);
      this.tableOrderViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 11);
      this.tablesViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 12);
      this.updateViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 13);
    }

    /**
     * The assisted map is empty, so each view model listed in getHiltViewModelMap is built only
     * from graph bindings and the component's SavedStateHandle.
     */
    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return Collections.<Class<?>, Object>emptyMap();
    }

    /**
     * Builds a new map on each call from the 14 providers. Keys are class-name strings that
     * LazyClassKeyMap matches against the requested class's name, so each string must equal a view
     * model's fully qualified name; a mismatch leaves that view model unreachable. Adding a view
     * model needs all of the following: a new field, a new id in initialize(), a new switch case,
     * an entry here, an entry in ActivityCImpl.getViewModelKeys, matching strings in both
     * LazyClassKeyProvider classes, and a higher size hint.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Map<Class<?>, Provider<ViewModel>> getHiltViewModelMap() {
      return LazyClassKeyMap.of(MapBuilder.<String, Provider<ViewModel>>newMapBuilder(14).put(LazyClassKeyProvider.tables_CheckoutViewModel, ((Provider) checkoutViewModelProvider)).put(LazyClassKeyProvider.loyalty_CustomerViewModel, ((Provider) customerViewModelProvider)).put(LazyClassKeyProvider.cymero_CymeRoViewModel, ((Provider) cymeRoViewModelProvider)).put(LazyClassKeyProvider.app_di_SimpleViewModel, ((Provider) simpleViewModelProvider)).put(LazyClassKeyProvider.login_LoginViewModel, ((Provider) loginViewModelProvider)).put(LazyClassKeyProvider.online_orders_OnlineOrderViewModel, ((Provider) onlineOrderViewModelProvider)).put(LazyClassKeyProvider.app_payment_mixed_PaymentViewModel, ((Provider) paymentViewModelProvider)).put(LazyClassKeyProvider.cartpanel_PosViewModel, ((Provider) posViewModelProvider)).put(LazyClassKeyProvider.printer_PrinterViewModel, ((Provider) printerViewModelProvider)).put(LazyClassKeyProvider.app_sales_history_SalesHistoryViewModel, ((Provider) salesHistoryViewModelProvider)).put(LazyClassKeyProvider.app_settings_compose_SettingsViewModel, ((Provider) settingsViewModelProvider)).put(LazyClassKeyProvider.tables_TableOrderViewModel, ((Provider) tableOrderViewModelProvider)).put(LazyClassKeyProvider.tables_TablesViewModel, ((Provider) tablesViewModelProvider)).put(LazyClassKeyProvider.x3_UpdateViewModel, ((Provider) updateViewModelProvider)).build());
    }

    // Creates the view model selected by id.
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final AppComponentImpl appComponentImpl;

      private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

      private final ViewModelComponentImpl viewModelComponentImpl;

      private final int id;

      SwitchingProvider(AppComponentImpl appComponentImpl,
          ActivityRetainedComponentImpl activityRetainedComponentImpl,
          ViewModelComponentImpl viewModelComponentImpl, int id) {
        this.appComponentImpl = appComponentImpl;
        this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        this.viewModelComponentImpl = viewModelComponentImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0:
          // The SavedStateHandle here is the one bound to this view model component. The
          // TableCartManager is the app-wide instance also given to TableOrderViewModel.
          return (T) new tables.CheckoutViewModel(viewModelComponentImpl.savedStateHandle, appComponentImpl.restaurantRepositoryImplProvider.get(), appComponentImpl.tableCartManagerProvider.get(), appComponentImpl.sessionManagerProvider.get(), appComponentImpl.tenantConfigRepositoryImplProvider.get());

          case 1:
          return (T) new loyalty.CustomerViewModel(appComponentImpl.customerRepositoryImplProvider.get());

          case 2:
          return (T) new cymero.CymeRoViewModel(appComponentImpl.employeeRepositoryImplProvider.get(), appComponentImpl.sessionManagerProvider.get());

          case 3:
          // Takes no dependencies, so requesting it does not trigger any application binding.
          return (T) new app.di.SimpleViewModel();

          case 4:
          return (T) new login.LoginViewModel(appComponentImpl.authRepositoryImplProvider.get());

          case 5:
          return (T) new online_orders.OnlineOrderViewModel(appComponentImpl.onlineOrderRepositoryImplProvider.get(), appComponentImpl.tenantConfigRepositoryImplProvider.get(), appComponentImpl.printerManagerProvider.get());

          case 6:
          // First use can build a large part of the graph. SaleRepositoryImpl alone needs both
          // Retrofit instances, the auth chain, the database and SessionManager.
          return (T) new app.payment.mixed.PaymentViewModel(appComponentImpl.saleRepositoryImplProvider.get(), appComponentImpl.cartManagerProvider.get(), appComponentImpl.networkMonitorProvider.get(), appComponentImpl.printerManagerProvider.get(), appComponentImpl.tenantConfigRepositoryImplProvider.get(), appComponentImpl.shiftRepositoryImplProvider.get(), appComponentImpl.sessionManagerProvider.get());

          case 7:
          // Has the most dependencies of any view model here, fourteen application bindings.
          // Requesting it first also builds OnlineOrderRepositoryImpl and, through it,
          // OrderNotifier and PrinterManager.
          return (T) new cartpanel.PosViewModel(appComponentImpl.productRepositoryImplProvider.get(), appComponentImpl.cartManagerProvider.get(), appComponentImpl.sessionManagerProvider.get(), appComponentImpl.saleRepositoryImplProvider.get(), appComponentImpl.salesHistoryRepositoryImplProvider.get(), appComponentImpl.syncSchedulerProvider.get(), appComponentImpl.featureGateProvider.get(), appComponentImpl.printerManagerProvider.get(), appComponentImpl.discountRepositoryImplProvider.get(), appComponentImpl.rewardRepositoryImplProvider.get(), appComponentImpl.tenantConfigRepositoryImplProvider.get(), appComponentImpl.shiftRepositoryImplProvider.get(), appComponentImpl.onlineOrderRepositoryImplProvider.get(), appComponentImpl.networkMonitorProvider.get());

          case 8:
          return (T) new printer.PrinterViewModel(appComponentImpl.printerManagerProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationContextModule));

          case 9:
          return (T) new app.sales_history.SalesHistoryViewModel(appComponentImpl.salesHistoryRepositoryImplProvider.get(), appComponentImpl.saleRepositoryImplProvider.get(), appComponentImpl.printerManagerProvider.get(), appComponentImpl.tenantConfigRepositoryImplProvider.get());

          case 10:
          // Gets the application Context directly in addition to nine shared bindings. These
          // include the same CartManager, SyncScheduler and ProductRepositoryImpl that
          // PosViewModel uses.
          return (T) new app.settings.compose.SettingsViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationContextModule), appComponentImpl.authRepositoryImplProvider.get(), appComponentImpl.sessionManagerProvider.get(), appComponentImpl.networkMonitorProvider.get(), appComponentImpl.printerManagerProvider.get(), appComponentImpl.tenantConfigRepositoryImplProvider.get(), appComponentImpl.saleRepositoryImplProvider.get(), appComponentImpl.syncSchedulerProvider.get(), appComponentImpl.productRepositoryImplProvider.get(), appComponentImpl.cartManagerProvider.get());

          case 11:
          // Shares TableCartManager with CheckoutViewModel and, like case 0, takes this
          // component's SavedStateHandle.
          return (T) new tables.TableOrderViewModel(viewModelComponentImpl.savedStateHandle, appComponentImpl.restaurantRepositoryImplProvider.get(), appComponentImpl.tableCartManagerProvider.get());

          case 12:
          return (T) new tables.TablesViewModel(appComponentImpl.restaurantRepositoryImplProvider.get());

          case 13:
          return (T) new x3.UpdateViewModel(appComponentImpl.updateCheckerProvider.get(), appComponentImpl.appUpdaterProvider.get());

          // initialize() uses only ids 0 to 13, so any other id throws.
          default: throw new AssertionError(id);
        }
      }
    }

    // Class names of the view models, used as map keys.
    private static final class LazyClassKeyProvider {
      /**
       * Each string must equal a view model's fully qualified name. This list and the one in
       * ActivityCImpl must hold the same fourteen names, in any order.
       */
      static String app_payment_mixed_PaymentViewModel = "app.payment.mixed.PaymentViewModel";

      static String login_LoginViewModel = "login.LoginViewModel";

      static String app_settings_compose_SettingsViewModel = "app.settings.compose.SettingsViewModel";

      static String x3_UpdateViewModel = "x3.UpdateViewModel";

      static String online_orders_OnlineOrderViewModel = "online_orders.OnlineOrderViewModel";

      static String cartpanel_PosViewModel = "cartpanel.PosViewModel";

      static String tables_TableOrderViewModel = "tables.TableOrderViewModel";

      static String printer_PrinterViewModel = "printer.PrinterViewModel";

      static String tables_TablesViewModel = "tables.TablesViewModel";

      static String cymero_CymeRoViewModel = "cymero.CymeRoViewModel";

      static String tables_CheckoutViewModel = "tables.CheckoutViewModel";

      static String app_di_SimpleViewModel = "app.di.SimpleViewModel";

      static String app_sales_history_SalesHistoryViewModel = "app.sales_history.SalesHistoryViewModel";

      static String loyalty_CustomerViewModel = "loyalty.CustomerViewModel";
    }
  }

  /**
   * Per-activity component. It injects MainActivity from application bindings, tells Hilt which
   * view models exist, and hands out view model, fragment and view builders that share its
   * retained parent.
   */
  private static final class ActivityCImpl extends ActivityComponentHolder {
    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl, Activity activityParam) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;


    }

    @Override
    public void injectActivity(MainActivity activity) {
      injectMainActivity(activity);
    }

    /**
     * Each setter gets the cached application instance. MainActivity therefore holds the very
     * AuthRepositoryImpl, SessionManager, TokenManager, OnlineOrderRepositoryImpl and FeatureGate
     * that the repositories and view models use, and a recreated activity receives the same five
     * objects.
     */
    private MainActivity injectMainActivity(MainActivity instance) {
      MainActivityInjector.setAuthRepository(instance, appComponentImpl.authRepositoryImplProvider.get());
      MainActivityInjector.setSessionManager(instance, appComponentImpl.sessionManagerProvider.get());
      MainActivityInjector.setTokenManager(instance, appComponentImpl.tokenManagerProvider.get());
      MainActivityInjector.setOnlineOrderRepository(instance, appComponentImpl.onlineOrderRepositoryImplProvider.get());
      MainActivityInjector.setFeatureGate(instance, appComponentImpl.featureGateProvider.get());
      return instance;
    }

    /**
     * Lists the same fourteen view model names as getHiltViewModelMap, and Hilt's default factory
     * uses these keys to decide which view models it builds. Keep the two maps in step.
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      return LazyClassKeyMap.of(MapBuilder.<String, Boolean>newMapBuilder(14).put(LazyClassKeyProvider.tables_CheckoutViewModel, true).put(LazyClassKeyProvider.loyalty_CustomerViewModel, true).put(LazyClassKeyProvider.cymero_CymeRoViewModel, true).put(LazyClassKeyProvider.app_di_SimpleViewModel, true).put(LazyClassKeyProvider.login_LoginViewModel, true).put(LazyClassKeyProvider.online_orders_OnlineOrderViewModel, true).put(LazyClassKeyProvider.app_payment_mixed_PaymentViewModel, true).put(LazyClassKeyProvider.cartpanel_PosViewModel, true).put(LazyClassKeyProvider.printer_PrinterViewModel, true).put(LazyClassKeyProvider.app_sales_history_SalesHistoryViewModel, true).put(LazyClassKeyProvider.app_settings_compose_SettingsViewModel, true).put(LazyClassKeyProvider.tables_TableOrderViewModel, true).put(LazyClassKeyProvider.tables_TablesViewModel, true).put(LazyClassKeyProvider.x3_UpdateViewModel, true).build());
    }

    /**
     * Returns a new builder on each call, tied to this activity's retained parent.
     */
    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(appComponentImpl, activityRetainedComponentImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(appComponentImpl, activityRetainedComponentImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(appComponentImpl, activityRetainedComponentImpl, activityCImpl);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Builds a new factory object per call from the key map and a fresh ViewModelCBuilder. The
      // factory uses that builder to create view model components.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(appComponentImpl, activityRetainedComponentImpl));
    }

    // Class names of the view models, used as map keys.
    private static final class LazyClassKeyProvider {
      static String app_sales_history_SalesHistoryViewModel = "app.sales_history.SalesHistoryViewModel";

      static String cymero_CymeRoViewModel = "cymero.CymeRoViewModel";

      static String app_di_SimpleViewModel = "app.di.SimpleViewModel";

      static String online_orders_OnlineOrderViewModel = "online_orders.OnlineOrderViewModel";

      static String app_payment_mixed_PaymentViewModel = "app.payment.mixed.PaymentViewModel";

      static String tables_TableOrderViewModel = "tables.TableOrderViewModel";

      static String x3_UpdateViewModel = "x3.UpdateViewModel";

      static String loyalty_CustomerViewModel = "loyalty.CustomerViewModel";

      static String tables_TablesViewModel = "tables.TablesViewModel";

      static String app_settings_compose_SettingsViewModel = "app.settings.compose.SettingsViewModel";

      static String cartpanel_PosViewModel = "cartpanel.PosViewModel";

      static String printer_PrinterViewModel = "printer.PrinterViewModel";

      static String tables_CheckoutViewModel = "tables.CheckoutViewModel";

      static String login_LoginViewModel = "login.LoginViewModel";
    }
  }

  /**
   * Per-fragment component with no bindings of its own. It passes its parents on to view builders
   * and reuses the activity's view model factory.
   */
  private static final class FragmentCImpl extends FragmentComponentHolder {
    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        ActivityCImpl activityCImpl, Fragment fragmentParam) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityCImpl = activityCImpl;


    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(appComponentImpl, activityRetainedComponentImpl, activityCImpl, fragmentCImpl);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegates to the host activity, so a fragment sees the same fourteen view model keys and
      // gets a factory built the same way.
      return activityCImpl.getHiltInternalFactoryFactory();
    }
  }

  /**
   * Innermost component for views inside a fragment. It holds its parents' references and adds no
   * bindings.
   */
  private static final class ViewWithFragmentCImpl extends ViewWithFragmentScopedComponent {
    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        ActivityCImpl activityCImpl, FragmentCImpl fragmentCImpl, View viewParam) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * View component under an activity. It holds parent references and adds no bindings.
   */
  private static final class ViewCImpl extends ViewComponentHolder {
    private final AppComponentImpl appComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(AppComponentImpl appComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.appComponentImpl = appComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Service component. It holds the application component reference and adds no bindings of its
   * own.
   */
  private static final class ServiceCImpl extends ServiceComponentHolder {
    private final AppComponentImpl appComponentImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(AppComponentImpl appComponentImpl, Service serviceParam) {
      this.appComponentImpl = appComponentImpl;


    }
  }
}
