package com.elsanor.mobifitnessdemo;

import org.junit.Before;
import org.junit.runner.RunWith;

import stubserver.StubServer;

/** Base of the app's tests: the stand-in server's state is reset from its data file before each. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetServer() {
        StubServer.reset();
    }
}
