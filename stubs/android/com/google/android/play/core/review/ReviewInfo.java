package com.google.android.play.core.review;

/** Stand-in for play-core's review info (com.google.android.play:core is not served here). */
public class ReviewInfo {
}
