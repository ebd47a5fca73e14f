/*
 * Lazily builds and caches the app's stores and repositories, one field per store. Each getter
 * creates its object on the first call, keeps it in the field and returns that same instance on
 * every later call; several wrap another object built with them, such as a facade over a database
 * class. All getters are synchronized on the holder, so two threads asking for a store for the
 * first time still end up with one shared instance. The task screens reach the holder through
 * ALApp.getInstance().getComponentHolder(), so every screen that does so sees the same objects.
 */
package components;

import actions.ActionsProvider;
import app.database.GadgetStateDao;
import app.route.actions.RouteActionsProvider;
import app.security.MideRexStore;
import app.security.SqliteMideRexStore;
import app.toolbox.SqliteToolbarStore;

/**
 * Creates each store of the app once, over the one database that DatabaseManager opens, and hands
 * it out. ALApp builds it as a field, so nothing here may touch the database before it is asked.
 */
public class ComponentHolder {
    /**
     * Each field stays null until its getter first runs; read the fields only through the getters
     * so that the lazy creation and the lock apply.
     */
    private ActionsProvider actionsProvider;
    private MideRexStore mideRexStore;
    private GadgetStateDao gadgetStateDao;

    public synchronized ActionsProvider getActionsProvider() {
        // The toolbar store is created only here, inside the provider, so it is never handed out
        // on its own.
        if (actionsProvider == null) actionsProvider = new RouteActionsProvider(new SqliteToolbarStore());
        return actionsProvider;
    }

    public synchronized MideRexStore getMideRexStore() {
        if (mideRexStore == null) mideRexStore = new SqliteMideRexStore();
        return mideRexStore;
    }

    public synchronized GadgetStateDao getGadgetStateDao() {
        if (gadgetStateDao == null) gadgetStateDao = new GadgetStateDao();
        return gadgetStateDao;
    }

    private tasks.TaskRepository taskRepository;

    public synchronized tasks.TaskRepository getTaskRepository() {
        // TaskListActivity and TaskDetailActivity both fetch this through ALApp, so both screens
        // work with this one cached facade and its single TaskDatabase.
        if (taskRepository == null) taskRepository = new delivery.tasks.DeliveryTasksFacade(new task.service.TaskDatabase());
        return taskRepository;
    }

    private deliveryqueue.DeliveryProductQueue deliveryProductStore;

    public synchronized deliveryqueue.DeliveryProductQueue getDeliveryProductStore() {
        if (deliveryProductStore == null) deliveryProductStore = new deliveryqueue.DeliveryProductQueueDao();
        return deliveryProductStore;
    }

    private app.valrivo.ValriVoDao valriVoDao;

    public synchronized app.valrivo.ValriVoDao getValriVoDao() {
        if (valriVoDao == null) valriVoDao = new app.valrivo.ValriVoDaoImpl();
        return valriVoDao;
    }

    private app.sync.RefsStore downloadStateDao;

    public synchronized app.sync.RefsStore getDownloadStateDao(android.content.Context context) {
        if (downloadStateDao == null) downloadStateDao = new app.data.DaoDelegate(new app.exchange.SqliteExchangeLogStore());
        return downloadStateDao;
    }

    private app.comps2.CompStore compStore;

    public synchronized app.comps2.CompStore getCompStore() {
        // CompsLoader is built over a fresh CompsDao; the loader, not the DAO, is what every
        // caller shares.
        if (compStore == null) compStore = new comps.CompsLoader(new app.comps.CompsDao());
        return compStore;
    }

    private app.analytics.SaleAnalyticsDao saleAnalyticsRepository;

    public synchronized app.analytics.SaleAnalyticsDao getSaleAnalyticsRepository() {
        if (saleAnalyticsRepository == null) saleAnalyticsRepository = new app.analytics.SqliteSaleAnalytics();
        return saleAnalyticsRepository;
    }

    private app.currency.CurrencyStore currencyRepository;

    public synchronized app.currency.CurrencyStore getCurrencyRepository() {
        if (currencyRepository == null) currencyRepository = new app.currency.SqliteCurrencyStore();
        return currencyRepository;
    }

    private app.queue2.PhotoQueue photoDao;

    public synchronized app.queue2.PhotoQueue getPhotoDao(android.content.Context context) {
        if (photoDao == null) photoDao = new app.queue2.PhotoQueueDb();
        return photoDao;
    }

    private app.queue.CompsQueueDao deliveryDao;

    public synchronized app.queue.CompsQueueDao getDeliveryDao() {
        if (deliveryDao == null) deliveryDao = new app.queue.SqliteCompsQueue();
        return deliveryDao;
    }

    private app.access.AccessRights accessRights;

    public synchronized app.access.AccessRights getAccessRights() {
        // This calls getMideRexStore while already holding the lock; Java monitors are reentrant,
        // so there is no deadlock, and the access rights share the one MideRexStore the holder
        // hands out.
        if (accessRights == null) accessRights = new app.miderex.MideRexAdapter(getMideRexStore());
        return accessRights;
    }

    private app.product.data2.ProductRepository productRepository;

    public synchronized app.product.data2.ProductRepository getProductRepository() {
        if (productRepository == null) productRepository = new app.product.data.ProductRepository(new app.product.ProductDao());
        return productRepository;
    }

    private app.payment.data.PaymentRepository paymentRepository;

    public synchronized app.payment.data.PaymentRepository getPaymentRepository(android.content.Context context) {
        // The gateway wraps its own PaymentDaoImpl, built here and reachable only through the
        // gateway.
        if (paymentRepository == null) paymentRepository = new app.payments3.PaymentsGateway(new app.payments2.PaymentDaoImpl());
        return paymentRepository;
    }

    private app.debts.api.DebtsApi debtsApi;

    public synchronized app.debts.api.DebtsApi getDebtsApi(android.content.Context context) {
        // The reactive source is created over its own SqliteDebtsDao; every caller after the first
        // gets that same source.
        if (debtsApi == null) debtsApi = new debts.source.DebtsReactiveSource(new app.debts.SqliteDebtsDao());
        return debtsApi;
    }

    private app.orders.service.SqliteOrderStore orderRepository;

    public synchronized app.orders.service.SqliteOrderStore getOrderRepository() {
        if (orderRepository == null) orderRepository = new app.orders.service.SqliteOrderStore();
        return orderRepository;
    }

    private app.visited.queue.VisitedQueueDao visitedDao;

    public synchronized app.visited.queue.VisitedQueueDao getVisitedDao() {
        if (visitedDao == null) visitedDao = new app.visited.queue.VisitedQueueStore();
        return visitedDao;
    }

    private app.photos.PhotoStore productPhotosStore;

    public synchronized app.photos.PhotoStore getProductPhotosStore() {
        if (productPhotosStore == null) productPhotosStore = new app.photos.SqlitePhotoStore();
        return productPhotosStore;
    }

    private delivery.api.DeliveryStore deliveryStore;

    public synchronized delivery.api.DeliveryStore getDeliveryStore(android.content.Context context) {
        if (deliveryStore == null) deliveryStore = new delivery.data.DeliveryRepository(new app.db.deliverycomps.DeliveryCompsDaoImpl());
        return deliveryStore;
    }

    // getters added by helpers go above this line
}
