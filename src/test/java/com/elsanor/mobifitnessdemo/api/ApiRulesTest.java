/*
 * Checks two helpers of the api package: RetryWithDelay used through retryWhen, and the ApiUtils
 * wrappers that turn exceptions into runtime ones.
 */
package com.elsanor.mobifitnessdemo.api;

import com.elsanor.mobifitnessdemo.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

@RunWith(AppTestRunner.class)
public class ApiRulesTest {

    @Test
    public void retryWithDelayRetriesGivenTimesThenPassesTheError() {
        AtomicInteger calls = new AtomicInteger();
        IOException error = new IOException("down");
        // defer rebuilds the source on each subscription, so calls counts the first attempt plus
        // every retry.
        Throwable result = Observable.defer(() -> {
            calls.incrementAndGet();
            return Observable.<String>error(error);
        }).retryWhen(new RetryWithDelay(2, 1)).materialize().toBlocking().first().getThrowable();
        assertSame(error, result);
        // With two retries allowed there are three calls, the first try and two retries, and then
        // the original error passes through.
        assertEquals(3, calls.get());

        calls.set(0);
        // Only the first call fails, so one retry of the five allowed is enough to reach the
        // value.
        String value = Observable.defer(() -> calls.incrementAndGet() < 2
                ? Observable.<String>error(error) : Observable.just("ok"))
                .retryWhen(new RetryWithDelay(5, 1)).toBlocking().first();
        assertEquals("ok", value);
    }

    @Test
    public void checkedErrorsAreWrappedAndUncheckedPassAsTheyAre() {
        IOException checked = new IOException("io");
        try {
            // A checked IOException comes out as the cause of a RuntimeException.
            ApiUtils.executeWithRuntimeExceptionForResult(() -> { throw checked; });
            fail();
        } catch (RuntimeException e) {
            assertSame(checked, e.getCause());
        }
        MobiException unchecked = new MobiException(3, "m");
        try {
            // MobiException is already a RuntimeException, so the catch receives the very same
            // instance.
            ApiUtils.executeWithRuntimeException(() -> { throw unchecked; });
            fail();
        } catch (RuntimeException e) {
            assertSame(unchecked, e);
        }
    }
}
