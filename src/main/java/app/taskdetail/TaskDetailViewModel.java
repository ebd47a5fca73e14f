/*
 * Backs a task detail screen. initialize loads products for a task, wraps each one in a
 * DetailItemWithTaskResult, fills in stored results and publishes the list through LiveData.
 * saveResult and saveItem write one item's value to the TaskRepository and publish it as the
 * selected item, while loadDetailItems writes every item's value as a visit record. setFilter and
 * setSearchText each build a new FilterState from the current one. The parse, format and save
 * paths read taskParams, so initialize must run first; background work runs on the RxJava io
 * scheduler, is held in one CompositeDisposable and is disposed in onCleared.
 */
package app.taskdetail;

import android.annotation.SuppressLint;
import android.app.Application;
import android.util.Log;

import androidx.core.util.Pair;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mirabex.al_classes.types.Position_TaskValue;
import com.mirabex.al_classes.types.Product;
import com.mirabex.mirabex.AL;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.tasks.executing.data.DetailItemWithTaskResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import io.reactivex.schedulers.Schedulers;

import components.ComponentHolder;
import app.product.data2.ProductRepository;
import app.task.TaskIdentifier;
import app.taskfilter.FilterState;
import tasks.TaskRepository;
import io.reactivex.Observable;
import io.reactivex.Single;

public class TaskDetailViewModel extends AndroidViewModel
{
  private static final String TAG = "g0";

  private final ProductRepository productRepository;

  private final TaskRepository taskResultRepository;

  /**
   * Task being shown. Only the first effective initialize call sets it, and the parse, format and
   * save helpers need it to be non-null.
   */
  private TaskIdentifier taskParams;

  /**
   * Holds every background subscription so that onCleared can cancel them together.
   */
  private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

  /**
   * markLoaded sets this to true after loadDetailItems has written results, and setState can set
   * it to any value.
   */
  private final MutableLiveData<Boolean> loadingState = new MutableLiveData<>();

  /**
   * Stays null until the first load completes, and initialize uses that null to decide whether to
   * load at all.
   */
  private final MutableLiveData<List<DetailItemWithTaskResult>> detailItems = new MutableLiveData<>();

  /**
   * Pair of the id passed to saveResult and the item it updated; clearSelection resets it to null.
   */
  private final MutableLiveData<Pair<Integer, DetailItemWithTaskResult>> selectedItem=new MutableLiveData<>();

  private final MutableLiveData<FilterState> filterState=new MutableLiveData<>();


  /**
   * initialize posts false when it starts a load, and applyResult posts true after any item result
   * is applied.
   */
  public MutableLiveData<Boolean> busyState = new MutableLiveData<>();

  /**
   * formatResult uses this to write date results as yyyy-MM-dd when saving.
   */
  @SuppressLint("SimpleDateFormat")
  private SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");

  /**
   * parseTaskValue uses this to read raw date results, which must be dd.MM.yyyy text.
   */
  @SuppressLint("SimpleDateFormat")
  private SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd.MM.yyyy");

  public TaskDetailViewModel(Application application)
  {
    super(application);
    // The application must be an ALApp, whose component holder supplies both repositories; any
    // other Application type fails here with a ClassCastException.
    ComponentHolder component = ((ALApp) application).getComponentHolder();
    productRepository = component.getProductRepository();
    taskResultRepository = component.getTaskRepository();
  }

  /**
   * Turns stored text into the typed value kept beside it. For value type 3 it is a dd.MM.yyyy
   * Date, and for value type 6 it is the first option whose name equals the text exactly. Any
   * other type, an unparsable date or an unmatched name yields null.
   */
  private Object parseTaskValue(String rawValue, List<Position_TaskValue> options)
  {
    Object value = null;
    if (taskParams.getValueType() == 3)
    {
      try
      {
        value = displayDateFormat.parse(rawValue);
      }
      catch (ParseException e)
      {
        // A parse failure is only printed, and the value stays null, so the item keeps its text
        // with no raw value.
        e.printStackTrace();
      }
    }

    if (taskParams.getValueType() == 6)
    {
      for (Position_TaskValue option : options)
      {
        if (option.getName().equals(rawValue))
        {
          value = option;
          break;
        }
      }
    }

    return value;
  }

  /**
   * Both lookups take the same route, position, company and task ids, and isALTask alone picks the
   * detail map over the summary map. The keys are product ids as strings, which is what
   * applyResultValues looks up.
   */
  private Map<String, String> getTaskValues(TaskIdentifier taskIdentifier, boolean isALTask)
  {
    return isALTask ?
        taskResultRepository.getDetailMap(taskIdentifier.getRouteId(), taskIdentifier.getPositionId(),
            taskIdentifier.getCompanyId(), taskIdentifier.getTaskId()) :
        taskResultRepository.getSummaryMap(taskIdentifier.getRouteId(), taskIdentifier.getPositionId(),
            taskIdentifier.getCompanyId(), taskIdentifier.getTaskId());
  }


  /**
   * Checks whether a {@link Product} corresponds to the given product filters.
   *
   * @param product the product
   * @param filter  the product filters
   * @return {@code true} if a product can be regarded as part of the filter
   */
  private boolean matchesProductFilter(Product product, List<String> filter)
  {
    // An empty list lets every product pass; initialize produces one from a null or empty filter
    // string.
    if (filter.isEmpty())
    {
      return true;
    }

    for (String productFilter : product.getProductFilterCollection())
    {
      // Only the product's entries are trimmed. Filter entries come from a plain split on commas,
      // so "a, b" yields " b", which no trimmed entry can equal.
      if (filter.contains(productFilter.trim()))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Runs for each item that saveResult matched. It stores the text and raw value, sets isModified,
   * then posts the id/item pair as the selection and posts busy as true.
   */
  private void applyResult(String payload, Object payload1, int payload2, DetailItemWithTaskResult item)
  {
    item.setTaskResult(payload, payload1);
    item.isModified = true;
    selectedItem.postValue(Pair.create(payload2, item));
    busyState.postValue(true);
  }

  /**
   * Sends a failure in loadDetailItems to the server log, not only to Logcat.
   */
  private static void reportError(Throwable throwable)
  {
    AL.LogErrorToServer(TAG, throwable.getMessage(), throwable);
  }

  private void persistResults(List<DetailItemWithTaskResult> payload, Calendar payload1)
  {
    saveResults(payload, payload1);
  }

  /**
   * Builds one map from product id to value and hands it to recordVisit, together with the task
   * ids, the value type and the timestamp the caller captured. If two items share a Product_Id,
   * only the later value stays in the map.
   */
  private  void saveResults(List<DetailItemWithTaskResult> detailItems, Calendar current)
  {
    Map<Integer, String> productValueMap = new HashMap<>(detailItems.size(), 2.0F);
    for (DetailItemWithTaskResult detailItem : detailItems)
    {
      Product product = detailItem.getData();
      String value = formatResult(detailItem);
      productValueMap.put(product.Product_Id, value);
    }

    taskResultRepository
        .recordVisit(taskParams.getRouteId(), taskParams.getPositionId(), taskParams.getCompanyId(),
            taskParams.getTaskId(), taskParams.getValueType(), current, productValueMap);
  }

  private String formatResult(DetailItemWithTaskResult detailItem)
  {
    String strResult = detailItem.getTaskResult();
    // Date results are rewritten as yyyy-MM-dd only when the raw value really is a Date.
    // Otherwise, for example after a failed parse, the stored text is saved unchanged.
    if (taskParams.getValueType() == 3)
    {
      // ISO date representation
      Object rawResult = detailItem.getRawTaskResult();
      if (rawResult instanceof Date)
      {
        strResult = isoDateFormat.format((Date) rawResult);
      }
    }
    return strResult;
  }
  /**
   * Stores one item's text as a note, keyed by the task ids and that item's Product_Id.
   */
  private void saveTaskResult(DetailItemWithTaskResult item, String payload) {
    taskResultRepository
        .setTaskNote(taskParams.getRouteId(), taskParams.getPositionId(), taskParams.getCompanyId(),
            taskParams.getTaskId(), item.getData().Product_Id, payload);
  }

  private void markLoaded()
  {
    loadingState.postValue(true);
  }
  private static void logLoadError(Throwable throwable)
  {
    Log.e(TAG, "initData: ", throwable);
  }

  private static void logSaveError(Throwable throwable)
  {
    Log.e(TAG, "initData: ", throwable);
  }
  /**
   * Compares the product's getId() with the id given to saveResult.
   */
  private static boolean matchesId(int payload, DetailItemWithTaskResult detailItemWithTaskResult)
  {
    return detailItemWithTaskResult.getData().getId() == payload;
  }
  private void saveItemResult(String payload, DetailItemWithTaskResult detailItemWithTaskResult)
  {
    saveTaskResult(detailItemWithTaskResult, payload);
  }

  /**
   * Fills results in place and returns the same list. For Product_Id 42 it looks up the key "42"
   * and, if that key is present, sets both the raw text and its parsed value. Items with no stored
   * entry keep the null result they were built with.
   */
  private List<DetailItemWithTaskResult> applyResultValues(List<DetailItemWithTaskResult> data,
      Map<String, String> results, List<Position_TaskValue> options)
  {
    for (DetailItemWithTaskResult detailItem : data)
    {
      String productId = String.valueOf(detailItem.getData().Product_Id);
      if (results.containsKey(productId))
      {
        String rawValue = results.get(productId);
        detailItem.setTaskResult(rawValue, parseTaskValue(rawValue, options));
      }
    }
    return data;
  }

  /**
   * Once detailItems.getValue() is non-null, later calls return before taskParams is touched, so the
   * first call's task, filter and options stay in effect.
   */
  public void initialize(TaskIdentifier taskIdentifier, String productFilterString, boolean isALTask,
      List<Position_TaskValue> options)
  {
    if (detailItems.getValue() != null)
    {
      return;
    }
    this.taskParams = taskIdentifier;

    // A null filter string is treated as empty, which gives an empty list and so no filtering;
    // "a,b" gives [a, b].
    String filterString = productFilterString == null ? "" : productFilterString;
    List<String> filterList = filterString.isEmpty() ? new ArrayList<String>() : Arrays.asList(filterString.split(","));

    // Uses postValue, so observers see the false value asynchronously.
    busyState.postValue(false);

    // Only source types 1 and 2 start a load. For any other value detailItems stays null, so a
    // later initialize call can still take effect.
    switch (taskIdentifier.getSourceType())
    {
      case 1:
        // Source type 1 loads every product and keeps those that pass the filter, each wrapped as
        // an item with no result. The zip waits for both the complete item list and the stored
        // value map, then merges them before posting.
        disposables.add(productRepository
            .loadAllProducts()
            .subscribeOn(Schedulers.io())
            .toObservable()
            .flatMap(Observable::fromIterable)
            .filter(product -> filterProduct(filterList, product))
            .map(TaskDetailViewModel::toDetailItem)
            .toList()
            .zipWith(
                Single.fromCallable(() -> getSecondaryValues(taskIdentifier, isALTask)),
                (items, results) -> mergeSecondaryResults(options, items, results))
            .subscribe(detailItems::postValue, executor -> logLoadError(executor)));
        break;
      case 2:
        // Source type 2 loads only the products for the task's company and position, skips the
        // product filter, and merges stored values the same way.
        disposables.add(productRepository.loadProducts(taskIdentifier.getCompanyId(), taskIdentifier.getPositionId())
            .subscribeOn(Schedulers.io())
            .toObservable()
            .flatMap(Observable::fromIterable)
            .map(TaskDetailViewModel::toDetailItemFromProduct)
            .toList()
            .zipWith(
                Single.fromCallable(() -> getPrimaryValues(taskIdentifier, isALTask)),
                (items, results) -> mergeFirstResults(options, items, results))
            .subscribe(detailItems::postValue, executor -> logInitError(executor)));
        break;
    }
    switch (taskIdentifier.getSourceType())
    {
      case 2:
        break;
      case 1:
        break;
    }
  }

  /**
   * Reorders the zip arguments for applyResultValues: options, items, then the value map.
   */
  private List mergeFirstResults(List list, List list1, Map map)
  {
    return applyResultValues(list1, map, list);
  }

  private static void logInitError(Throwable throwable)
  {
    Log.e(TAG, "initData: ", throwable);
  }

  private boolean filterProduct(List list, Product product)
  {
    return matchesProductFilter(product, list);
  }

  /**
   * Items start with no text and no raw value; applyResultValues fills them in later.
   */
  private static DetailItemWithTaskResult toDetailItem(Product product)
  {
    return new DetailItemWithTaskResult(product, null, null);
  }

  private Map getSecondaryValues(TaskIdentifier taskIdentifier, boolean flag)
  {
    return getTaskValues(taskIdentifier, flag);
  }

  /**
   * Same argument reordering as mergeFirstResults, used for source type 1.
   */
  private List mergeSecondaryResults(List list, List list1, Map map)
  {
    return applyResultValues(list1, map, list);
  }

  private static DetailItemWithTaskResult toDetailItemFromProduct(Product product)
  {
    return new DetailItemWithTaskResult(product, null, null);
  }

  private Map getPrimaryValues(TaskIdentifier taskIdentifier, boolean flag)
  {
    return getTaskValues(taskIdentifier, flag);
  }

  /**
   * Replaces all four LiveData values with setValue, so it must be called on the main thread. A
   * non-null list set here also makes later initialize calls return early without setting
   * taskParams.
   */
  public void setState(Boolean loading, List<DetailItemWithTaskResult> detailItems,
      Pair<Integer, DetailItemWithTaskResult> selectedItem, FilterState filterState)
  {
    this.loadingState.setValue(loading);
    this.detailItems.setValue(detailItems);
    this.selectedItem.setValue(selectedItem);
    this.filterState.setValue(filterState);
  }
  public void loadDetailItems(List<DetailItemWithTaskResult> detailItems)
  {
    // The timestamp is taken on the calling thread before the write is queued, so every product in
    // the batch is recorded with the same time.
    Calendar current = Calendar.getInstance(TimeZone.getDefault());
    // On the io scheduler the results are persisted. On success loadingState is posted true, and
    // any failure goes to the server log.
    io.reactivex.disposables.Disposable subscription = io.reactivex.Completable.fromAction(() -> persistResults(detailItems, current))
        .subscribeOn(Schedulers.io())
        .subscribe(this::markLoaded, throwable -> reportError(throwable));
    disposables.add(subscription);
  }


  public LiveData<Pair<Integer, DetailItemWithTaskResult>> getSelectedLiveData()
  {
    return selectedItem;
  }

  public LiveData<List<DetailItemWithTaskResult>> getDetailItemsLiveData()
  {
    return detailItems;
  }

  public LiveData<FilterState> getFilterStateLiveData()
  {
    return filterState;
  }

  /**
   * Parses comma-separated group ids, so "3,7" becomes [3, 7], and a null or empty string gives a
   * null group list. Integer.parseInt throws on any part that is not a plain number, including "
   * 7".
   */
  public void setFilter(String groupString, String text, int rbGroup)
  {
    FilterState currentFilter;
    if (this.filterState.getValue() != null)
        currentFilter = this.filterState.getValue();
    else
        currentFilter = new FilterState();

    List<Integer> groupList = null;
    if (groupString != null && !groupString.isEmpty())
    {
      String[] parts = groupString.split(",");
      groupList = new ArrayList<>(parts.length);
      for (String part : parts)
      {
        groupList.add(Integer.parseInt(part));
      }
    }
    // The radio group comes from the argument, while the search text is carried over from the
    // current state.
    FilterState
        newState = new FilterState(groupList, rbGroup, currentFilter.getSearchText());
    this.filterState.setValue(newState);
  }

  @Override
  protected void onCleared()
  {
    // Subscriptions are disposed first so their results are no longer delivered; then the
    // repository flushes what it still holds.
    disposables.dispose();
    taskResultRepository.flushPending();
    super.onCleared();
  }

  /**
   * May return null before initialize has posted a value, and lags behind postValue calls until
   * the main thread applies them.
   */
  public Boolean isBusy()
  {
    return busyState.getValue();
  }



  /**
   * Uses setValue, so it must be called on the main thread.
   */
  public void clearSelection()
  {
    this.selectedItem.setValue(null);
  }
  /**
   * Saves under the item's Product_Id with null text and a null raw value, so null becomes both
   * its note and its result.
   */
  public void saveItem(DetailItemWithTaskResult detailItemWithTaskResult)
  {
    saveResult(detailItemWithTaskResult.getData().Product_Id, null, null);
  }

  /**
   * Works on a snapshot of the current list, and does nothing if no list has loaded yet. On the io
   * scheduler, doOnNext writes each item whose id matches to the repository before applyResult
   * updates it in memory and publishes it. An error stops the remaining items and is logged.
   */
  public void saveResult(int id, String payload, Object payload1)
  {
    List<DetailItemWithTaskResult> itemsList = this.detailItems.getValue();
    if (itemsList != null)
    {
      disposables.add(Observable
              .fromIterable(itemsList)
              .subscribeOn(Schedulers.io())
              .filter(item -> matchesId(id, item))
              .doOnNext(item -> saveItemResult(payload, item))
              .subscribe(item -> applyResult(payload, payload1, id, item),
                      throwable -> logSaveError(throwable)));
    }
  }

  public LiveData<Boolean> getLoadingLiveData()
  {
    return loadingState;
  }

  /**
   * Keeps the current group ids and radio group and replaces only the search text. With no filter
   * yet, a new FilterState's defaults are used, and setValue requires the main thread.
   */
  public void setSearchText(String text)
  {
    FilterState currentFilter;
    if (this.filterState.getValue() != null)
        currentFilter = this.filterState.getValue();
    else
        currentFilter = new FilterState();

    FilterState
        newState = new FilterState(currentFilter.getGroupIds(), currentFilter.getRadioGroup(), text);
    this.filterState.setValue(newState);
  }
}
