package com.d2.util.thread;

/** A thread that runs until it is asked to stop (interrupted). */
public class DiePoolThread extends Thread {
    public boolean shouldDie() {
        // isInterrupted leaves the flag set, so later checks still see it.
        return isInterrupted();
    }
}
