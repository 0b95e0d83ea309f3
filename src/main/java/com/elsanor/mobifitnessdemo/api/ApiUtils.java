package com.elsanor.mobifitnessdemo.api;

import android.util.Pair;

import java.util.concurrent.Callable;

import rx.Observable;

public class ApiUtils {

    public interface ApiTask {
        void execute() throws Exception;
    }

    /**
     * Unchecked exceptions (ApiException, MobiException) pass as they are; checked ones are wrapped
     * in a RuntimeException.
     */
    public static void executeWithRuntimeException(ApiTask task) {
        try {
            task.execute();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same as executeWithRuntimeException, returning the task's result.
     */
    public static <T> T executeWithRuntimeExceptionForResult(Callable<T> task) {
        try {
            return task.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Subscribes to both at once and pairs their items.
     */
    public static <A, B> Observable<Pair<A, B>> zipInPair(Observable<A> first, Observable<B> second) {
        return Observable.zip(first, second, Pair::new);
    }

    /**
     * Subscribes to the second only after the first has emitted, then pairs the two items.
     */
    public static <A, B> Observable<Pair<A, B>> zipInPairChain(Observable<A> first, Observable<B> second) {
        return first.concatMap(a -> second.map(b -> new Pair<>(a, b)));
    }
}
