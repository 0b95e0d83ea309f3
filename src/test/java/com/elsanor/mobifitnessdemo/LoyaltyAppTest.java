package com.elsanor.mobifitnessdemo;

import org.junit.After;

/**
 * Base of issue 15's tests: each ends as its process would, so that the activities it left open do
 * not answer the next test's events (e.g. restart on the theme set by the next Application).
 */
public abstract class LoyaltyAppTest extends AppTest {

    @After
    public void endProcess() {
        LoyaltyTestSupport.freshProcess();
    }
}
