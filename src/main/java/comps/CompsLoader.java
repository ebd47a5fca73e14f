/*
 * Serves comp records through CompStore by passing each call to a CompsDao, and builds paged lists
 * of Mobi_Comps that read from that same DAO as their data source. findNearestComp gives the DAO
 * the location before building the list, so the list's loads see it. All lists from one loader
 * share one background loading thread and deliver updates on the main thread.
 */
package comps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import app.comps.CompsDao;
import app.comps2.CompStore;
import app.common.AppLogger;

import com.mirabex.al_classes.types.Mobi_Comps;
import com.mirabex.al_classes.types.Mobi_CompsComDirections;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.log4j.Level;

import androidx.paging.PagedList;

public class CompsLoader implements CompStore {

    public static final String TAG = "a";
    private CompsDao source;
    /**
     * One thread shared by every list this loader builds, so page loads run one at a time in the
     * order requested.
     */
    private final Executor fetchExecutor = Executors.newSingleThreadExecutor();

    public CompsLoader(CompsDao source) {
        this.source = source;
    }

    @Override
    public PagedList<Mobi_Comps> findNearestComp(int comId, int comDir, Location fromLoc) {
        // Must come before buildLoader, since the new list loads from the DAO with whatever
        // location it holds.
        source.setLocation(fromLoc);
        return buildLoader(comId, comDir);
    }

    public PagedList<Mobi_Comps> buildLoader(int comId, int comDir) {
        PagedList<Mobi_Comps> loader = null;
        try {
            // Pages of 20 items; the next page is requested once access comes within 10 items of
            // the loaded edge, and placeholders let the list report its full size early.
            PagedList.Config config = new PagedList.Config.Builder()
                    .setEnablePlaceholders(true)
                    .setPrefetchDistance(10)
                    .setPageSize(20).build();
            // loads on a background thread, delivers results on the main thread
            loader = new PagedList.Builder<>(source, config)
                    .setFetchExecutor(fetchExecutor)
                    .setNotifyExecutor(new MainThreadExecutor())
                    .build();
        } catch (Exception ex) {
            // The error is logged and swallowed, so callers receive null instead of an exception.
            AppLogger.logWithThrowable(TAG, Level.ERROR, ex);
        }
        return loader;
    }

    @Override
    public void setComps(ArrayList<Mobi_Comps> comps) {
        source.insertComps(comps);
    }

    @Override
    public void removeComp(int compId) {
        source.setComDirectionId(compId);
    }

    @Override
    public void clear() {
        source.deleteAllComps();
    }

    @Override
    public void refresh() {
        source.deleteAllCompsComDirections();
    }

    @Override
    public void addComp(String compName, int compId) {
        source.setFilter(compName, compId);
    }

    @Override
    public void setDirections(ArrayList<Mobi_CompsComDirections> directions) {
        source.insertCompsComDirections(directions);
    }

    @Override
    public Mobi_Comps get(int comId) {
        return source.getCompById(comId);
    }

    /**
     * Posts through a main-looper handler, so even calls made on a background thread run their
     * work on the UI thread.
     */
    class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            handler.post(runnable);
        }
    }
}
