// Stand-in for Twitter Kit (com.twitter.sdk.android.core), which no registry serves: the type of
// the logger that TwitterConfig takes.
package com.twitter.sdk.android.core;

public interface Logger {
}
