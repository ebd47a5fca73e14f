package providers;

import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;

import java.util.concurrent.Callable;

public final class ProviderRegistry {

    // Lazily created scheduler instances
    final static class FirstHolder {
        /**
         * Each holder's instance is built the first time its field is read, which happens inside a
         * factory's call(), not when ProviderRegistry loads. JVM class initialization builds it
         * once, even with concurrent callers.
         */
        static final io.reactivex.Scheduler instance = new SingleScheduler();
    }
    final static class ThirdHolder {
        static final io.reactivex.Scheduler instance = new io.reactivex.internal.schedulers.ComputationScheduler();
    }
    final static class FourthHolder {
        static final io.reactivex.Scheduler instance = new io.reactivex.internal.schedulers.IoScheduler();
    }
    final static class FifthHolder {
        static final io.reactivex.Scheduler instance = new io.reactivex.internal.schedulers.NewThreadScheduler();
    }

    static final class FirstProviderFactory implements Callable<io.reactivex.Scheduler> {
        @Override public io.reactivex.Scheduler call() {
            return FirstHolder.instance;
        }
    }

    static final class SecondProviderFactory implements Callable<io.reactivex.Scheduler> {
        @Override public io.reactivex.Scheduler call() {
            return ThirdHolder.instance;
        }
    }

    static final class ThirdProviderFactory implements Callable<io.reactivex.Scheduler> {
        @Override public io.reactivex.Scheduler call() {
            return FourthHolder.instance;
        }
    }

    static final class FifthProviderFactory implements Callable<io.reactivex.Scheduler> {
        @Override public io.reactivex.Scheduler call() {
            return FifthHolder.instance;
        }
    }

    /**
     * Each provider is built from a factory, except the fourth, which comes from k_2.d() directly.
     */
    static final io.reactivex.Scheduler firstProvider = io.reactivex.plugins.RxJavaPlugins.initSingleScheduler(new  FirstProviderFactory());
    static final io.reactivex.Scheduler secondProvider =io.reactivex.plugins.RxJavaPlugins.initComputationScheduler(new  SecondProviderFactory());
    static final io.reactivex.Scheduler thirdProvider =io.reactivex.plugins.RxJavaPlugins.initIoScheduler(new  ThirdProviderFactory());
    static final io.reactivex.Scheduler fourthProvider = TrampolineScheduler.instance();
    static final io.reactivex.Scheduler fifthProvider =io.reactivex.plugins.RxJavaPlugins.initNewThreadScheduler(new  FifthProviderFactory());

    public static io.reactivex.Scheduler provideThird(){
        return io.reactivex.plugins.RxJavaPlugins.onIoScheduler(thirdProvider);
    }
}
