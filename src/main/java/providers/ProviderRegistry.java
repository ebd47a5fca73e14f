package providers;

import ic.j_2;
import ic.k_2;

import java.util.concurrent.Callable;

public final class ProviderRegistry {

    // Lazily created scheduler instances
    final static class FirstHolder {
        /**
         * Each holder's instance is built the first time its field is read, which happens inside a
         * factory's call(), not when ProviderRegistry loads. JVM class initialization builds it
         * once, even with concurrent callers.
         */
        static final ub.h_2 instance = new j_2();
    }
    final static class ThirdHolder {
        static final ub.h_2 instance = new ic.b_2();
    }
    final static class FourthHolder {
        static final ub.h_2 instance = new ic.c_2();
    }
    final static class FifthHolder {
        static final ub.h_2 instance = new ic.d_2();
    }

    static final class FirstProviderFactory implements Callable<ub.h_2> {
        @Override public ub.h_2 call() {
            return FirstHolder.instance;
        }
    }

    static final class SecondProviderFactory implements Callable<ub.h_2> {
        @Override public ub.h_2 call() {
            return ThirdHolder.instance;
        }
    }

    static final class ThirdProviderFactory implements Callable<ub.h_2> {
        @Override public ub.h_2 call() {
            return FourthHolder.instance;
        }
    }

    static final class FifthProviderFactory implements Callable<ub.h_2> {
        @Override public ub.h_2 call() {
            return FifthHolder.instance;
        }
    }

    /**
     * Each provider is built from a factory, except the fourth, which comes from k_2.d() directly.
     */
    static final ub.h_2 firstProvider = kc.a_2.h(new  FirstProviderFactory());
    static final ub.h_2 secondProvider =kc.a_2.e(new  SecondProviderFactory());
    static final ub.h_2 thirdProvider =kc.a_2.f(new  ThirdProviderFactory());
    static final ub.h_2 fourthProvider = k_2.d();
    static final ub.h_2 fifthProvider =kc.a_2.g(new  FifthProviderFactory());

    public static ub.h_2 provideThird(){
        return kc.a_2.n(thirdProvider);
    }
}
